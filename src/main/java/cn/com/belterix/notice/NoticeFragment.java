package cn.com.belterix.notice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.utils.Pager;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.notice.adapter.NoticeListAdapter;
import cn.com.belterix.tweet.entity.TweetItem;
import cn.com.belterix.widget.xlistview.IXListView;
import cn.com.belterix.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.widget.xlistview.IXListViewRefreshListener;

import com.torrevio.view.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知 -- the notices the user received (NoticeApiImpl.loadSimpleNoticeList), newest first, a
 * page at a time: pull down to reload, more at the end. A notice opens in NoticeDetailView, which
 * pages through this list (AppContext.getNoticeItems). Opened from the notices row of the
 * messages tab; setForceRefresh(true) there when new notices came in.
 */
public class NoticeFragment extends BaseFragment implements IXListViewRefreshListener, IXListViewLoadMore {

    static final int PAGE_SIZE = 20;

    private AppContext appContext;
    private IXListView listView;
    private View emptyView;
    private NoticeListAdapter adapter;
    private final List<TweetItem> notices = new ArrayList<TweetItem>();
    private int page = 1;
    private boolean hasMore;
    private boolean forceRefresh;
    private BaseTask<Integer, List<TweetItem>> loadTask;
    private View root;

    /** Whether the list is to be loaded again from the server even if it was shown before. */
    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    @Override
    public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        appContext = AppContext.getInstance();
        root = inflater.inflate(R.layout.fragment_notice_list, container, false);
        root.findViewById(R.id.notice_list_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        emptyView = root.findViewById(R.id.notice_list_empty);
        listView = (IXListView) root.findViewById(R.id.notice_list);
        adapter = new NoticeListAdapter(getActivity());
        adapter.setList(notices);
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getAdapter().getItem(position);
                int index = notices.indexOf(item);
                if (index >= 0) {
                    openNotice(index);
                }
            }
        });
        if (forceRefresh || notices.isEmpty()) {
            forceRefresh = false;
            load(1);
        } else {
            showList();
        }
        return root;
    }

    @Override
    public void onRefresh() {
        load(1);
    }

    @Override
    public void onLoadMore() {
        if (hasMore) {
            load(page + 1);
        } else {
            listView.stopLoadMore();
        }
    }

    private void load(final int wanted) {
        if (loadTask != null) {
            loadTask.cancelTask();
        }
        final String uid = appContext.getHost().getId();
        loadTask = new BaseTask<Integer, List<TweetItem>>() {
            @Override
            protected List<TweetItem> doInBackground(Integer... params) {
                Pager<TweetItem> pager = new Pager<TweetItem>(PAGE_SIZE, wanted);
                try {
                    new NoticeApiImpl().loadSimpleNoticeList(uid, pager, false, appContext);
                } catch (Exception e) {
                    publishProgress(new HttpConnectException(e.getMessage()));
                    return null;
                }
                return pager.getContent() == null ? new ArrayList<TweetItem>() : pager.getContent();
            }
        };
        loadTask.setTaskListener(new BaseTask.TaskListener<List<TweetItem>>() {
            @Override
            public void onSuccess(List<TweetItem> result) {
                if (wanted == 1) {
                    notices.clear();
                }
                notices.addAll(result);
                page = wanted;
                hasMore = result.size() >= PAGE_SIZE;
                showList();
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                if (getActivity() != null) {
                    FoxToast.showWarning(getActivity(), exception.getMessage(), Toast.LENGTH_SHORT);
                }
                showList();
            }
        });
        loadTask.asynExecute();
    }

    private void showList() {
        if (listView == null) {
            return;
        }
        listView.stopRefresh();
        listView.stopLoadMore();
        if (hasMore) {
            listView.setPullLoadEnable(this);
        } else {
            listView.disablePullLoad();
        }
        adapter.setList(notices);
        emptyView.setVisibility(notices.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void openNotice(int index) {
        appContext.setNoticeItems(new ArrayList<TweetItem>(notices));
        Intent intent = new Intent(getActivity(), NoticeDetailView.class);
        intent.putExtra("position", index + 1);
        intent.putExtra("isExistMoreData", hasMore);
        intent.putExtra("currentPage", page);
        intent.putExtra("isMyPub", false);
        intent.putExtra("id", "");
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        if (loadTask != null) {
            loadTask.cancelTask();
        }
        super.onDestroyView();
    }

    /** The notices shown. */
    public List<TweetItem> getNotices() {
        return notices;
    }
}
