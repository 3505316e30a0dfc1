package cn.com.belterix.homework.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.HeaderView;

import com.torrevio.view.BaseActivity;
import com.torrevio.view.BaseFragment;

/**
 * 学生作业: hosts one HomeWorkStdWorkFragment, the answer of one student to one homework (a
 * student's own answer, or the one a teacher marks). The fragment gets the launching Intent's
 * extras (HomeWorkId, StudentUid, StudentName, homeworkScore, ...) as its arguments and sets its
 * actions in this activity's header. When the teacher goes on to the next uncorrected answer the
 * fragment adds a new fragment here (addFragment). If anything was marked (corrected_just_now),
 * the caller gets RESULT_OK so it reloads its list.
 */
public class HomeWorkStdWorkActivity extends BaseActivity {

    /** Set by the fragment once the teacher has marked an answer on this screen. */
    public boolean corrected_just_now;

    private HeaderView headerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homework_submit);
        initHeader(savedInstanceState);
        if (savedInstanceState == null) {
            HomeWorkStdWorkFragment fragment = new HomeWorkStdWorkFragment();
            fragment.setArguments(getIntent().getExtras());
            addFragment(fragment);
        }
    }

    private void initHeader(Bundle savedInstanceState) {
        headerView = new HeaderView(this);
        headerView.onCreate(savedInstanceState);
        headerView.setTitle(AppContext.getInstance().getHost().isTeacher()
                ? R.string.hw_homework_content_title2 : R.string.hw_homework_content_title);
        headerView.getRivPlus().setVisibility(View.GONE);
        headerView.getRivBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public HeaderView getHeaderView() {
        return headerView;
    }

    /** Shows fragment in place of the one shown (the next student's answer). */
    public void addFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment_container, fragment);
        ft.commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        if (corrected_just_now) {
            setResult(RESULT_OK);
        }
        super.finish();
    }
}
