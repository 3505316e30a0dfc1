/*
 * Shows a list of teachers as a multi-select filter and returns the chosen ones to the caller. The
 * caller's current choice arrives as the TempTeachers parcelable list and is kept in
 * tempSelectedDatas. Tapping a row adds or removes that teacher, and the adapter shows a check
 * mark for each row in the selection. The list is fetched on the app executor when the screen
 * opens and again on pull-to-refresh; the result goes to MyHandler, which replaces datas on the
 * main thread and ends the list's loading state. OK returns the selection under HWTeachers with
 * result code 1005, while back finishes without setting a result.
 */
package cn.com.belterix.clover.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.homework.bean.HWTeacherSiftDTO;
import cn.com.belterix.homework.bean.HomeWorkDTO;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.RefreshListView;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.exception.TweetException;
import cn.com.belterix.tweet.service.HomeWorkService;

import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.widget.RotateImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class HomeWorkSiftActivity extends FoxIocActivity implements RefreshListView.OnTaskDoingListener {
	
	private Resources res;
	
	/**
	 * Message codes the load tasks post to MyHandler.
	 */
	private static final int REQUEST_SUSSECC = 1000;
	private static final int REQUEST_MORE_SUSSECC = 1001;
	private static final int REQUEST_ERROR = 1002;
	private static final int NETWORK_ERROR = 1003;
	/**
	 * Result code the caller receives together with the selected teachers.
	 */
	private static final int RESULT_HW_SIFT_VIEW = 1005;
	
	/**
	 * Page size; the tasks treat more than 14 returned rows, that is a full page, as a sign that
	 * more data may exist.
	 */
	private static final int limit = 15;
    private int currentPage = 1;
    private boolean isExistMoreData = true;
    /**
     * Lock shared by both load tasks, so two loads on the executor never run their service calls
     * at the same time.
     */
    private String obj = new String();
    
    private ArrayList<HWTeacherSiftDTO> datas = new ArrayList<HWTeacherSiftDTO>();
    //请求页面传过来的参数
    private ArrayList<HWTeacherSiftDTO> tempSelectedDatas = new ArrayList<HWTeacherSiftDTO>();
    private TeacherAdapter adapter;
    private AppContext appContext;
    
    @Inject
    private HomeWorkService homeWorkService;
    
    @ViewInject(id=R.id.listView)
    private RefreshListView mListView;
    
    private LayoutInflater inflater;
    
    private HeaderView homeworkHeaderView;
    private RotateImageView headerBack;
    private TextView headerOk;
    
    private int flag;
    
    private MyHandler mHandler = new MyHandler(this);
    
    /**
     * Ends the pull-to-refresh state and redraws the rows from datas; it is called on the main
     * thread after every outcome.
     */
    private void requestComplete(){
    	mListView.refreshingDataComplete();
    	adapter.notifyDataSetChanged();
    }
    
    /**
     * Sets the list's load-more footer from isExistMoreData, which the load task sets before
     * posting.
     */
    private void requestMoreComplete(){
    	if(isExistMoreData) {
            mListView.setExistMoreData(true);
            mListView.loadMoreDataComplete();
        } else {
            mListView.noMoreDataToBeLoaded();
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.homework_sift_list_layout);
		appContext = (AppContext) this.getApplication();
		res = appContext.getResources();
		inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Without extras the screen starts with an empty selection.
		Bundle b = this.getIntent().getExtras();
		if(b != null){
			ArrayList<HWTeacherSiftDTO> tempTeachers = b.getParcelableArrayList("TempTeachers");
			tempSelectedDatas.clear();
			tempSelectedDatas.addAll(tempTeachers);
		}
		adapter = new TeacherAdapter();
		mListView.setAdapter(adapter);
		// The refresh header and spinner are shown at once, because a load starts at the end of
		// onCreate.
		mListView.showHeaderView();
		mListView.startLoadingAnimation();
		mListView.removeFooterView();
		mListView.setOnTaskDoingListener(this);
		mListView.setOnItemClickListener(new mOnItemClickListener());
		
		initHeader(savedInstanceState);
		requestHomeWorks();
	}
	
	void initHeader(Bundle savedInstanceState){
		homeworkHeaderView = new HeaderView(this);
		homeworkHeaderView.onCreate(savedInstanceState);
		homeworkHeaderView.setTitle(R.string.tv_sort);
		headerBack = homeworkHeaderView.getRivBack();
		headerOk = homeworkHeaderView.getOperateTextView();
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
				// Returns the edited selection; the caller reads it from the HWTeachers key.
				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putParcelableArrayList("HWTeachers", tempSelectedDatas);
				intent.putExtras(b);
				HomeWorkSiftActivity.this.setResult(RESULT_HW_SIFT_VIEW, intent);
				finish();
			}
		});
	}
	
	/**
	 * Clears the more-data flag first, so it stays false unless the task sees a full page.
	 */
	private void requestHomeWorks(){
		isExistMoreData = false;
		appContext.getExecutor().execute(requestHomeWorksTask);
	}
	
	private void requestMoreHomeWorks(){
		currentPage++;
		isExistMoreData = false;
		appContext.getExecutor().execute(requestMoreHomeWorksTask);
	}
	
	private Runnable requestHomeWorksTask = new Runnable() {
		
		@Override
		public void run() {
			// Holding obj keeps this load from overlapping the other task. The flag and the list
			// are written here and read on the main thread after the message is handled.
			synchronized (obj) {
				try {
					ArrayList<HWTeacherSiftDTO> tempDatas = homeWorkService.loadHomeWorkSift(appContext.getHost().getId(),appContext);
					if(tempDatas != null){
						// Example: 15 rows sets isExistMoreData to true, so the footer allows
						// loading more. 14 or fewer sets it to false, and requestMoreComplete
						// shows that there is no more data.
						if(tempDatas.size() > 14)
							isExistMoreData = true;
						else
							isExistMoreData = false;
						
						Message msg = new Message();
						msg.what = REQUEST_SUSSECC;
						msg.obj = tempDatas;
						mHandler.sendMessage(msg);
					}else{
						mHandler.sendEmptyMessage(REQUEST_ERROR);
					}
				} catch (TweetException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(NETWORK_ERROR);
				} catch (HttpException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(NETWORK_ERROR);
				}
			}
		}
	};
	
	private Runnable requestMoreHomeWorksTask = new Runnable() {
		@Override
		public void run() {
			synchronized (obj) {
				try {
					ArrayList<HomeWorkDTO> tempDatas = homeWorkService.loadHomeWorks(appContext.getHost().getId(), null, flag, currentPage, limit,appContext);
					if(tempDatas != null){
						if(tempDatas.size() > 14)
							isExistMoreData = true;
						else
							isExistMoreData = false;
						
						Message msg = new Message();
						msg.what = REQUEST_MORE_SUSSECC;
						msg.obj = tempDatas;
						mHandler.sendMessage(msg);
					}else{
						mHandler.sendEmptyMessage(REQUEST_ERROR);
					}
				} catch (TweetException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(NETWORK_ERROR);
				} catch (HttpException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(NETWORK_ERROR);
				}
			}
		}
	};
	
	static class MyHandler extends Handler {
		
		WeakReference<HomeWorkSiftActivity> reference;
		
		public MyHandler(HomeWorkSiftActivity activity){
			reference = new WeakReference<>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			HomeWorkSiftActivity activity = reference.get();
			// Each handled outcome ends with both completion calls, so the refresh header and the
			// footer leave their loading state even after an error.
			switch (msg.what) {
			case REQUEST_SUSSECC:
				// Replaces the whole list rather than appending to it; msg.obj is the list built
				// by requestHomeWorksTask.
				ArrayList<HWTeacherSiftDTO> dd = ((ArrayList<HWTeacherSiftDTO>) msg.obj);
				activity.datas.clear();
				activity.datas.addAll(dd);
				activity.requestComplete();
				activity.requestMoreComplete();
				break;
			case REQUEST_ERROR:
				FoxToast.showToast(activity.appContext, activity.res.getString(R.string.no_data_msg), Toast.LENGTH_SHORT);
				activity.requestComplete();
				activity.requestMoreComplete();
				break;
			case NETWORK_ERROR:
				FoxToast.showWarning(activity.appContext, activity.res.getString(R.string.ex_network_error), Toast.LENGTH_SHORT);
				activity.requestComplete();
				activity.requestMoreComplete();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public String getBeanLocation() {
		return "beans.xml";
	}

	@Override
	public Class<?> getViewClass() {
		return this.getClass();
	}

	@Override
	public void refreshingData(RefreshListView view) {
		requestHomeWorks();
	}

	@Override
	public void loadMoreData(RefreshListView view) {
	}
    
    /**
     * Binds the rows in datas; item ids are just positions.
     */
    class TeacherAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return datas.size();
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
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_sift, null);
				holder = new ViewHolder();
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.rb_checked = (ImageView) convertView.findViewById(R.id.rb_checked);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			HWTeacherSiftDTO info = datas.get(position);
			holder.tv_name.setText(info.getName());
			// Row views are reused, so the check mark must be set to visible or gone on every
			// bind.
			if(tempSelectedDatas.contains(datas.get(position))){
				holder.rb_checked.setVisibility(View.VISIBLE);
			}else{
				holder.rb_checked.setVisibility(View.GONE);
			}
			
			return convertView;
		}

	}
	
	static class ViewHolder {
		
		private TextView tv_name;
		private ImageView rb_checked;
		
	}
	
	class mOnItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Click positions include header rows, so they are subtracted to get the index in
			// datas. Example: with one header, position 1 is datas[0], and a shifted position
			// equal to datas.size() is the row past the last item and is ignored.
			int mPosition = position - mListView.getHeaderViewsCount();
			if (mPosition != datas.size()) {
				HWTeacherSiftDTO hwt = datas.get(mPosition);
				if(tempSelectedDatas.contains(hwt))
					tempSelectedDatas.remove(hwt);
				else
					tempSelectedDatas.add(hwt);
				// Redraws so the check marks show the new selection; the selection is returned
				// only when OK is pressed.
				adapter.notifyDataSetChanged();
			}
		}
		
	}

}
