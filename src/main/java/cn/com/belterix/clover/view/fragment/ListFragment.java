package cn.com.belterix.clover.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.widget.xlistview.IXListView;
import cn.com.belterix.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.widget.xlistview.IXListViewRefreshListener;

import com.torrevio.view.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the paged list screens: the subclass gives the layout (holding an IXListView with id
 * listview, and optionally an empty_view), the adapter over datas, and loads pages in onRefresh
 * (page 1) and onLoadMore (next page), typically through a BaseTask whose listener is a
 * TaskListenerAdapter: it puts the page into datas, ends the refresh or page load, turns paging
 * off after a short page and shows the empty view when there is nothing. The first page is loaded
 * when the view is made.
 *
 * @param <Result> what a page load returns, a list of items
 * @param <T> the item type
 */
public abstract class ListFragment<Result extends List<T>, T> extends BaseFragment
        implements IXListViewRefreshListener, IXListViewLoadMore {

    /** Task type of a page-1 load (refresh). */
    public static final int TYPE_REFRESH = 273;
    /** Task type of a next-page load. */
    public static final int TYPE_LOAD_MORE = 272;
    /** afterExec code of a page that loaded. */
    public static final int CODE_SUCCESS = 274;
    /** afterExec code of a page that failed. */
    public static final int CODE_FAILED = 275;

    protected AppContext app;
    protected IXListView mListView;
    protected ArrayList<T> datas = new ArrayList<T>();
    /** The page being loaded, from 1. */
    protected int page = 1;
    /** Items asked for per page; a shorter page is the last one. */
    protected int pageLimit = 15;

    private View root;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = AppContext.getInstance();
    }

    protected abstract int getLayoutResId();

    protected abstract BaseAdapter getAdapter();

    /**
     * Whether the view, once made, is kept and shown again when the fragment comes back (with its
     * rows), instead of being made and loaded anew. Asked each time the view is needed.
     */
    protected boolean needRecyle() {
        return false;
    }

    /**
     * Whether the list loads further pages.
     */
    protected boolean isPullLoadEnable() {
        return true;
    }

    /**
     * Called once the layout is made and the list set up, for the subclass's own views.
     */
    protected void onCreateView(BaseLayoutInflater inflater, View container) {
    }

    @Override
    public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (app == null)
            app = AppContext.getInstance();
        if (needRecyle() && root != null) {
            ViewGroup parent = (ViewGroup) root.getParent();
            if (parent != null)
                parent.removeView(root);
            return root;
        }
        root = inflater.inflate(getLayoutResId(), container, false);
        mListView = (IXListView) root.findViewById(R.id.listview);
        mListView.setAdapter(getAdapter());
        mListView.setPullRefreshEnable(this);
        if (isPullLoadEnable())
            mListView.setPullLoadEnable(this);
        else
            mListView.disablePullLoad();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(mListView, view, position, id);
            }
        });
        onCreateView(inflater, root);
        mListView.startRefresh();
        return root;
    }

    /**
     * A row was tapped; position counts the list's header rows too.
     */
    public void onListItemClick(ListView parent, View view, int position, long id) {
    }

    /**
     * Shows the empty view (if the layout has one) when empty, hides it otherwise.
     */
    protected void updateEmptyStatus(boolean empty) {
        if (root == null)
            return;
        View emptyView = root.findViewById(R.id.empty_view);
        if (emptyView != null)
            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    /**
     * Chance to change a loaded page before it is shown; the default keeps it as it is.
     */
    protected Result filter(Result result) {
        return result;
    }

    /**
     * Called after a page load was handled: code CODE_SUCCESS with the page, or CODE_FAILED with
     * the error.
     */
    protected void afterExec(int code, Object result) {
    }

    /**
     * Listener for a page load of the given type (TYPE_REFRESH or TYPE_LOAD_MORE).
     */
    public class TaskListenerAdapter implements BaseTask.TaskListener<Result> {

        private final int type;

        public TaskListenerAdapter(int type) {
            this.type = type;
        }

        @Override
        public void onSuccess(Result result) {
            if (getActivity() == null || mListView == null)
                return;
            int loaded = result == null ? 0 : result.size();
            result = filter(result);
            if (type == TYPE_REFRESH) {
                datas.clear();
                mListView.stopRefresh();
            } else {
                mListView.stopLoadMore();
            }
            if (result != null)
                datas.addAll(result);
            if (isPullLoadEnable()) {
                // A page shorter than asked for is the last one.
                if (loaded < pageLimit)
                    mListView.disablePullLoad();
                else
                    mListView.setPullLoadEnable(ListFragment.this);
            }
            BaseAdapter adapter = getAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
            updateEmptyStatus(datas.isEmpty());
            afterExec(CODE_SUCCESS, result);
        }

        @Override
        public void onFailed(HttpConnectException exception) {
            if (getActivity() == null || mListView == null)
                return;
            if (type == TYPE_REFRESH) {
                mListView.stopRefresh();
            } else {
                // The page that failed is asked for again next time.
                if (page > 1)
                    page--;
                mListView.setLoadFailed();
                mListView.stopLoadMore();
            }
            if (exception != null && exception.getMessage() != null)
                FoxToast.showWarning(getActivity(), exception.getMessage(), Toast.LENGTH_SHORT);
            updateEmptyStatus(datas.isEmpty());
            afterExec(CODE_FAILED, exception);
        }
    }
}
