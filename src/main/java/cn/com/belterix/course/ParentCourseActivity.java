/*
 * Shows a CourseListFragment in the layout's fragment_container under a header bar. The header's
 * back button finishes the activity, and its sort button forwards taps to the fragment's
 * onFilterBtnClick. onCreate sets the content view before looking up header views and adding the
 * fragment, since both need the inflated layout.
 */
package cn.com.belterix.course;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.torrevio.view.BaseActivity;

public class ParentCourseActivity extends BaseActivity {

    private CourseListFragment courseView;
    private TextView header_operate;
    private TextView header_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_parent_course);
        initHeader();
        courseView = new CourseListFragment();
        addFragment(courseView);
    }

    /**
     * Replaces whatever fragment is in the container. commitAllowingStateLoss lets the commit run
     * even after state has been saved, but that change can be lost if the activity is later
     * restored.
     */
    public void addFragment(Fragment f) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container, f);
        ft.commitAllowingStateLoss();
    }

    private void initHeader() {
        header_operate = (TextView) findViewById(R.id.header_operate);
        header_operate.setText(R.string.tv_sort);
        header_operate.setVisibility(View.VISIBLE);
        header_operate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // courseView is assigned only after initHeader has run, so this check covers a tap
                // that arrives before the fragment exists.
                if (courseView != null) {
                    courseView.onFilterBtnClick();
                }
            }
        });
        header_title = (TextView) findViewById(R.id.header_title);
        String title = getString(R.string.header_course_student);
        header_title.setText(title);
        findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
