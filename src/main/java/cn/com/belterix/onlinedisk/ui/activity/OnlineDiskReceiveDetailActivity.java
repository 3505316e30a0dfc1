/*
 * Shows the details of one online disk file or folder that was passed in the launching intent's
 * extras. onCreate fills the name, icon, size, time and sharer fields from that bean right away.
 * Meanwhile getDetail fetches the remark and the receiver list on a background thread. Its
 * listener then fills the remark and receiver views and closes the loading dialog opened before
 * the fetch. The back key and the header back button both just finish the activity.
 */
package cn.com.belterix.onlinedisk.ui.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.LoadingDialog;
import cn.com.belterix.onlinedisk.api.OnlineDiskApiImpl;
import cn.com.belterix.onlinedisk.bean.OnlineDiskFileBean;
import cn.com.belterix.onlinedisk.bean.OnlineDiskReceiveDetail;
import cn.com.belterix.onlinedisk.bean.OnlineDiskReceiverInfo;
import cn.com.belterix.util.StringUtils;

import com.torrevio.view.BaseActivity;
import com.tools.FileUtils;

public class OnlineDiskReceiveDetailActivity extends BaseActivity {

	private Context ctx;
	private Resources res;
	private OnlineDiskFileBean file;
	private BaseTask<Void, OnlineDiskReceiveDetail> getDataTask;
	/**
	 * Read from the "isShare" extra, default false; when true the sharer line is hidden even if a
	 * username is present.
	 */
	private boolean ifShare;
	private OnlineDiskApiImpl api;
	private TextView receiver;
	private TextView remark;
	private LoadingDialog dialogLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_disk_receive_detail_layout);
		ctx=this;
		res=getResources();
		dialogLoading=new LoadingDialog(this);
		initHeader();
		// Without extras there is no file bean, and the code below dereferences it, so the
		// activity finishes and returns before touching any views.
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			file=(OnlineDiskFileBean) bundle.get("file");
			ifShare=bundle.getBoolean("isShare",false);
		}else{
			this.finish();
			return;
		}
		api=new OnlineDiskApiImpl();
		ImageView type=(ImageView) findViewById(R.id.iv_receiver_detail);
		TextView name=(TextView) findViewById(R.id.tv_receiver_detail_name);
		TextView time=(TextView) findViewById(R.id.tv_receiver_detail_time);
		TextView size=(TextView) findViewById(R.id.tv_receiver_detail_size);
		TextView share=(TextView) findViewById(R.id.tv_receiver_detail_share);
		receiver=(TextView) findViewById(R.id.tv_receiver_detail_receiver);
		remark=(TextView) findViewById(R.id.tv_receiver_detail_remark);
		// The fetch starts before the static fields are filled; only the receiver and remark views
		// depend on its result.
		getDetail();
		// Folders get the folder icon and folder name with the size row hidden; any other type
		// gets a type-specific icon, a formatted size and the file name.
		if(OnlineDiskFileBean.FILE_TYPE_FOLDER.equals(file.getFileType())){
			type.setImageBitmap(BitmapFactory.decodeResource(ctx.getResources(),R.drawable.ic_onlinedisk_folder));
			size.setVisibility(View.GONE);
			name.setText(file.getFolderName());
		}else{
			type.setImageBitmap(UIhelper.getFileBm(ctx, file.getFileType()));
			size.setText(FileUtils.formatFileSize(file.getFileSize()));
			name.setText(file.getFileName());
		}
		time.setText(file.getScrq());
		if(StringUtils.isEmpty(file.getUsername())){
			share.setVisibility(View.GONE);
		}else{
			// The sharer's username is inserted into a string resource, which is then parsed as
			// HTML so its markup is rendered.
			share.setText(Html.fromHtml(getResources().getString(R.string.online_disk_sharer, file.getUsername())));
		}
		if(ifShare){
			share.setVisibility(View.GONE);
		}
	}

	private void initHeader() {
		TextView titleTv = (TextView) findViewById(R.id.header_title);
		titleTv.setText(res.getString(R.string.online_disk_file_detail));
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnlineDiskReceiveDetailActivity.this.finish();
			}
		});
	}

	private void getDetail() {
		showLoadingDialog();
		// A still-running earlier fetch is cancelled so that only the newest task's result reaches
		// the views.
		if (null != getDataTask && getDataTask.getStatus() == AsyncTask.Status.RUNNING) {
			getDataTask.cancel(true);
		}
		getDataTask = new BaseTask<Void, OnlineDiskReceiveDetail>() {
			@Override
			protected OnlineDiskReceiveDetail doInBackground(Void... params) {
				OnlineDiskReceiveDetail mResult = null;
				try {
					// Any exception is wrapped in an HttpConnectException and published as
					// progress, and mResult stays null.
					mResult = api.getReceiveDetail(file.getId(), file.getFileType());
				} catch (Exception he) {
					publishProgress(new HttpConnectException(he.getMessage()));
					he.printStackTrace();
				}
				return mResult;
			}
		};
		getDataTask.setTaskListener(new BaseTask.TaskListener<OnlineDiskReceiveDetail>() {
			@Override
			public void onSuccess(OnlineDiskReceiveDetail result) {
				hideLoadingDialog();
				if(StringUtils.isEmpty(result.getRemark())){
					remark.setVisibility(View.GONE);
				}else{
					remark.setText(Html.fromHtml(getResources().getString(R.string.online_disk_bz, result.getRemark())));
				}
				StringBuilder receStr=new StringBuilder();
				// Each receiver name is followed by a space, so receivers A and B give "A B ".
				for(OnlineDiskReceiverInfo info:result.getReceivePersonList()){
					receStr.append(info.getName()).append(" ");
				}
				receiver.setText(Html.fromHtml(getResources().getString(R.string.online_disk_receiver, receStr.toString())));
			}

			@Override
			public void onFailed(HttpConnectException exception) {
				hideLoadingDialog();
				FoxToast.showWarning(OnlineDiskReceiveDetailActivity.this.getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		// The thread pool executor lets this task run alongside other AsyncTasks instead of
		// waiting in the serial default queue.
		getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ifBack = false;
		switch (keyCode) {
			// Back finishes the activity and reports the key as handled; every other key falls
			// through to the superclass.
			case KeyEvent.KEYCODE_BACK:
				finish();
				ifBack = true;
				break;
			default:
				ifBack = super.onKeyDown(keyCode, event);
		}
		return ifBack;
	}

	/**
	 * dialogLoading is created in onCreate before getDetail runs, so these null checks matter only
	 * if the order of calls there changes.
	 */
	private void showLoadingDialog() {
		if (dialogLoading != null)
			dialogLoading.show();
	}

	private void hideLoadingDialog() {
		if (dialogLoading != null)
			dialogLoading.hide();
	}
}
