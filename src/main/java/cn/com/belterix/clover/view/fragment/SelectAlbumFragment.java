/*
 * Lets the user pick a group album inside the hosting ImageGridActivity. Pull-refresh and
 * load-more both call loadAlbums, which asks GetGroupAlbumTask for the next page of 20 albums for
 * the group and sheildId from the arguments. Each page is appended to albumList and passed to the
 * adapter, which shows a thumbnail and a "name (count)" label per album. The page counter is
 * shared between loadAlbums and the task listener, which steps it back on failure. Tapping a row
 * hands that album to the activity's selectAlbum.
 */
package cn.com.belterix.clover.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.ArrayListAdapter;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.groupcenter.bean.GroupAlbumListModel;
import cn.com.belterix.groupcenter.bean.GroupAlbumModel;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.GetGroupAlbumTask;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.widget.xlistview.IXListView;
import cn.com.belterix.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.widget.xlistview.IXListViewRefreshListener;
import cn.com.belterix.daxing.clover.R;

import com.torrevio.annotation.Inject;
import com.torrevio.view.FoxIocFragment;
import com.elrazo.multiselectalbum.ImageGridActivity;
import com.tencent.stat.StatService;
import com.tools.HttpUtils;
import com.utils.BitmapManager;
import cn.com.belterix.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectAlbumFragment extends FoxIocFragment implements View.OnClickListener, IXListViewRefreshListener, IXListViewLoadMore, AdapterView.OnItemClickListener {

    /**
     * A long because it travels with the other long task arguments; a page shorter than this marks
     * the last page.
     */
    private static final long PAGE_SIZE = 20L;
    ImageGridActivity activity;
    long groupId, sheildId;
    /**
     * 1-based number of the next page to request.
     */
    int page = 1;
    IXListView listview;
    BitmapManager bitmapManager;
    @Inject
    HttpUtils httpUtils;
    AlbumAdapter mAdapter;
    /**
     * Accumulates every loaded page; the adapter is given this same list each time.
     */
    List<GroupAlbumListModel> albumList = new ArrayList<GroupAlbumListModel>();

    public static SelectAlbumFragment newInstance(long gId, long sId) {
        SelectAlbumFragment fragment = new SelectAlbumFragment();
        Bundle extra = new Bundle();
        extra.putLong("gId", gId);
        extra.putLong("sId", sId);
        fragment.setArguments(extra);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.bitmapManager = AppContext.getInstance().getBitmapManager();
        // The host must be ImageGridActivity, since rows are handed to its selectAlbum.
        activity = (ImageGridActivity) getActivity();
        Bundle extra = getArguments();
        // Bundle.getLong gives 0 for a missing key.
        groupId = extra.getLong("gId");
        sheildId = extra.getLong("sId");
    }

    @Override
    public View onCreateView(FoxLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_select_album, null);
        view.findViewById(R.id.header_back).setOnClickListener(this);
        listview = (IXListView) view.findViewById(R.id.xlistview);
        mAdapter = new AlbumAdapter(getActivity());
        listview.setAdapter(mAdapter);
        listview.setPullRefreshEnable(this);
        listview.setPullLoadEnable(this);
        listview.setOnItemClickListener(this);
        listview.startRefresh();
        return view;
    }

    @Override
    public void onClick(View v) {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Refresh and load-more share loadAlbums and the page counter, so neither restarts from page
     * 1.
     */
    @Override
    public void onRefresh() {
        loadAlbums();
    }

    @Override
    public void onLoadMore() {
        loadAlbums();
    }

    private void loadAlbums() {
        GetGroupAlbumTask mTask = new GetGroupAlbumTask(activity);
        // Example: with page at 1, the task receives page 1 and page becomes 2; if that request
        // fails, page returns to 1.
        mTask.setTaskListener(taskFreshListener);
        // The page counter is incremented after each request and moved back if that request
        // fails, so a retry after a failure asks for the same page.
        mTask.execute(groupId, sheildId, (long) page++, PAGE_SIZE);
    }

    private BaseTask.TaskListener<GroupAlbumModel> taskFreshListener = new BaseTask.TaskListener<GroupAlbumModel>() {

        @Override
        public void onSuccess(GroupAlbumModel result) {
            // Pull-refresh is turned off after the first response of either kind, and any
            // load-more spinner is stopped.
            listview.disablePullRefreash();
            listview.stopLoadMore();
            if (result.isSuccess()) {
                if (CollectionUtils.isEmpty(result.getList())) {
                    listview.disablePullLoad();
                } else {
                    // Example: a page of 12 albums is below 20, so load-more is turned off, but
                    // those 12 are still appended.
                    if (result.getList().size() < PAGE_SIZE)
                        listview.disablePullLoad();
                    albumList.addAll(result.getList());
                    mAdapter.setList(albumList);
                }
            } else {
                // Server reported failure, so the page taken by loadAlbums is given back.
                page--;
                FoxToast.showToast(activity, result.getMsg(), Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onFailed(HttpConnectException exception) {
            // On a connection failure the page is given back and the list is marked failed so the
            // user can try again.
            page--;
            listview.setLoadFailed();
            listview.disablePullRefreash();
            FoxToast.showWarning(activity, exception.getMessage(), Toast.LENGTH_SHORT);
        }
    };

    class AlbumAdapter extends ArrayListAdapter<GroupAlbumListModel> {
        public AlbumAdapter(Activity context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder holder;
            if (row == null) {
                holder = new ViewHolder();
                row = mContext.getLayoutInflater().inflate(R.layout.item_select_album, null);
                holder.text = (TextView) row.findViewById(R.id.album_text);
                holder.image = (ImageView) row.findViewById(R.id.album_icon);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }
            GroupAlbumListModel item = mList.get(position);
            // The thumbnail URL is built from the HTTP host and the album's rId.
            String url = Constants.buildThumbPictureUrl(httpUtils.getHost(), item.getrId() + "");
            bitmapManager.displayImage(url, holder.image);
            // Example label: name "Trip" with count 12 shows "Trip (12)".
            holder.text.setText(item.getName() + " (" + item.getCount() + ")");
            return row;
        }
    }

    static class ViewHolder {
        TextView text;
        ImageView image;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the adapter the list reports, whose positions match the click
        // position; rows with no item are ignored.
        GroupAlbumListModel item = (GroupAlbumListModel) ((Adapter) parent.getAdapter()).getItem(position);
        if (item != null) {
            activity.selectAlbum(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Begin and end tracking use the same page name, pairing onResume with onPause.
        StatService.trackBeginPage(getActivity(), getString(R.string.class_album_select));  
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.trackEndPage(getActivity(), getString(R.string.class_album_select));
    }
    
}
