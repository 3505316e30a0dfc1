package cn.com.belterix.homework.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.UIUtils;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.homework.adapter.HomeWorkListAdapter;
import cn.com.belterix.homework.bean.HWTeacherSiftDTO;
import cn.com.belterix.homework.bean.HomeWorkDTO;
import cn.com.belterix.homework.presenter.HomeworkListPresenter;
import cn.com.belterix.homework.ui.view.IHomeworkListView;
import cn.com.belterix.widget.xlistview.IXListView;
import cn.com.belterix.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.widget.xlistview.IXListViewRefreshListener;

import com.torrevio.view.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业 (teacher): the homework the signed-in teacher has published, newest first, paged with
 * pull-to-refresh and load-more, shown on the app's fragment stack (Main, the app list and search
 * open it for teachers; students and parents get HomeWorkListActivity). The header's plus opens
 * HomeWorkAddActivity to assign new homework; a row opens HomeWorkContentActivity, where the
 * teacher sees the students' submissions and marks them. The list reloads when homework was
 * published (the HAS_NEW broadcast HomeWorkAddActivity sends) and when the content screen reports
 * a change or a deletion.
 */
public class HomeWorkListFragment extends BaseFragment implements IXListViewRefreshListener,
        IXListViewLoadMore, IHomeworkListView {

    private static final int LIMIT = 15;
    private static final int REQUEST_CONTENT = 0;
    /** Result codes of HomeWorkContentActivity: content changed, homework deleted. */
    private static final int RESULT_HW_CONTENT_VIEW = 1004;
    private static final int RESULT_HW_HAD_DELETE = 1008;

    private View root;
    private IXListView mListView;
    private View emptyView;
    private HomeWorkListAdapter adapter;
    private ArrayList<HomeWorkDTO> datas = new ArrayList<HomeWorkDTO>();
    private HomeworkListPresenter mPresenter;
    private AppContext app;
    private int page = 1;

    private BroadcastReceiver newHomeworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mListView != null) {
                mListView.startRefresh();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = AppContext.getInstance();
        mPresenter = new HomeworkListPresenter(this);
        IntentFilter filter = new IntentFilter(Constants.ACTION_HOMEWORK_HAS_NEW);
        getActivity().registerReceiver(newHomeworkReceiver, filter);
    }

    @Override
    public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once and reused when the fragment comes back from the back stack.
        if (root != null) {
            if (root.getParent() instanceof ViewGroup) {
                ((ViewGroup) root.getParent()).removeView(root);
            }
            return root;
        }
        root = inflater.inflate(R.layout.homework_list_fragment, container);
        initHeader(root);
        emptyView = root.findViewById(R.id.emptyView);
        mListView = (IXListView) root.findViewById(R.id.listview);
        adapter = new HomeWorkListAdapter(getActivity(), datas);
        mListView.setAdapter(adapter);
        mListView.setPullRefreshEnable(this);
        mListView.setPullLoadEnable(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openHomework(position - mListView.getHeaderViewsCount());
            }
        });
        mListView.startRefresh();
        return root;
    }

    private void initHeader(View v) {
        v.findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        View plus = v.findViewById(R.id.header_plus);
        if (app.getHost().isTeacher()) {
            plus.setVisibility(View.VISIBLE);
            plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UIUtils.toTweetPubView(getActivity(), ViewType.TWEET_PUB_HOMEWORK, false);
                }
            });
        } else {
            plus.setVisibility(View.GONE);
        }
    }

    private void openHomework(int position) {
        if (position < 0 || position >= datas.size()) {
            return;
        }
        HomeWorkDTO item = datas.get(position);
        item.setReaded(1);
        adapter.notifyDataSetChanged();
        Intent intent = new Intent(getActivity(), HomeWorkContentActivity.class);
        Bundle b = new Bundle();
        b.putString("HomeWorkId", item.getId());
        b.putInt("Star", item.getStar());
        b.putString("StdCount", item.getStdCount());
        b.putInt("submitCount", item.getSubmitCount());
        b.putInt("SubmitFlag", 0);
        b.putInt("HasCorrected", item.getHasCorrected());
        intent.putExtras(b);
        startActivityForResult(intent, REQUEST_CONTENT);
    }

    private void updateEmptyStatus(boolean empty) {
        mListView.setVisibility(empty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRefresh() {
        page = 1;
        updateEmptyStatus(false);
        mPresenter.loadHomework(app.getHost().getId(), null, 0, page, LIMIT);
    }

    @Override
    public void onLoadMore() {
        page++;
        mPresenter.loadHomework(app.getHost().getId(), null, 0, page, LIMIT);
    }

    @Override
    public void onRefresh(ArrayList<HomeWorkDTO> result) {
        if (getActivity() == null) {
            return;
        }
        mListView.stopRefresh();
        mListView.stopLoadMore();
        datas.clear();
        if (result != null) {
            datas.addAll(result);
        }
        updateEmptyStatus(datas.isEmpty());
        updateLoadMore(result);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadMore(ArrayList<HomeWorkDTO> result) {
        if (getActivity() == null) {
            return;
        }
        mListView.stopRefresh();
        mListView.stopLoadMore();
        if (result != null) {
            datas.addAll(result);
        }
        updateLoadMore(result);
        adapter.notifyDataSetChanged();
    }

    /** A page shorter than LIMIT is the last one. */
    private void updateLoadMore(List<HomeWorkDTO> result) {
        if (result == null || result.size() < LIMIT) {
            mListView.disablePullLoad();
        } else {
            mListView.setPullLoadEnable(this);
        }
    }

    @Override
    public void onLoadError(String message) {
        if (getActivity() == null) {
            return;
        }
        if (datas.isEmpty()) {
            updateEmptyStatus(true);
        }
        // The page that failed is asked for again next time.
        if (page > 1)
            page--;
        mListView.setLoadFailed();
        mListView.stopRefresh();
        FoxToast.showWarning(getActivity(), message, Toast.LENGTH_SHORT);
    }

    @Override
    public void onMarkStarSuccess(HomeWorkDTO hw, int starFlag) {
        hw.setStar(starFlag);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onGetTeacherListSuccess(List<HWTeacherSiftDTO> result) {
    }

    @Override
    public void showError(String message) {
        if (getActivity() != null) {
            FoxToast.showWarning(getActivity(), message, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_HW_HAD_DELETE) {
            mListView.startRefresh();
        } else if (resultCode == RESULT_HW_CONTENT_VIEW && data != null
                && data.getBooleanExtra("NeedToRefreshPage", false)) {
            mListView.startRefresh();
        } else if (resultCode == Activity.RESULT_OK) {
            mListView.startRefresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.clearTasks();
        try {
            getActivity().unregisterReceiver(newHomeworkReceiver);
        } catch (IllegalArgumentException e) {
            // not registered
        }
    }
}
