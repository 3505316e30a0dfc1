/*
 * Shows one asset record as labelled text rows. onCreate binds the views, then takes one of three
 * paths: a CaptureEquip passed in the intent is displayed at once; failing that, a non-empty code
 * starts a background lookup through PropertyApiImpl; with neither, a warning toast is shown. The
 * lookup's listener displays only a CaptureResultZc whose value is set, storing that value in
 * mCaptureEquip before calling fillData, and every other outcome ends in the same no-data toast.
 * fillData depends on res, the bound views and mCaptureEquip, so it must not run before setView or
 * with a null record.
 */
package cn.com.belterix.property;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.LoadingDialog;
import cn.com.belterix.util.StringUtils;

import com.torrevio.view.BaseActivity;

public class PropertyDetailActivity extends BaseActivity {

	private ImageView header_back;
	private TextView header_title;
	private Resources res;
	private LoadingDialog dialogLoading;
	/**
	 * Kept so that a new lookup can cancel one that is still running.
	 */
	private BaseTask<Void, Object> getPropertyTask;
	/**
	 * The code from the intent; fillData prints it in the code row even when the record itself
	 * came from the intent.
	 */
	private String global_code;
	private TextView code;//设备二维码
	private TextView sbmc;//设备名称
	private CaptureEquip mCaptureEquip;
	/**
	 * Created on first use inside the background task, not in onCreate.
	 */
	private PropertyApiImpl propertyApi;
	private TextView xkjbm;
	private TextView ggxh;//规格型号
	private TextView gcclf;
	private TextView gdzcbh;//固定资产编号
	private TextView manager;
	private TextView roomname;//地点
	private TextView sfjrkdzc;
	private TextView pp;//品牌
	private TextView yqdm;//仪器代码
	private TextView gzrq;//购置日期
	private TextView jldw;//计量单位
	private TextView rksj;//入库时间
	private TextView dj;//单价
	private TextView zjjbr;
	private TextView departmentName;//使用部门名称
	private TextView zjfs;
	private TextView jhczyf;
	private TextView kch;//资产卡号
	private TextView ctsbkch;
	private TextView gys;//供应商
	private TextView zjpdh;
	private TextView bz;//备注
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.property_detail_layout);
		res = getResources();
		// Created before any lookup so that showLoadingDialog and hideLoadingDialog have a dialog
		// to act on.
		dialogLoading = new LoadingDialog(this);
		// The views must be bound before fillData or the lookup result can write to them.
		setView();
		global_code = getIntent().getStringExtra("code");
		// The passed record wins over the code: with both extras present, no network request is
		// made and the code only fills the code row.
		mCaptureEquip = (CaptureEquip) getIntent().getSerializableExtra("captureequip");
		if (mCaptureEquip != null) {
			fillData();
		} else if (!StringUtils.isEmpty(global_code)) {
			getProperty(global_code);
		} else {
			FoxToast.showWarning(getApplicationContext(), R.string.property_no_data, Toast.LENGTH_SHORT);
		}
		
	}

	/**
	 * Finds every row view once; the back arrow simply finishes the screen.
	 */
	private void setView (){
		header_title = (TextView) findViewById(R.id.header_title);
		header_title.setText(R.string.property_detail_title);
		header_back = (ImageView) findViewById(R.id.header_back);
		header_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sbmc = (TextView) findViewById(R.id.property_detail_sbmc);
		manager = (TextView) findViewById(R.id.property_manager);
		roomname = (TextView) findViewById(R.id.property_detail_roomname);
		code = (TextView) findViewById(R.id.property_detail_code);
		sfjrkdzc = (TextView) findViewById(R.id.property_detail_sfjrkdzc);
		pp = (TextView) findViewById(R.id.property_detail_pp);
		yqdm = (TextView) findViewById(R.id.property_detail_yqdm);
		gzrq = (TextView) findViewById(R.id.property_detail_gzrq);
		gcclf = (TextView) findViewById(R.id.property_detail_gcclf);
		jldw = (TextView) findViewById(R.id.property_detail_jldw);
		rksj = (TextView) findViewById(R.id.property_detail_rksj);
		dj = (TextView) findViewById(R.id.property_detail_dj);
		zjjbr = (TextView) findViewById(R.id.property_detail_zjjbr);
		ggxh = (TextView) findViewById(R.id.property_detail_ggxh);
		gdzcbh = (TextView) findViewById(R.id.property_detail_gdzcbh);
		xkjbm = (TextView) findViewById(R.id.property_detail_xkjbm);
		departmentName = (TextView) findViewById(R.id.property_detail_departmentName);
		zjfs = (TextView) findViewById(R.id.property_detail_zjfs);
		jhczyf = (TextView) findViewById(R.id.property_detail_jhczyf);
		kch = (TextView) findViewById(R.id.property_detail_kch);
		ctsbkch = (TextView) findViewById(R.id.property_detail_ctsbkch);
		gys = (TextView) findViewById(R.id.property_detail_gys);
		zjpdh = (TextView) findViewById(R.id.property_detail_zjpdh);
		bz = (TextView) findViewById(R.id.property_detail_bz);
	}
	
	/**
	 * 数据检查，为空时返回默认值
	 */
	private String checkEmptyData (String data, String nodata) {
		// Chooses between the field and the fallback; for example, an empty brand gives the brand
		// label followed by the no_data text.
		return (!StringUtils.isEmpty(data)) ? data : nodata;
	}
	
	/**
	 * 填充信息
	 */
	private void fillData() {
		// Each row is a label resource with either the value or this fallback appended, so every
		// row shows some text.
		String nodata = res.getString(R.string.no_data);
		String sbmcStr = checkEmptyData(mCaptureEquip.getSbmc(), nodata);
		sbmc.setText(res.getString(R.string.property_detail_sbmc) + sbmcStr);
		String managerStr = checkEmptyData(mCaptureEquip.getTeacherName(), nodata);
		manager.setText(res.getString(R.string.property_detail_teacher) + managerStr);
		String roomnameStr = checkEmptyData(mCaptureEquip.getRoomName(), nodata);
		roomname.setText(res.getString(R.string.property_detail_sbdd) + roomnameStr);
		// Uses global_code rather than any record field, so a screen opened with only captureequip
		// shows no_data here.
		String codeStr = checkEmptyData(global_code, nodata);
		code.setText(res.getString(R.string.property_detail_code) + codeStr);
		String sfjrkdzcStr = checkEmptyData(mCaptureEquip.getSfjrkdzc(), nodata);
		sfjrkdzc.setText(res.getString(R.string.property_detail_sfjrkdzc) + sfjrkdzcStr);
		String ppStr = checkEmptyData(mCaptureEquip.getPp(), nodata);
		pp.setText(res.getString(R.string.property_detail_pp) + ppStr);
		String yqdmStr = checkEmptyData(mCaptureEquip.getYqdm(), nodata);
		yqdm.setText(res.getString(R.string.property_detail_yqdm) + yqdmStr);
		String gzrqStr = checkEmptyData(mCaptureEquip.getGzrq(), nodata);
		gzrq.setText(res.getString(R.string.property_detail_gzrq) + gzrqStr);
		String gcclfStr = checkEmptyData(mCaptureEquip.getGcclf(), nodata);
		gcclf.setText(res.getString(R.string.property_detail_gcclf) + gcclfStr);
		String jldwStr = checkEmptyData(mCaptureEquip.getJldw(), nodata);
		jldw.setText(res.getString(R.string.property_detail_jldw) + jldwStr);
		String rksjStr = checkEmptyData(mCaptureEquip.getRksj(), nodata);
		rksj.setText(res.getString(R.string.property_detail_rksj) + rksjStr);
		String djStr = checkEmptyData(mCaptureEquip.getDj(), nodata);
		dj.setText(res.getString(R.string.property_detail_dj) + djStr);
		String zjjbrStr = checkEmptyData(mCaptureEquip.getZjjbr(), nodata);
		zjjbr.setText(res.getString(R.string.property_detail_zjjbr) + zjjbrStr);
		String ggxhStr = checkEmptyData(mCaptureEquip.getGgxh(), nodata);
		ggxh.setText(res.getString(R.string.property_detail_ggxh) + ggxhStr);
		String gdzcbhStr = checkEmptyData(mCaptureEquip.getGdzcbh(), nodata);
		gdzcbh.setText(res.getString(R.string.property_detail_gdzcbh) + gdzcbhStr);
		// The discipline row shows xkjbmmc, the name, even though the view is named after the code
		// field.
		String xkjbmStr = checkEmptyData(mCaptureEquip.getXkjbmmc(), nodata);
		xkjbm.setText(res.getString(R.string.property_detail_xkjbm) + xkjbmStr);
		String departmentNameStr = checkEmptyData(mCaptureEquip.getDepartmentName(), nodata);
		departmentName.setText(res.getString(R.string.property_detail_departmentName) + departmentNameStr);
		String zjfsStr = checkEmptyData(mCaptureEquip.getZjfs(), nodata);
		zjfs.setText(res.getString(R.string.property_detail_zjfs) + zjfsStr);
		String jhczyfStr = checkEmptyData(mCaptureEquip.getJhczyf(), nodata);
		jhczyf.setText(res.getString(R.string.property_detail_jhczyf) + jhczyfStr);
		String kchStr = checkEmptyData(mCaptureEquip.getKch(), nodata);
		kch.setText(res.getString(R.string.property_detail_kch) + kchStr);
		String ctsbkchStr = checkEmptyData(mCaptureEquip.getCtsbkch(), nodata);
		ctsbkch.setText(res.getString(R.string.property_detail_ctsbkch) + ctsbkchStr);
		String gysStr = checkEmptyData(mCaptureEquip.getGys(), nodata);
		gys.setText(res.getString(R.string.property_detail_gys) + gysStr);
		String zjpdhStr = checkEmptyData(mCaptureEquip.getZjpdh(), nodata);
		zjpdh.setText(res.getString(R.string.property_detail_zjpdh) + zjpdhStr);
		String bzStr = checkEmptyData(mCaptureEquip.getBz(), nodata);
		bz.setText(res.getString(R.string.property_detail_bz) + bzStr);
	}

	/**
	 * 异步查询资产信息
	 */
	private void getProperty(final String discount) {
		// Shown before the task exists and hidden by either listener callback.
		showLoadingDialog();
		// An earlier lookup that is still running is cancelled with interruption before the field
		// is replaced by a new task.
		if (getPropertyTask != null && getPropertyTask.getStatus() == AsyncTask.Status.RUNNING) {
			getPropertyTask.cancel(true);
		}
		getPropertyTask = new BaseTask<Void, Object>() {
			@Override
			protected Object doInBackground(Void... params) {
				Object result = null;
				try {
					if (propertyApi == null) {
						propertyApi = new PropertyApiImpl();
					}
					// The code is sent as the serial-number lookup, with page given as null.
					result = propertyApi.getPropertyInfo(discount, null);
				} catch (Exception e) {
					publishProgress(new HttpConnectException(e.getMessage()));
					e.printStackTrace();
				}
				return result;
			}
		};

		getPropertyTask.setTaskListener(new BaseTask.TaskListener<Object>() {
			@Override
			public void onSuccess(Object result) {
				hideLoadingDialog();
				// Only the zc shape is displayed; fj results, a bare CaptureEquip from a reply
				// without a name, and null all lead to the no-data toast.
				if (result instanceof CaptureResultZc && ((CaptureResultZc) result).getValue() != null) {
					CaptureResultZc zc = (CaptureResultZc) result;
					// A zc without a value falls through to the no-data toast as well.
					mCaptureEquip = zc.getValue();
					// mCaptureEquip is replaced first because fillData reads only that field.
					fillData();
				} else {
					FoxToast.showException(getApplicationContext(), R.string.property_no_data, Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailed(HttpConnectException exception) {
				hideLoadingDialog();
				// A failure shows the same toast as an unusable result, so the two look identical
				// to the user.
				FoxToast.showException(getApplicationContext(), R.string.property_no_data, Toast.LENGTH_SHORT);
			}
		});
		// THREAD_POOL_EXECUTOR lets the lookup run alongside other AsyncTasks instead of queueing
		// behind them on the default serial executor.
		getPropertyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			flag = true;
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	private void showLoadingDialog() {
		if (dialogLoading != null) {
			dialogLoading.show();
		}
	}

	private void hideLoadingDialog() {
		if (dialogLoading != null) {
			// hide keeps the dialog object for the next show rather than dismissing it.
			dialogLoading.hide();
		}
	}
}
