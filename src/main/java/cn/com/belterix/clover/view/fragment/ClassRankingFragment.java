/*
 * Shows a behavior ranking for the host's class on the date passed in the "date" argument.
 * onCreate builds httpUtils from beans.xml, and its host is given to the adapter. onCreateView
 * sets up the header and a RefreshListView whose pull-to-refresh reruns loadData. Each loadData
 * run fetches the ranking in a background task, parses the JSON with Gson into
 * BehaviorClassRinkingList and hands it to the shared mListener. The listener fills the adapter or
 * shows a warning, and stops the refresh animation.
 */
package cn.com.belterix.clover.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.BehaviorClassRinkingAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassRoomApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.model.BehaviorClassRinkingList;
import cn.com.belterix.clover.view.Main;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.RefreshListView;
import cn.com.belterix.daxing.clover.R;

import com.google.gson.Gson;
import com.torrevio.bean.BeanFactory;
import com.torrevio.view.FoxIocFragment;
import com.torrevio.xmlbeanfactory.XmlBeanFactory;
import com.tencent.stat.StatService;
import com.tools.HttpUtils;
import cn.com.belterix.util.StringUtils;

public class ClassRankingFragment extends FoxIocFragment {
    private Main mainActivity;
    private AppContext appContext;
    private BehaviorClassRinkingAdapter mAdapter;
    private RefreshListView mListView;
    private BaseTask<Void, BehaviorClassRinkingList> mTask;
    private BeanFactory beanFactory;
    private HttpUtils httpUtils;
    private TextView title;
    private String date;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (Main) getActivity();
        appContext = AppContext.getInstance();
        // Built at most once per instance; httpUtils is the "httpUtils" bean from it.
        if (beanFactory == null) {
            beanFactory = new XmlBeanFactory("beans.xml", getActivity());
            httpUtils = (HttpUtils) beanFactory.getBean("httpUtils");
        }
        // The arguments must hold "date"; a fragment created without arguments throws here.
        date = getArguments().getString("date");
    }
    @Override
    public View onCreateView(FoxIocFragment.FoxLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.view_class_ranking, null);
        mListView = (RefreshListView) view.findViewById(R.id.listView);
        initHeader(view);
        initListView();
        return view;
    }

    private void initListView() {
        mListView.noMoreDataToBeLoaded();
        mAdapter = new BehaviorClassRinkingAdapter(getActivity(),httpUtils.getHost());
        mListView.setAdapter(mAdapter);
        mListView.showHeaderView();
        // Header and loading animation appear before the first load, and mListener's
        // refreshingDataComplete stops them.
        mListView.startLoadingAnimation();
        mListView.noMoreDataToBeLoaded();
        mListView.setOnTaskDoingListener(new RefreshListView.OnTaskDoingListener() {

            public void refreshingData(RefreshListView view) {
                loadData();
            }

            // The ranking has no pages, so load-more only ends the loading state.
            public void loadMoreData(RefreshListView view) {
                mListView.refreshingDataComplete();
            }
        });

        // First load, run without waiting for a pull.
        loadData();
    }

    private BaseTask.TaskListener<BehaviorClassRinkingList> mListener = new BaseTask.TaskListener<BehaviorClassRinkingList>() {

        public void onSucess(BehaviorClassRinkingList result) {
            // A result with isSuccess() false shows the server's msg as a warning for 1000 ms; a
            // null result shows nothing.
            if (result != null && result.isSuccess()) {
                mAdapter.setList(result.getList());
            } else if (result != null) {
                FoxToast.showWarning(getActivity(), result.getMsg(), 1000);
            }

            // Reached for every result, null included, so a successful task always ends the list's
            // loading state.
            mListView.refreshingDataComplete();
        }

        public void onFailed(AlbumConnectException exception) {
            FoxToast.showException(getActivity(), exception.getMessage(), 1000);
            mListView.refreshingDataComplete();
        }
    };

    private void loadData() {
        // Each call builds a new task, and mTask keeps only the latest one.
        mTask = new BaseTask<Void, BehaviorClassRinkingList>(getActivity()) {
            @Override
            protected BehaviorClassRinkingList doInBackground(Void... params) {
                ClassRoomApiImpl service = new ClassRoomApiImpl();
                try {
                    // Queries with the host's class ID and the date from the arguments.
                    String data = service.getClassEvaluateRanking(getActivity(),
                            appContext.getHost().getClassId(), date);
                    // An empty or non-JSON response returns null without raising an error.
                    if (!StringUtils.isEmpty(data) && StringUtils.isJson(data)) {
                        Gson gson = new Gson();
                        return gson.fromJson(data, BehaviorClassRinkingList.class);
                    }
                } catch (Exception e) {
                    // Exceptions are logged and published, so onFailed reports them.
                    e.printStackTrace();
                    publishProgress(new AlbumConnectException(e.getMessage()));
                }
                return null;
            }
        };
        mTask.setTaskListener(mListener);
        mTask.execute();
    }

    private void initHeader(View view) {
        view.findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mainActivity.getSupportFragmentManager().popBackStack();
            }
        });

        title = (TextView) view.findViewById(R.id.header_title);
        title.setText(R.string.behavior_performance_class_rinking);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume and onPause use the same string resource, so the begin and end tracking calls
        // pair under one page name.
        StatService.trackBeginPage(getActivity(), getResources().getString(R.string.behavior_performance_class_rinking));
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.trackEndPage(getActivity(), getResources().getString(R.string.behavior_performance_class_rinking));
    }
}
