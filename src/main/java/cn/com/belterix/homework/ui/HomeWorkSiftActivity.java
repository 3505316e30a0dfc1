/*
 * Lets the user narrow homework by teachers and by a star flag, then returns both to the calling
 * screen. Teachers are fetched through HomeworkListPresenter, which calls back
 * onGetTeacherListSuccess or showError, and either one ends the list's loading state. Tapping a
 * row adds or removes that teacher in tempSelectedDatas, which starts from the TempTeachers extra,
 * and the adapter marks rows found there. The OK button returns HWTeachers and StarSelected under
 * result code RESULT_HW_SIFT_VIEW.
 */
package cn.com.belterix.homework.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.RefreshListView;
import cn.com.belterix.homework.api.HomeWorkService;
import cn.com.belterix.homework.bean.HWTeacherSiftDTO;
import cn.com.belterix.homework.bean.HomeWorkDTO;
import cn.com.belterix.homework.presenter.HomeworkListPresenter;
import cn.com.belterix.homework.ui.view.IHomeworkListView;
import cn.com.belterix.util.CollectionUtils;

import com.torrevio.view.BaseActivity;
import com.widget.RotateImageView;

import java.util.ArrayList;
import java.util.List;

public class HomeWorkSiftActivity extends BaseActivity implements RefreshListView.OnTaskDoingListener, IHomeworkListView {

    @Bind(R.id.listView)
    @SuppressWarnings("all")
    /* default */ RefreshListView mListView;

    @Bind(R.id.ll_star_choose)
    @SuppressWarnings("all")
    /* default */ LinearLayout llStarChoose;

    @Bind(R.id.rb_star_choose)
    @SuppressWarnings("all")
    /* default */ Button btnStarChoose;

    private AppContext appContext;
    private RotateImageView headerBack;
    private TextView headerOk;
    private HeaderView headerView;
    private TeacherAdapter adapter;
    private LayoutInflater inflater;
    /**
     * Created with this activity as its view before onCreate runs; its callbacks are the
     * IHomeworkListView methods below.
     */
    private HomeworkListPresenter mPresenter = new HomeworkListPresenter(this);

    private ArrayList<HWTeacherSiftDTO> datas = new ArrayList<>();

    /**
     * Teachers picked so far. Membership is tested with contains and remove, so matching depends
     * on how HWTeacherSiftDTO defines equals, including for entries passed in through the extras.
     */
    private ArrayList<HWTeacherSiftDTO> tempSelectedDatas = new ArrayList<HWTeacherSiftDTO>();
    private boolean isStarSelected = false;//是否选中重要
    private HomeWorkService homeWorkService;

    /**
     * Result code used instead of RESULT_OK; the caller must check for this value to read the
     * extras.
     */
    private static final int RESULT_HW_SIFT_VIEW = 1005;

    /**
     * Ends the refresh state and redraws the rows; called on both success and error.
     */
    private void requestComplete() {
        mListView.refreshingDataComplete();
        adapter.notifyDataSetChanged();
    }

    private void requestMoreComplete() {
        mListView.noMoreDataToBeLoaded();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homework_sift_list_layout);
        appContext = (AppContext) getApplication();
        homeWorkService = (HomeWorkService) BeanFactoryProxy.getBean("homeWorkService");
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            @SuppressWarnings("unchecked")
            ArrayList<HWTeacherSiftDTO> tempTeachers = bundle.getParcelableArrayList("TempTeachers");
            if (!CollectionUtils.isEmpty(tempTeachers)) {
                tempSelectedDatas.clear();
                tempSelectedDatas.addAll(tempTeachers);
            }
            // getInt yields 0 when homeworkType is absent, so only an explicit 3 preselects the
            // star. Without any extras the star starts off.
            if (bundle.getInt("homeworkType") == 3) {
                isStarSelected = true;
                btnStarChoose.setSelected(true);
            }else{
                isStarSelected = false;
                btnStarChoose.setSelected(false);
            }
        }
        adapter = new TeacherAdapter();
        mListView.setAdapter(adapter);
        // Starts in the loading state; refreshingDataComplete in requestComplete ends it once the
        // presenter answers.
        mListView.showHeaderView();
        mListView.startLoadingAnimation();
        mListView.removeFooterView();//取消加载更多
        mListView.setOnTaskDoingListener(this);
        mListView.setOnItemClickListener(new mOnItemClickListener());
        // Only flips the local flag and the button's selected look; the choice is sent back only
        // when OK is pressed.
        llStarChoose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isStarSelected) {
                    btnStarChoose.setSelected(false);
                    isStarSelected = false;
                } else {
                    btnStarChoose.setSelected(true);
                    isStarSelected = true;
                }
            }
        });
        initHeader(savedInstanceState);
        requestHomeWorks();
    }

    /**
     * Back finishes with no result set, so the caller gets a cancelled result. OK always returns
     * the current selection, even if it is empty.
     */
    private void initHeader(Bundle savedInstanceState) {
        headerView = new HeaderView(this);
        headerView.onCreate(savedInstanceState);
        headerView.setTitle(R.string.tv_sort);
        headerBack = headerView.getRivBack();
        headerOk = headerView.getOperateTextView();
        headerOk.setVisibility(View.VISIBLE);
        headerOk.setText(R.string.tv_ok);
        headerBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headerOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("HWTeachers", tempSelectedDatas);
                bundle.putBoolean("StarSelected", isStarSelected);
                intent.putExtras(bundle);
                setResult(RESULT_HW_SIFT_VIEW, intent);
                finish();
            }
        });

    }

    /**
     * Each call reloads the whole teacher list; there is no paging.
     */
    private void requestHomeWorks() {
        mPresenter.getTeacherList();
    }

    @Override
    public void refreshingData(RefreshListView refreshListView) {
        requestHomeWorks();
    }

    /**
     * Nothing to load here, since the teacher list arrives in one request.
     */
    @Override
    public void loadMoreData(RefreshListView refreshListView) {
    }

    /**
     * Ends the loading state, then shows a generic network error; the msg text itself is not
     * shown.
     */
    @Override
    public void showError(String msg) {
        requestComplete();
        requestMoreComplete();
        FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
    }

    /**
     * The homework list callbacks below are not used by this screen and are left empty.
     */
    @Override
    public void onRefresh(ArrayList<HomeWorkDTO> newDatas) {
    }

    @Override
    public void onLoadMore(ArrayList<HomeWorkDTO> moreDatas) {
    }

    @Override
    public void onLoadError(String msg) {

    }

    @Override
    public void onGetTeacherListSuccess(List<HWTeacherSiftDTO> result) {
        if (result != null && result.size() > 0) {
            datas.clear();
            datas.addAll(result);
        } else {
            FoxToast.showToast(getApplicationContext(), R.string.no_data_msg, Toast.LENGTH_SHORT);
        }
        requestComplete();
        requestMoreComplete();
    }

    @Override
    public void onMarkStarSuccess(HomeWorkDTO hw, int starFlag) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.clearTasks();
    }

    /**
     * Maps a list position to a data index by subtracting the header rows. With one header,
     * position 1 is index 0 and the header itself gives -1, which is ignored, as is index
     * datas.size().
     */
    class mOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int mPosition = position - mListView.getHeaderViewsCount();
            if (mPosition >= 0 && mPosition != datas.size()) {
                HWTeacherSiftDTO hwt = datas.get(mPosition);
                if (tempSelectedDatas.contains(hwt)) {
                    tempSelectedDatas.remove(hwt);
                } else {
                    tempSelectedDatas.add(hwt);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows every loaded teacher, with the check mark visible only when that teacher is in
     * tempSelectedDatas. Recycled rows keep their views in a ViewHolder tag.
     */
    private class TeacherAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return datas == null ? 0 : datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_sift, null);
                holder = new ViewHolder();
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.rb_checked = (ImageView) convertView.findViewById(R.id.rb_checked);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv_name.setText(datas.get(position).getName());
            if (tempSelectedDatas.contains(datas.get(position))) {
                holder.rb_checked.setVisibility(View.VISIBLE);
            } else {
                holder.rb_checked.setVisibility(View.GONE);
            }
            return convertView;
        }

    }

    static class ViewHolder {
        private TextView tv_name;
        private ImageView rb_checked;
    }

}
