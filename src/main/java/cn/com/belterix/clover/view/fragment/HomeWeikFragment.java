/*
 * Shows a paged list of WeiKeDTO records with their last-watch time, opens a tapped item in a
 * player, and updates that row's seconds when the player returns. Refresh and load-more set the
 * inherited page counter, then loadHomeWeikItems runs a background BaseTask with page and
 * pageLimit and hands the result to a TaskListenerAdapter built with the command code. The
 * QuickAdapter is built once over the shared datas list, so changes to that list appear after
 * notifyDataSetChanged. Item clicks check isNeedPay and the network type from the injected
 * HttpUtils before gotoPlayerView starts ContainFragment for a result.
 */
package cn.com.belterix.clover.view.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassRoomApi;
import cn.com.belterix.clover.album.api.ClassRoomApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.weike.bean.WeiKeDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.view.ContainFragment;
import cn.com.belterix.clover.view.TweetWeiKeFragmentActivity;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.daxing.clover.R;

import com.google.gson.Gson;
import com.torrevio.annotation.Inject;
import com.torrevio.view.FoxIocFragment;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.tools.HttpUtils;
import cn.com.belterix.util.DateUtils;

import java.util.ArrayList;

public class HomeWeikFragment extends ListFragment<ArrayList<WeiKeDTO>, WeiKeDTO> {

    /**
     * Created lazily by getAdapter and then reused.
     */
    private QuickAdapter<WeiKeDTO> mAdapetr;
    
    /**
     * Kept in a field so both button listeners can hide the same dialog instance.
     */
    private FoxConfirmDialog dialogIntent;
    
    @Inject
    private HttpUtils httpUtils;

    @Override
    protected void onCreateView(FoxIocFragment.FoxLayoutInflater inflater, View root) {
        initHeader(root);
    }
    
    @Override
    public void onListItemClick(ListView l, View v, final int position, long id) {
    	// The list position counts header views, so they are subtracted to index datas; with one
    	// header, position 3 maps to index 2.
    	final int mPostion = position - (mListView.getHeaderViewsCount());
    	if(datas.get(mPostion).isNeedPay()) {
    		UIhelper.showNeedPayDialog(getActivity());
        } else {
        	//如果是非wifi提示用户
    		int networkType = httpUtils.getNetworkType();
    		// -1 only shows a warning toast, 1 opens the player at once, and any other value asks
    		// for confirmation first.
    		if (-1 == networkType) {
				FoxToast.showWarning(getActivity(), R.string.ex_network_error,
						Toast.LENGTH_SHORT);
			} else if (1 == networkType) {
	            gotoPlayerView(datas.get(mPostion));
			} else {
				dialogIntent = new FoxConfirmDialog(getActivity(),
						R.string.network_notice, R.string.network_not_wifi);
				dialogIntent
						.setOnPositiveButtonClickListener(
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// mPostion is final so this anonymous listener can capture
										// it.
										gotoPlayerView(datas.get(mPostion));
										dialogIntent.hide();
									}
								})
						.setOnNegativeButtonClickListener(
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialogIntent.hide();
									}
								}).setPositiveButtonText(R.string.dialog_ok)
						.setNegativeButtonText(R.string.dialog_cancle);
				if (null != dialogIntent) {
					dialogIntent.show();
				}
			}
        }
    }
    
    /**
     * Sets the header title, shows the operate button that opens TweetWeiKeFragmentActivity with
     * view type TWEET_WEIKE, and makes back pop the fragment back stack.
     */
    private void initHeader(View v) {
        ((TextView)v.findViewById(R.id.header_title)).setText(R.string.view_history);
        TextView plus = (TextView)v.findViewById(R.id.header_operate);
        plus.setVisibility(View.VISIBLE);
        plus.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),TweetWeiKeFragmentActivity.class);
                intent.putExtra("key_view_type", ViewType.TWEET_WEIKE);
                startActivity(intent);
            }
        });
        plus.setText(R.string.opmore);
        v.findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Resets to the first page; page and pageLimit become the task's two params.
        page = 1;
        // refresh command
        loadHomeWeikItems(273);
    }

    @Override
    public void onLoadMore() {
        // Advances page before loading, for example from 1 to 2, so the request asks for the next
        // slice.
        page ++ ;
        // load-more command
        loadHomeWeikItems(272);
    }
    
    private HttpUtils getHost() {
    	return httpUtils;
    }
    
    @Override
    protected BaseAdapter getAdapter() {
        if(mAdapetr == null) {
            mAdapetr = new QuickAdapter<WeiKeDTO>(getActivity(), R.layout.item_pub_weike_layout, datas) {

                @Override
                protected void convert(BaseAdapterHelper helper, WeiKeDTO item) {
                    // getHost returns the injected httpUtils, which builds the thumbnail URL from
                    // the resource id.
                    String url = Constants.buildVideoThumbnailUrl(getHost(), item.getResourceId());
                    helper.setImageUrl(R.id.img_video_thumb, url);
                    helper.setText(R.id.tv_video_name, item.getName());
                    helper.setText(R.id.tv_author, getString(R.string.file_type_form, item.getType()));
                    // startDateline is parsed as seconds and multiplied by 1000 below to get
                    // milliseconds, so 1500 becomes 1500000.
                    long dataLine = Long.parseLong(item.getStartDateline());
                    // Only an isVip of 1 shows the badge. Visibility is set in both branches
                    // because row views are recycled.
                    if(item.getIsVip() == 1){
                    	helper.setVisible(R.id.iv_isvip, true);
                    } else {
                    	helper.setVisible(R.id.iv_isvip, false);
                    }
                    helper.setText(R.id.tv_school, getString(R.string.last_watch_time_form, DateUtils.getDateToStr(dataLine * 1000L)));
                    String seconds = DateUtils.formatTimeLong(item.getSeconds());
                    // Rows of type "link" hide the duration field, and other types show seconds
                    // formatted by DateUtils.
                    if("link".equals(item.getType())){
                    	helper.setVisible(R.id.tv_scan, false);
                    } else {
                    	helper.setVisible(R.id.tv_scan, true);
                    	helper.setText(R.id.tv_scan, getString(R.string.duration_form, seconds));
                    }
                }

            };
        }
        return mAdapetr;
    }
    
    private void loadHomeWeikItems(int type) {
        BaseTask<Integer, ArrayList<WeiKeDTO>> taskLisTask = new BaseTask<Integer, ArrayList<WeiKeDTO>>() {

            @Override
            protected ArrayList<WeiKeDTO> doInBackground(Integer... params) {
                ClassRoomApi service = new ClassRoomApiImpl();
                try{
                    // params[0] is page and params[1] is pageLimit, in the order passed to
                    // execute.
                    String json = service.loadHomeWeiKeItems(mContext,params[0],params[1]);
                    HomeWeike result = new Gson().fromJson(json, HomeWeike.class);
                    if(result.isSuccess()) {
                        // A null list on success becomes an empty list, so null is returned only
                        // after an error has been published.
                        return result.list == null ? new ArrayList<WeiKeDTO>() : result.list;
                    }else {
                        // Errors are reported through publishProgress as AlbumConnectException
                        // instead of being thrown from the background thread.
                        publishProgress(new AlbumConnectException(result.getMsg()));
                    }
                } catch (Exception e ){
                    publishProgress(new AlbumConnectException(e.getMessage()));
                }
                return null;
            }
        };
        // Each load gets its own listener, which carries the command code it was given.
        taskLisTask.setTaskListener(new TaskListenerAdapter(type));
        taskLisTask.execute(page, pageLimit);
    }
    
    private void gotoPlayerView(WeiKeDTO weiKeDTO) {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putInt("seconds", weiKeDTO.getSeconds());
        // These extras go to ContainFragment, and requestCode 0 brings the result back to
        // onActivityResult.
        b.putInt("PubWeiKe", 3);
        b.putString("MicroId", weiKeDTO.getId());
        b.putString("moduleType", weiKeDTO.getModuleType());
        intent.setClass(getActivity(), ContainFragment.class);
        intent.putExtras(b);
        startActivityForResult(intent,0);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// result code sent back by the video player
    	if(resultCode == 8) {
    		int position = data.getIntExtra("position", -1);
    		int seconds = data.getIntExtra("seconds", -1);
    		// The returned seconds are applied only when they are positive and the position lies
    		// inside datas; otherwise nothing changes.
    		if (seconds > 0 && position >= 0 && position < datas.size()) {
    			datas.get(position).setSeconds(seconds);
    			getAdapter().notifyDataSetChanged();
			}
    	}
    }

    /**
     * Gson maps the response onto this class: MsgResult supplies the success flag and message, and
     * list holds the items.
     */
    class HomeWeike extends MsgResult{
        ArrayList<WeiKeDTO> list;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.weik_fragment;
    }
}
