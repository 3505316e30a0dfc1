/*
 * Lets the user choose which classes receive a homework item and returns the choice to the caller.
 * The class list comes either from the intent extras "CacheClassDatas" (with earlier picks in
 * "Receivers") or, when that is empty, from FindClassesTask. Each HWClassesDTO carries its own
 * selected flag, and selectedClassCount mirrors how many are set. The row click, the choose-all
 * row and refreshChooseCount keep the all-receivers checkbox and the header confirm text in step
 * with that count. Confirming puts the selected items and the full cached list into the result
 * under the same keys read on start.
 */
package cn.com.belterix.clover.view;

import android.app.Activity;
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
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.schoolreport.ClassModel;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.album.task.FindClassesTask;
import cn.com.belterix.homework.bean.HWClassesDTO;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.homework.api.HomeWorkService;

import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.tools.HttpUtils;
import com.widget.RotateImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class HWReceiverActivity extends FoxIocActivity{
	private LayoutInflater inflater;
	private AppContext appContext;
	private Resources res;
	private HeaderView headerView;
	private RotateImageView headerBack;
	private TextView headerRightTextView;
	private HWReceiverAdapter adapter;
	
	@ViewInject(id = R.id.all_receiver_checkbox)
	private CheckBox allReceiverCkb;
	
	@ViewInject(id = R.id.classes_list)
	private ListView classesList;
	
	@ViewInject(id = R.id.ll_choose_all)
	private LinearLayout chooseAllLL;
	
	
	@Inject
	private HomeWorkService homeWorkService;
	@Inject
	public HttpUtils httpUtils;
	

	/**
	 * datas backs the adapter and holds the same DTO objects as cacheClassDatas, so a selection
	 * set through the list also shows in the cached list that is returned.
	 */
	private ArrayList<HWClassesDTO> datas = new ArrayList<HWClassesDTO>();

	private ArrayList<HWClassesDTO> cacheClassDatas = new ArrayList<HWClassesDTO>();

	private ArrayList<HWClassesDTO>cacheSelectedClassDatas = new ArrayList<HWClassesDTO>();

	/**
	 * Kept by incrementing and decrementing in the handlers rather than recounting the flags, so
	 * every path that changes a flag must also adjust this.
	 */
	private int selectedClassCount = 0;
	
	private final static int REQUEST_SUSSECC = 1000;
	private final static int REQUEST_ERROR = 1002;
	private final static int NETWORK_ERROR = 1003;
	@Deprecated
	private MyHandler mHandler = new MyHandler(HWReceiverActivity.this);
	
	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.homework_receivers_layout);
		appContext = (AppContext) getApplication();
		res = appContext.getResources();
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		initHeader(arg0);

		adapter = new HWReceiverAdapter();
		classesList.setAdapter(adapter);

		classesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Toggles the tapped class. With 3 classes and 2 selected, selecting the third
				// makes the count 3, and since 3 >= 3 the all checkbox is checked.
				HWClassesDTO classDTO = adapter.getItem(position);
				boolean preStatus = classDTO.isSelected();
				boolean checked = preStatus ? false : true;
				classDTO.setSelected(checked);
				
				if (checked) {
					selectedClassCount++;
					if (selectedClassCount >= datas.size()) {
						allReceiverCkb.setChecked(true);
					}
				} else {
					// Deselecting any class means not all are selected, so the all checkbox is
					// cleared.
					selectedClassCount--;
					if (allReceiverCkb.isChecked()) {
						allReceiverCkb.setChecked(false);
					}
				}
				adapter.notifyDataSetChanged();
				refreshChooseCount();
			}
		});

		chooseAllLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Selects all unless all are already selected, in which case it clears all. With 5
				// classes and 4 selected, all 5 become selected and the count becomes 5.
				boolean checked = selectedClassCount < datas.size() ? true
						: false;

				if (checked) {
					selectedClassCount = datas.size();
				} else {
					selectedClassCount = 0;
				}
				allReceiverCkb.setChecked(checked);

				for (HWClassesDTO dto : datas) {
					dto.setSelected(checked);
				}
				adapter.notifyDataSetChanged();
				refreshChooseCount();
			}
		});
		
		Bundle b = getIntent().getExtras();
		if (b != null) {

			// getParcelableArrayList returns null when the key is absent, so both lists fall back
			// to empty ones.
			cacheSelectedClassDatas = b
					.getParcelableArrayList("Receivers");

			if (cacheSelectedClassDatas == null) {
				cacheSelectedClassDatas = new ArrayList<HWClassesDTO>();
			}
			cacheClassDatas = b
					.getParcelableArrayList("CacheClassDatas");
			if (cacheClassDatas == null) {
				cacheClassDatas = new ArrayList<HWClassesDTO>();
			}
			// A cached class is marked only if its id matches an entry in Receivers. The count is
			// taken from the size of Receivers, not from the number of matches.
			if (cacheSelectedClassDatas.size() > 0
					&& cacheClassDatas.size() > 0) {

				for (HWClassesDTO item : cacheClassDatas) {
					item.setSelected(false);
					for (HWClassesDTO selectedItem : cacheSelectedClassDatas) {
						if (item.getId().equals(selectedItem.getId())) {
							item.setSelected(true);
							break;
						}
					}

				}
				selectedClassCount = cacheSelectedClassDatas.size();
			}
		}

		// A non-empty cache skips the network load entirely.
		if (cacheClassDatas.size() > 0) {
			datas.clear();
			datas.addAll(cacheClassDatas);
			adapter.notifyDataSetChanged();
			refreshChooseCount();
		} else {
			loadClasses();
		}

	}

	private void initHeader(Bundle savedInstanceState) {
		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.hw_homework_add_receiver_title);
		headerBack = headerView.getRivBack();
		headerRightTextView = headerView.getOperateTextView();
		// Confirm stays hidden until refreshChooseCount finds at least one selection.
		headerRightTextView.setVisibility(View.GONE);

		headerBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		headerRightTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle b = new Bundle();
				// Collects the selected classes in list order. The full cached list is returned
				// alongside them, with its flags set.
				ArrayList<HWClassesDTO> selectedClassDatas = new ArrayList<HWClassesDTO>();
				for (HWClassesDTO dto : datas) {
					if (dto.isSelected()) {
						selectedClassDatas.add(dto);
					}
				}
				b.putParcelableArrayList("Receivers",
						selectedClassDatas);
				b.putParcelableArrayList("CacheClassDatas",
						cacheClassDatas);
				intent.putExtras(b);
				setResult(Activity.RESULT_OK, intent);
				HWReceiverActivity.this.finish();
			}
		});
	}

	/**
	 * Once shown, the confirm view is never hidden again. At zero selections it only reverts to
	 * the plain confirm text, and otherwise it shows the count through a format string. With an
	 * empty list and a count of 0, the final check still ticks the all checkbox.
	 */
	private void refreshChooseCount() {
		if (selectedClassCount == 0) {

			if (headerRightTextView.getVisibility() == View.VISIBLE) {
				headerRightTextView.setText(getString(R.string.confirm));
			}
		} else {
			if (headerRightTextView.getVisibility() == View.GONE) {
				headerRightTextView.setVisibility(View.VISIBLE);
			}

			headerRightTextView.setText(getString(
					R.string.hw_homework_add_receiver_comfirm,
					selectedClassCount));
		}
		if (selectedClassCount >= datas.size() && !allReceiverCkb.isChecked()) {
			allReceiverCkb.setChecked(true);
		}
	}
	
	/**
	 * 加载班级
	 */
	private void loadClasses(){
		FindClassesTask task = new FindClassesTask(this);
		task.setTaskListener(classTaskListener);
		task.setFeedListener(new DefaultFeedListener(getWindow().getDecorView()));
		// Requests the classes for the current host's id, passing "homework" as the second
		// argument.
		task.execute(appContext.getHost().getId(), "homework");
	}
	
	private BaseTask.TaskListener<List<ClassModel>>classTaskListener = new BaseTask.TaskListener<List<ClassModel>>() {
		
		@Override
		public void onSuccess(List<ClassModel> result) {
			// An empty result leaves both lists unchanged. Ids become strings so they compare
			// equal to ids restored from extras. Every new item starts unselected, and the header
			// text is not refreshed here.
			if(result.size() > 0){
				cacheClassDatas.clear();
				List<HWClassesDTO>_list = new ArrayList<HWClassesDTO>();
				for(ClassModel m : result){
					HWClassesDTO t = new HWClassesDTO();
					t.setSelected(false);
					t.setId(String.valueOf(m.getId()));
					t.setName(m.getName());
					_list.add(t);
				}
				cacheClassDatas.addAll(_list);
				datas.clear();
				datas.addAll(_list);
				adapter.notifyDataSetChanged();
			}
		}
	
		@Override
		public void onFailed(HttpConnectException exception) {
			// A failure only shows a toast; the list keeps whatever it held.
			FoxToast.showException(HWReceiverActivity.this, exception.getMessage(), Toast.LENGTH_LONG);
		}
	};
	
	class HWReceiverAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public HWClassesDTO getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 用于全选时改变列表中所有checkbox的状态
		 */

		public void changeAllCheckedStatus(boolean checked) {
			if (datas == null || datas.size() == 0) {
				return;
			}
			if (checked) {
				selectedClassCount = datas.size();
			} else {
				selectedClassCount = 0;
			}
			for (HWClassesDTO dto : datas) {
				dto.setSelected(checked);
			}
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled through the holder in the tag, so the checkbox is set from the DTO
			// on every call; otherwise a reused row would keep the previous row's check.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_hw_receiver_layout, null);
				holder = new ViewHolder();

				holder.tv_class_name = (TextView) convertView
						.findViewById(R.id.tv_class_name);
				holder.cb_class_selected = (CheckBox) convertView
						.findViewById(R.id.cb_class_selected);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HWClassesDTO classDTO = datas.get(position);
			holder.tv_class_name.setText(classDTO.getName());
			if (classDTO.isSelected()) {
				holder.cb_class_selected.setChecked(true);
			} else {
				holder.cb_class_selected.setChecked(false);
			}
			return convertView;
		}
	}

	static class ViewHolder {
		private TextView tv_class_name;
		private CheckBox cb_class_selected;
	}
	
	@Deprecated
	static class MyHandler extends Handler {
		WeakReference<HWReceiverActivity> reference;
		
		public MyHandler(HWReceiverActivity activity) {
			reference = new WeakReference<HWReceiverActivity>(activity);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			HWReceiverActivity activity = reference.get();
			switch (msg.what) {
			case HWReceiverActivity.REQUEST_SUSSECC:
				List<HWClassesDTO> myClassList = (ArrayList<HWClassesDTO>) msg.obj;
				activity.datas.clear();
				activity.datas.addAll(myClassList);
				activity.adapter.notifyDataSetChanged();
				break;
			case HWReceiverActivity.NETWORK_ERROR:
				FoxToast.showWarning(activity.appContext, activity.res.getString(R.string.ex_network_error), Toast.LENGTH_SHORT);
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
}
