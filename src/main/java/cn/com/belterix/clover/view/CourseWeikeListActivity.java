/*
 * Shows a paged list of course videos for the course passed in the launch intent, and opens a
 * player screen for a tapped entry. onCreate wires the list's pull-to-refresh and load-more
 * listeners and calls startRefresh on the list. Each listener adjusts the shared pageNum and calls
 * getListData, whose background task fetches one page and hands it to GetDataTaskListener. That
 * listener merges the page into the shared items list, which backs both the adapter and click
 * handling, and switches load-more on or off by page size. Returning from the player with result
 * code 8 bumps the click count of the reported row.
 */
package cn.com.belterix.clover.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.CourseWeikeListAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.CourseApi;
import cn.com.belterix.clover.album.api.CourseApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.course.CourseDTO;
import cn.com.belterix.course.CourseMaterialResult;
import cn.com.belterix.weike.bean.WeiKeDTO;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.widget.xlistview.IXListView;
import cn.com.belterix.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.widget.xlistview.IXListViewRefreshListener;
import cn.com.belterix.daxing.clover.R;

import com.torrevio.annotation.Inject;
import com.torrevio.view.FoxIocActivity;
import com.tools.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CourseWeikeListActivity extends FoxIocActivity {
	private AppContext appContext;
	private IXListView listview; 
	private CourseWeikeListAdapter adapter;
	private ContactItem host;
	private CourseApi api; 
	private Context ctx;	
	private CourseDTO item;
	private TextView header_title;
	private ImageView header_back;
	/**
	 * Page size sent with every request; a page returning fewer entries than this is treated as
	 * the last one.
	 */
	private int limit=100;
	/**
	 * One-based page index shared by refresh and load-more; refresh resets it to 1 and load-more
	 * raises it before requesting.
	 */
	private int pageNum=1;
	private RefreshListener refreshListener;
	private LoadMoreListener loadMoreLister;
	private static final int LOAD_MORE = 0x110;
	private static final int LOAD_REFREASH = 0x111;
	private BaseTask<Void, CourseMaterialResult> getDataTask; 
	private FoxConfirmDialog dialogIntent;
	private View emptyView;
	/**
	 * The same list the adapter displays; click positions index into it after header rows are
	 * subtracted.
	 */
	private ArrayList<WeiKeDTO> items=  new ArrayList<WeiKeDTO>();  
    @Inject
	private HttpUtils httpUtils;
    private static final int REFRESH_TYPE_PALY_TIME = 8;
	
    
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_weike_list_layout);
		ctx=this;
		
		appContext = AppContext.getInstance();
		host = appContext.getHost();
		
		api=new CourseApiImpl();
		
		emptyView=findViewById(R.id.empty_view);
		
		initHeaderView();
		Bundle  bundle=getIntent().getExtras();
		if(bundle!=null){
		  // getListData reads the course id from this object, so the launch intent must carry a
		  // CourseDTO under "item".
		  item = (CourseDTO) bundle.get("item");
		
		}
		listview=(IXListView)findViewById(R.id.listview);
	    adapter= new CourseWeikeListAdapter(ctx);
	    listview.setAdapter(adapter);
	    refreshListener=new RefreshListener();
	    listview.setPullRefreshEnable(refreshListener);
	    
	    loadMoreLister=new LoadMoreListener();
	    listview.setPullLoadEnable(loadMoreLister);
	    listview.startRefresh();
	    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	       public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			   // Adapter positions count list header rows too; with one header, tapping position 3
			   // maps to items index 2.
			   final int mPostion=position-listview.getHeaderViewsCount();
			   WeiKeDTO item = items.get(mPostion);
			   if(item.isNeedPay()){
				  UIhelper.showNeedPayDialog(CourseWeikeListActivity.this);
			   }else{
				   // A network type of -1 only shows a warning, 1 plays at once, and any other
				   // value asks for confirmation first.
				   int networkType = httpUtils.getNetworkType();
					if(-1 == networkType) {
						FoxToast.showWarning(ctx, R.string.ex_network_error, Toast.LENGTH_SHORT);
					}else if(1 == networkType) {					
						gotoPlayerView(items.get(mPostion),mPostion);
					}else {
						// A new dialog is built on each tap and kept in dialogIntent so both
						// button handlers can hide it.
						dialogIntent = new FoxConfirmDialog(ctx, R.string.network_notice,  
								R.string.network_not_wifi);
						
						dialogIntent
					    .setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								gotoPlayerView(items.get(mPostion),mPostion);
								dialogIntent.hide();
							}
						}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialogIntent.hide();
							}
						}).setPositiveButtonText(R.string.dialog_ok).setNegativeButtonText(R.string.dialog_cancle);
			
						if(dialogIntent != null) {
							dialogIntent.show();
						}
						
					}
			   }
			
			}
		});	    
	}
	//: 初始化头部视图
	private void initHeaderView(){
	  header_back=(ImageView)this.findViewById(R.id.header_back);
	  header_back.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CourseWeikeListActivity.this.finish();
		}
	  });
	  
	  header_title=(TextView)this.findViewById(R.id.header_title);
	  header_title.setText(getResources().getString(R.string.titile_header));
		
		  
	}
	
	// 获取列表数据
	private void getListData(int type) {	
		
			getDataTask = new BaseTask<Void, CourseMaterialResult>() {
				@Override
				protected CourseMaterialResult doInBackground(Void... params) {
                    CourseMaterialResult result=null;
                    
                    try {
                    	// classId stays null unless the host is a student with a non-blank class
                    	// id; parseLong throws on non-numeric text, which lands in the catch
                    	// below.
                    	Long classId=null;
                    	if(host.isStudent()){
                    		if(StringUtils.isNotBlank(host.getClassId())){
                    		  classId=Long.parseLong(host.getClassId());	
                    		}
                    	}
						result=api.getCourseMaterialList(item.getCourseId(), "course_video", classId, pageNum, limit);
					} catch (Exception e) {
						// On failure the error goes out through publishProgress and the task
						// returns a null result.
						publishProgress(new AlbumConnectException(e.getMessage()));
						 e.printStackTrace();
					}
					return result;
				}
			};
			getDataTask.setTaskListener(new GetDataTaskListener(type));
			getDataTask.execute();
		
	}

	/**
	 * Holds the request type so the outcome handling can tell a refresh from a load-more.
	 */
	class GetDataTaskListener implements BaseTask.TaskListener<CourseMaterialResult> {
		int type;

		public GetDataTaskListener(int type) {
			this.type = type;
		}

		@Override
		public void onSucess(CourseMaterialResult result) {
			if (!result.isSuccess()) {
			    FoxToast.showException(ctx, result.getMessage(), Toast.LENGTH_SHORT);
			    listview.stopRefresh();
			    listview.stopLoadMore();
			    // Undoes the increment made in onLoadMore, so the next load-more asks for the same
			    // page again.
			    if(type==LOAD_MORE){
			     pageNum=pageNum-1;
			    }
			    
			} else {
			    List<WeiKeDTO>  mList =result.getMicroList();
				// The empty view appears only when a refresh returns nothing; an empty load-more
				// page leaves the list as it is.
				if(mList.size()==0&&type==LOAD_REFREASH){
				 updateEmptyStatus(true);	
				}
				listview.stopRefresh();
				listview.stopLoadMore();
				// With limit 100, a page of 40 entries disables load-more, while a full page of
				// 100 re-enables it.
				if(mList.size()<limit){
				 listview.disablePullLoad();	
				}else{
				 listview.setPullLoadEnable(loadMoreLister);	
				}
				// A refresh replaces the current entries; a load-more appends to them.
				if(type==LOAD_REFREASH){
                 items.clear();
				}
				items.addAll(mList);
				adapter.setList(items);
			}

		}
		
		@Override
		public void onFailed(AlbumConnectException exception) {	
			FoxToast.showException(ctx, R.string.ex_network_error, Toast.LENGTH_SHORT);
			listview.setLoadFailed();
			if(type==LOAD_MORE){
			 // Same rollback as for an unsuccessful result, so paging stays in step after a
			 // network failure.
			 pageNum=pageNum-1;
			}
		}
	}

	
	class RefreshListener implements IXListViewRefreshListener {

		@Override
		public void onRefresh() {
			// Restarts paging; the old entries are cleared only once the refresh result arrives.
			pageNum=1;
			getListData(LOAD_REFREASH);
		}
	}
	
	class LoadMoreListener implements IXListViewLoadMore{

		@Override
		public void onLoadMore() {
			// pageNum is raised before the request starts. A failed load-more rolls it
			// back.
			pageNum=pageNum+1;
			getListData(LOAD_MORE);
		}
		
	}	
	
	private void updateEmptyStatus(boolean empty) {

		if (empty) {
			listview.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			listview.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}

	}
	
	private void gotoPlayerView(WeiKeDTO weiKeDTO,int position) {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		// When the entry has a positive view count, its clicks field is overwritten with that
		// count as text; 12 views gives clicks "12".
		if(weiKeDTO!=null && weiKeDTO.getViews()>0)
			weiKeDTO.setClicks(String.valueOf(weiKeDTO.getViews()));
		// The whole items list is passed along with the chosen entry and its id, and the player is
		// started for a result.
		b.putParcelableArrayList("WeiKeDTODatas", items);
		b.putParcelable("WeiKeDTO", weiKeDTO);
		b.putString("MicroId", weiKeDTO.getId());
		b.putInt("PubWeiKe", 0);
		intent.setClass(this, ContainFragment.class);
		intent.putExtras(b);
		startActivityForResult(intent, 0);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			// Only result code 8 is handled, and the request code is not checked.
			switch (resultCode) {
			case REFRESH_TYPE_PALY_TIME:
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					int  pubPosition = bundle.getInt("position");
					if (items != null && items.size() > pubPosition) {
						// clicks is stored as text, so it is parsed, incremented and written back;
						// "12" becomes "13" and the adapter redraws the row.
						int oldClicks = Integer.parseInt(items.get(pubPosition).getClicks());
						items.get(pubPosition).setClicks(String.valueOf(++oldClicks));
						adapter.notifyDataSetChanged();
					}
				}
				break;

			}
		}
	}
	
}
