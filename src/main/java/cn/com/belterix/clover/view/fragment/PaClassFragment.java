/*
 * Shows a class feed that loads pages of 15 items from ClassRoomApiImpl on a background task.
 * Pull-to-refresh requests items beyond the head of situations and prepends them; load-more
 * requests items beyond the tail and appends them. The shared situations list sets the request
 * bounds and feeds the adapter, and page sizes decide whether pull-to-load stays on. The header
 * gets the pa_classroom title.
 */
package cn.com.belterix.clover.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import cn.com.belterix.clover.adapter.ClassAppAdapter;
import cn.com.belterix.clover.adapter.PaClassAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassRoomApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.manager.dto.TweetDTO;
import cn.com.belterix.clover.model.TweetItem;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.widget.xlistview.IXListView;
import cn.com.belterix.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.widget.xlistview.IXListViewRefreshListener;
import cn.com.belterix.daxing.clover.R;

import com.google.gson.Gson;
import com.torrevio.annotation.Inject;
import com.torrevio.view.FoxIocFragment;
import com.tools.HttpUtils;
import cn.com.belterix.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import cn.com.belterix.course.ClassAppFragment;

public class PaClassFragment extends ClassAppFragment implements IXListViewRefreshListener, IXListViewLoadMore{
    /**
     * Request kinds passed to loadLearnSituations; the values only tell refresh apart from
     * load-more.
     */
    static final int LOAD_MORE = 272;
    static final int LOAD_REFREASH = 273;
    
    @Inject
    private HttpUtils httpUtils;
    
    private IXListView   mList;
    private PaClassAdapter mAdapter;
    
    /**
     * Loaded items, head first; its first and last ids bound the next refresh and load-more
     * requests.
     */
    private List<TweetItem> situations = new ArrayList<TweetItem>();

    @Override
    public View onCreateView(FoxIocFragment.FoxLayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.class_app_parent_layout, null);
        initListView(v);
        mList.setPullLoadEnable(this);
        mList.startRefresh();
        mList.NotRefreshAtBegin();
        return v;
    }

    private  void initListView(View v) {
        mList = (IXListView) v.findViewById(R.id.listview);
        // mGridAdapter and appItems come from ClassAppFragment; the grid adapter is passed into
        // PaClassAdapter together with httpUtils.
        mGridAdapter = new ClassAppAdapter(mainActivity, appItems);
        mAdapter = new PaClassAdapter(mainActivity, httpUtils, mGridAdapter);
        mAdapter.setOnAppItemListener(this);
        mList.setAdapter(mAdapter);
        mList.setPullRefreshEnable(this);
        mList.setPullLoadEnable(this);
    }
    
 
    
    @Override
    public void onLoadMore() {
        loadLearnSituations(LOAD_MORE);
    }
 
    @Override
    public void onRefresh() {
        loadLearnSituations(LOAD_REFREASH);
    }
 
    private void loadLearnSituations(final int type) {
        BaseTask<Void,List<TweetItem>> loadTask = new BaseTask<Void, List<TweetItem>>(){
            @Override
            protected List<TweetItem> doInBackground(Void... params) {
                ClassRoomApiImpl service = new ClassRoomApiImpl();
                List<TweetItem> datas = null;
                try {
                    String minIdNotIncludeSelf = null,maxIdNotIncludeSelf = null;
                    // Refresh sends the head id as minIdNotIncludeSelf only when something is
                    // loaded, so a first load sends neither bound. Load-more sends the tail id; on
                    // an empty list that lookup throws and is caught below, reported as an
                    // AlbumConnectException.
                    if(type == LOAD_REFREASH){
                        if(situations.size() > 0 ){
                            minIdNotIncludeSelf = situations.get(0).getId();
                        }
                    } else {
                        maxIdNotIncludeSelf = situations.get(situations.size()-1).getId();
                    }
                    String result = service.loadSituations(mContext, minIdNotIncludeSelf, maxIdNotIncludeSelf, 15);
                    // Gson fills Situations from the reply; each TweetDTO is converted and then
                    // given its type id and extras. A reply that is not successful or has no list
                    // is reported through publishProgress, and the method returns null.
                    Situations info = new Gson().fromJson(result,Situations.class);
                    if(info != null){
                        if(info.isSuccess() && info.list != null){
                            datas=  new ArrayList<TweetItem>();
                            for (TweetDTO dto : info.list) {
                                TweetItem item = dto.toTweetItem();
                                item.setTypeId(dto.getTypeId());
                                item.setExtras(dto.getExtras());
                                datas.add(item);
                            }
                            return datas;
                        }  else{
                            publishProgress(new AlbumConnectException(info.getMsg()));
                        }
                    }

                } catch (Exception e) {
                    publishProgress(new AlbumConnectException(e.getMessage()));
                }
                return datas;
            }
        };
        
        loadTask.setTaskListener(new BaseTask.TaskListener<List<TweetItem>>() {
            @Override
            public void onSucess(List<TweetItem> result) {
                // Both indicators are stopped, whichever one started the request.
                mList.stopRefresh();
                mList.stopLoadMore();
                if(!CollectionUtils.isEmpty(result)){
                    // Refreshed items go to the head and older pages to the tail, matching how
                    // doInBackground reads the bounding ids.
                    if(type == LOAD_REFREASH){
                        situations.addAll(0, result);
                    } else {
                        situations.addAll(result);
                    }
                    // A page of older items (or the first page) shorter than 15 means the server
                    // has no older items, so pull-to-load is turned off. A full page turns it back on.
                    if(result.size() <  15){
                        if(type == LOAD_MORE || situations.size() == result.size()){
                            mList.disablePullLoad();
                        }
                    } else {
                        mList.setPullLoadEnable(PaClassFragment.this);
                    }
                    mAdapter.setList(situations);
                } else {
                    // An empty page with nothing loaded turns pull-to-load off; with items already
                    // loaded the setting is left as it was.
                    if(PaClassFragment.this.situations.size() == 0){
                        mList.disablePullLoad();
                    }
                }
            }
            @Override
            public void onFailed(AlbumConnectException exception) {
                // On failure with an empty list, pull-to-load is turned off, since load-more needs
                // a tail id.
                if(situations.size() == 0){
                    mList.disablePullLoad();
                }
                mList.stopRefresh();
                mList.stopLoadMore();
            }
        });
        loadTask.execute();
    }
    
    @Override
    public void setTitle(HeaderView headerView) {
        super.setTitle(headerView);
        headerView.setTitle(R.string.pa_classroom);
    }
   
    /**
     * Gson target for the feed reply; list holds the items, and the success flag and message come
     * from MsgResult.
     */
    class Situations extends MsgResult {
        List<TweetDTO> list;
    }
}
