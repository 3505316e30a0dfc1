/*
 * Shows a paged list of homework items whose look and actions depend on whether the signed-in host
 * is a student, a parent or a teacher. onCreate reads the role, builds the header and list, and
 * starts the first load. Loads run as Runnables on the application's executor and report back
 * through MyHandler on the main thread, which fills datas and updates the list and empty view. The
 * shared fields flag (current tab), currentPage and isExistMoreData connect the UI with those
 * background tasks: a result is dropped if flag changed while it was loading. Child screens for
 * detail, filtering and adding report back through onActivityResult or the add-success flag
 * checked in onResume.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.homework.bean.HWTeacherSiftDTO;
import cn.com.belterix.homework.bean.HomeWorkDTO;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.LoadingDialog;
import cn.com.belterix.clover.widget.RefreshListView;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.exception.TweetException;
import cn.com.belterix.homework.api.HomeWorkService;
import cn.com.belterix.homework.ui.HomeWorkAddActivity;
import cn.com.belterix.homework.ui.HomeWorkContentActivity;
import cn.com.belterix.homework.ui.HomeWorkSiftActivity;

import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import cn.com.belterix.util.DateUtils;
import cn.com.belterix.util.StringUtils;
import com.widget.RotateImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class HomeWorkActivity extends FoxIocActivity implements RefreshListView.OnTaskDoingListener
{

	@ViewInject(id = R.id.listView)
	private RefreshListView mListView;

	@ViewInject(id = R.id.emptyView)
	private View emptyView;

	@ViewInject(id = R.id.sift_layout)
	private LinearLayout sift_layout;

	@ViewInject(id = R.id.sift_scroll)
	private HorizontalScrollView sift_scroll;

	@ViewInject(id = R.id.rg_sift)
	private RadioGroup rgSift;

	@ViewInject(id = R.id.rb_left)
	private RadioButton rbLeft;

	@ViewInject(id = R.id.rb_right)
	private RadioButton rbRight;

	private TextView headerSift;
	private RotateImageView headerBack;
	private RotateImageView headerRivPlus;

	private LoadingDialog dialogLoading;
	private LayoutInflater inflater;
	private HeaderView headerView;
	private Resources res;
	private AppContext appContext;
	private NoSubmitAdapter adapter;

	/**
	 * Message codes sent from the background tasks to MyHandler, plus result codes compared with
	 * the resultCode that the detail and filter screens return; the request code is not used to
	 * tell them apart.
	 */
	private final static int REQUEST_SUSSECC = 1000;
	private final static int REQUEST_MORE_SUSSECC = 1001;
	private final static int REQUEST_ERROR = 1002;
	private final static int NETWORK_ERROR = 1003;
	private final static int RESULT_HW_CONTENT_VIEW = 1004;
	private final static int RESULT_HW_SIFT_VIEW = 1005;
	private final static int REQUEST_NO_MORE = 1006;
	private final static int RESULT_HW_HAD_DELETE = 1008;

	/**
	 * NO_STAR and STAR are the per-item star values, while NO_STAR and STUDENT_STAR double as the
	 * list type that is sent to loadHomeWorks for the student's left and right tabs.
	 */
	private final static int NO_STAR = 0;
	private final static int STAR = 1;
	private final static int STUDENT_STAR = 3;

	/**
	 * Page size; a page that comes back with limit items means another page may exist.
	 */
	private final static int limit = 15;
	private int currentPage = 1;
	/**
	 * Comma-joined uids of the teachers picked on the filter screen, or null for no filter.
	 */
	private String teacherId = null;
	@Inject
	private HomeWorkService homeWorkService;
	private String selectId;
	private boolean isStudent;
	private boolean isParent;
	private boolean isTeacher;
	private String submitCountStr;
	private String submitReleaseStr;
	private String attachStr;
	/**
	 * Volatile because executor threads read it to decide whether a result still belongs to the
	 * visible tab.
	 */
	private volatile int flag;
	/**
	 * Tab that was current when the last load-more started, so the task can tell if it has gone
	 * stale.
	 */
	private volatile int moreType;
	/**
	 * Set by the background tasks before they post, then read by requestMoreComplete on the main
	 * thread to enable or end load-more.
	 */
	private boolean isExistMoreData = true;
	/**
	 * Index in datas of the item opened in the detail screen, paired with selectId so the returned
	 * star is applied only if the same item is still at that index.
	 */
	private int notifyPosition;
	private String obj = new String();

	private ArrayList<HomeWorkDTO> datas = new ArrayList<HomeWorkDTO>();
	private MyHandler mHandler = new MyHandler(HomeWorkActivity.this);
	private ArrayList<HWTeacherSiftDTO> teachers = new ArrayList<HWTeacherSiftDTO>();

	/**
	 * Toggles between the list and the placeholder; only MyHandler's error paths pass true, and
	 * tab switches pass false.
	 */
	private void updateEmptyStatus(boolean empty) {
		if (empty) {
			mListView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * Ends the pull-to-refresh state and redraws rows from datas.
	 */
	private void requestComplete() {
		mListView.refreshingDataComplete();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Relies on isExistMoreData having been set by the task before its message was posted; with
	 * false the list shows that nothing more can load.
	 */
	private void requestMoreComplete() {
		if (isExistMoreData) {

			mListView.setExistMoreData(true);
			mListView.loadMoreDataComplete();
		} else {
			mListView.noMoreDataToBeLoaded();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The fields read below must be set before initHeader, which checks isStudent and
		// isParent, and initHeader must run before init, which uses headerRivPlus that initHeader
		// assigns.
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.homework_list_layout);
		appContext = (AppContext) this.getApplication();
		res = appContext.getResources();
		isStudent = appContext.getHost().isStudent();
		isParent = appContext.getHost().isParent();
		isTeacher = appContext.getHost().isTeacher();
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		submitCountStr = res.getString(R.string.hw_tv_submit_count);
		submitReleaseStr = res.getString(R.string.hw_tv_release_count);
		attachStr = res.getString(R.string.hw_tv_item_attach_str);
		dialogLoading = new LoadingDialog(this);
		dialogLoading.setCanceledOnTouchOutside(false);
		adapter = new NoSubmitAdapter();
		mListView.setAdapter(adapter);
		mListView.showHeaderView();
		mListView.removeFooterView();
		mListView.startLoadingAnimation();
		mListView.setOnTaskDoingListener(this);
		mListView.setOnItemClickListener(new mOnItemClickListener());
		initHeader(savedInstanceState);
		init();
		requestHomeWorks();
	}

	/**
	 * Role setup: only students get the two tabs, only teachers see the add button, and every role
	 * starts on NO_STAR.
	 */
	void init()
	{
		if (isStudent) {
			headerRivPlus.setVisibility(View.GONE);
			rgSift.setVisibility(View.VISIBLE);
			rgSift.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Switching tabs changes flag first, so any load still running for the old tab
					// fails its check and is discarded, then reloads page 1 for the new tab.
					switch (checkedId) {
					case R.id.rb_left:
						flag = NO_STAR;
						mListView.smoothScrollToPosition(0);
						mListView.showHeaderView();
						mListView.startLoadingAnimation();// 刷新
						requestHomeWorks();
						updateEmptyStatus(false);
						break;
					case R.id.rb_right:
						flag = STUDENT_STAR;
						mListView.smoothScrollToPosition(0);
						mListView.showHeaderView();
						mListView.startLoadingAnimation();// 刷新
						requestHomeWorks();
						updateEmptyStatus(false);
						break;
					}
				}
			});
			flag = NO_STAR;
		} else if (isParent) {
			rgSift.setVisibility(View.GONE);
			headerRivPlus.setVisibility(View.GONE);
			flag = NO_STAR;
		} else {
			rgSift.setVisibility(View.GONE); // 老师类型
			headerRivPlus.setVisibility(View.VISIBLE);
			flag = NO_STAR; // 首次进入作业列表
		}
	}

	/**
	 * Wires the shared header: back closes the screen, plus opens the add flow, and the sort text
	 * (visible to students and parents only) opens the filter screen.
	 */
	void initHeader(Bundle savedInstanceState)
	{
		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.hw_homework_title);
		headerBack = headerView.getRivBack();
		headerRivPlus = headerView.getRivPlus();
		headerSift = headerView.getOperateTextView();
		headerSift.setText(R.string.tv_sort);
		if (isStudent || isParent) {
			headerSift.setVisibility(View.VISIBLE);
		} else {
			headerSift.setVisibility(View.INVISIBLE);
		}
		headerBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		headerRivPlus.setOnClickListener(new mAddHWOnClickListener());
		headerSift.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				gotoHomeWorkSift();
			}
		});
	}

	/**
	 * Resets paging for a fresh first page; isExistMoreData stays false until the task sees a full
	 * page, so load-more is not offered while the reload is pending.
	 */
	private void requestHomeWorks()
	{
		isExistMoreData = false;
		currentPage = 1;
		appContext.getExecutor().execute(new RequestTask(flag));
	}

	private Runnable requestMoreHomeWorksTask = new Runnable() {

		@Override
		public void run()
		{
			try {
				// Runs on the executor thread and loads the tab recorded when requestMoreHomeWorks
				// was called; the result is dropped if the tab changed meanwhile.
				int type = moreType;
				ArrayList<HomeWorkDTO> tempDatas = homeWorkService.loadHomeWorks(appContext.getHost().getId(), teacherId, type, currentPage, limit, appContext);
				if (type != flag) {
					return;
				}
				// A full page sets isExistMoreData; for example 15 items gives 15 > 14, so more
				// may exist, while 14 items ends paging.
				if (null != tempDatas && tempDatas.size() > 0) {
					if (tempDatas.size() > (limit - 1)) {
						isExistMoreData = true;
					} else {
						isExistMoreData = false;
					}
					Message msg = new Message();
					msg.what = REQUEST_MORE_SUSSECC;
					msg.obj = tempDatas;
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(REQUEST_NO_MORE);
				}
			} catch (TweetException e) {
				e.printStackTrace();
				if (moreType == flag) {
					currentPage -= 1;
					isExistMoreData = true;
				}
				mHandler.sendEmptyMessage(NETWORK_ERROR);
			} catch (HttpException e) {
				e.printStackTrace();
				if (moreType == flag) {
					currentPage -= 1;
					isExistMoreData = true;
				}
				mHandler.sendEmptyMessage(NETWORK_ERROR);
			}
		}
	};

	/**
	 * Records the tab and advances the page before handing off, so the task loads the next page of
	 * the tab that was visible when scrolling reached the end.
	 */
	private void requestMoreHomeWorks() {
		// currentPage is reset to 1 whenever the first page is reloaded.
		moreType = flag;
		currentPage += 1;
		isExistMoreData = false;
		appContext.getExecutor().execute(requestMoreHomeWorksTask);
	}

	/**
	 * Sends the star change in the background; the local item and icon have already been updated
	 * by the caller.
	 */
	private void requestMarkStar(String hwId, int flag)
	{
		appContext.getExecutor().execute(new requestMarkStar(hwId, flag));
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The old add screen sets this flag on success (the current one, HomeWorkAddActivity,
		// sends the HAS_NEW broadcast instead); the list reloads from the first page and the
		// left tab is reselected. The flag is cleared on every resume so each success triggers
		// only one reload.
		if (appContext.isAddHWSuccess()) {
			currentPage = 1;
			rbLeft.setChecked(true);
			mListView.smoothScrollToPosition(0);
			mListView.showHeaderView();
			mListView.startLoadingAnimation();// 刷新
			requestHomeWorks();
		}
		appContext.setAddHWSuccess(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only handled when the child returned an Intent; resultCode picks the action.
		if (data != null) {
			Bundle bundle = data.getExtras();
			switch (resultCode) {
			case RESULT_HW_CONTENT_VIEW:
				// Copies the star chosen in the detail screen back into the row, guarded in case
				// the list was reloaded or shortened while the detail screen was open.
				int star = bundle.getInt("Star");
				if (notifyPosition < datas.size() && datas.get(notifyPosition).getId().equals(selectId)) {
					datas.get(notifyPosition).setStar(star);
					adapter.notifyDataSetChanged();
				}
				break;
			case RESULT_HW_HAD_DELETE:
				// The item was deleted in the detail screen, so the whole list reloads from page
				// 1.
				mListView.smoothScrollToPosition(0);
				mListView.showHeaderView();
				mListView.startLoadingAnimation();
				requestHomeWorks();
				break;
			case RESULT_HW_SIFT_VIEW:
				if (null != bundle) {
					// An empty or missing selection clears the filter by setting teacherId to
					// null; the loading dialog stays up until MyHandler hides it on success or
					// error.
					teachers.clear();
					ArrayList<HWTeacherSiftDTO> tempTeachers = bundle.getParcelableArrayList("HWTeachers");
					if (tempTeachers != null && tempTeachers.size() > 0) {
						teachers.addAll(tempTeachers);
						teacherId = listToString(teachers);
					} else {
						teacherId = null;
					}

					showLoadingDialog();
					requestHomeWorks();
					showSiftView();
				}
				break;
			}
		}
	}

	/**
	 * Rebuilds one chip per selected teacher, or hides the strip when none is selected; tapping
	 * the strip reopens the filter screen.
	 */
	private void showSiftView() {
		if (teachers == null || teachers.size() <= 0) {
			sift_scroll.setVisibility(View.GONE);
			return;
		}
		sift_layout.removeAllViews();
		sift_scroll.setVisibility(View.VISIBLE);
		for (HWTeacherSiftDTO ts : teachers) {
			TextView tvTeacher = new TextView(appContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(10, 10, 10, 10);
			tvTeacher.setPadding(8, 8, 8, 8);
			tvTeacher.setBackgroundResource(R.drawable.tv_sift_bg);
			tvTeacher.setText(ts.getName() + "");
			tvTeacher.setTextColor(Color.BLACK);
			tvTeacher.setLayoutParams(params);
			sift_layout.addView(tvTeacher);
		}
		sift_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoHomeWorkSift();
			}
		});
	}

	/**
	 * Joins uids with commas and then drops the final comma: uids a and b build "a,b," and return
	 * "a,b". Returns null for a null or empty list.
	 */
	private String listToString(ArrayList<HWTeacherSiftDTO> list)
	{
		if (null == list || (null != list && list.size() == 0)) {
			return null;
		}

		String noticeStr = "";
		int listSize = list.size();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < listSize; i++) {
			sb.append(list.get(i).getUid() + ",");
		}

		noticeStr = sb.toString();
		noticeStr = noticeStr.substring(0, sb.length() - 1);
		return noticeStr;
	}

	private void showLoadingDialog() {
		if (dialogLoading != null) {
			dialogLoading.show();
		}
	}

	private void hideLoadingDialog() {
		if (dialogLoading != null) {
			dialogLoading.hide();
		}
	}

	/**
	 * Passes the current selection under "TempTeachers" only when one exists; the answer comes
	 * back in onActivityResult as RESULT_HW_SIFT_VIEW.
	 */
	private void gotoHomeWorkSift() {
		Intent intent = new Intent();
		intent.setClass(appContext, HomeWorkSiftActivity.class);
		if (teachers != null && teachers.size() > 0) {
			Bundle b = new Bundle();
			b.putParcelableArrayList("TempTeachers", teachers);
			intent.putExtras(b);
		}
		startActivityForResult(intent, 0);
	}

	@Override
	public String getBeanLocation()
	{
		return "beans.xml";
	}

	@Override
	public Class<?> getViewClass()
	{
		return getClass();
	}

	/**
	 * Callbacks from the RefreshListView registered in onCreate: a refresh always restarts at page
	 * 1, and load-more fetches the next page.
	 */
	@Override
	public void refreshingData(RefreshListView view)
	{
		requestHomeWorks();
	}

	@Override
	public void loadMoreData(RefreshListView view)
	{
		requestMoreHomeWorks();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Drops queued results so nothing is delivered to the list after the activity is gone.
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Runs on the thread that built it, the main thread here, so list and view updates happen
	 * there; the activity is held weakly, and messages that arrive after it has been collected are
	 * ignored.
	 */
	static class MyHandler extends Handler
	{
		WeakReference<HomeWorkActivity> reference;

		public MyHandler(HomeWorkActivity activity)
		{
			reference = new WeakReference<HomeWorkActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			HomeWorkActivity activity = reference.get();
			if (null != activity) {
				switch (msg.what) {
				case REQUEST_SUSSECC:
					// A first-page result replaces the list instead of appending to it.
					activity.datas.clear();
					activity.datas.addAll((ArrayList<HomeWorkDTO>) msg.obj);
					activity.requestComplete();
					activity.requestMoreComplete();
					activity.hideLoadingDialog();
					activity.updateEmptyStatus(false);
					break;
				case REQUEST_MORE_SUSSECC:
					activity.datas.addAll((ArrayList<HomeWorkDTO>) msg.obj);
					activity.adapter.notifyDataSetChanged();
					activity.requestMoreComplete();
					break;
				// The more task returned nothing; isExistMoreData is still false from
				// requestMoreHomeWorks, so the footer shows that loading has ended.
				case REQUEST_NO_MORE:
					activity.requestComplete();
					activity.requestMoreComplete();
					FoxToast.showToast(activity.appContext, activity.res.getString(R.string.no_data_msg), Toast.LENGTH_SHORT);
					break;
				case REQUEST_ERROR:
					// An empty first page is treated like a failure: the list is cleared and the
					// placeholder is shown.
					activity.datas.clear();
					activity.requestComplete();
					activity.requestMoreComplete();
					activity.hideLoadingDialog();
					activity.updateEmptyStatus(true);
					FoxToast.showToast(activity.appContext, activity.res.getString(R.string.no_data_msg), Toast.LENGTH_SHORT);
					break;
				case NETWORK_ERROR:
					// A network failure keeps rows that are already loaded, and the placeholder
					// appears only when there are none.
					activity.requestComplete();
					activity.requestMoreComplete();
					activity.hideLoadingDialog();
					if (activity.datas.size() == 0) {
						activity.updateEmptyStatus(true);
					}
					FoxToast.showWarning(activity.appContext, activity.res.getString(R.string.ex_network_error), Toast.LENGTH_SHORT);
					break;
				}
			}
		}
	}

	class NoSubmitAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return datas.size();
		}

		@Override
		public Object getItem(int position)
		{
			return datas.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Reuses recycled rows through ViewHolder, then sets every role-dependent view on each
		 * bind so a recycled row never keeps another role's visibility.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_hw_layout, null);
				holder = new ViewHolder();
				holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				holder.tv_author = (TextView) convertView.findViewById(R.id.tv_author);
				holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
				holder.img_star = (ImageView) convertView.findViewById(R.id.img_star);
				holder.img_dot = (ImageView) convertView.findViewById(R.id.img_dot);
				holder.img_right_arrow = (ImageView) convertView.findViewById(R.id.img_right_arrow);
				holder.img_statistics = (ImageView) convertView.findViewById(R.id.statistics_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HomeWorkDTO hwBean = datas.get(position);
			// Content-less homework shows the attachment label instead.
			if (StringUtils.isEmpty(hwBean.getContent())) {
				holder.tv_content.setText(attachStr);
			} else {
				holder.tv_content.setText(hwBean.getContent());
			}
			String dateStr = DateUtils.getDateToStr(hwBean.getDateline());
			holder.tv_date.setText(dateStr);

			// 0 means unread
			if (hwBean.getReaded() == 0) {
				holder.img_dot.setVisibility(View.VISIBLE);
			} else {
				holder.img_dot.setVisibility(View.INVISIBLE);
			}
			if (isStudent) {
				holder.img_statistics.setVisibility(View.GONE);
				holder.tv_author.setVisibility(View.VISIBLE);
				holder.img_star.setVisibility(View.VISIBLE);
				holder.tv_count.setVisibility(View.GONE);
				holder.img_right_arrow.setVisibility(View.GONE);
				holder.tv_author.setText(hwBean.getName());
				holder.tv_author.setTextColor(Color.GRAY);
				holder.tv_date.setTextColor(Color.GRAY);
				if (hwBean.getStar() == 0) {
					holder.img_star.setBackgroundResource(R.drawable.hw_star_default);
				} else {
					holder.img_star.setBackgroundResource(R.drawable.hw_star_selected);
				}
				// The row index is stored on the star so mStarOnClickListener can find the item; a
				// new listener is set on each bind.
				holder.img_star.setTag(position);
				holder.img_star.setOnClickListener(new mStarOnClickListener());
			} else if (isParent) {
				holder.img_statistics.setVisibility(View.GONE);
				holder.tv_author.setVisibility(View.VISIBLE);
				holder.tv_author.setText(hwBean.getName());
				holder.img_star.setVisibility(View.GONE);
				holder.tv_count.setVisibility(View.GONE);
				holder.img_right_arrow.setVisibility(View.VISIBLE);
			} else // teacher
			{
				// Teachers never see the unread dot, whatever the item's read state, and see
				// submitted and total student counts instead, for example "12/30".
				holder.img_dot.setVisibility(View.GONE);
				holder.img_statistics.setVisibility(View.VISIBLE);
				holder.tv_author.setVisibility(View.GONE);
				holder.img_star.setVisibility(View.GONE);
				holder.img_right_arrow.setVisibility(View.GONE);
				int submitCount = hwBean.getSubmitCount();
				String studentCount = hwBean.getStdCount();
				holder.tv_count.setVisibility(View.VISIBLE);
				holder.tv_count.setText(submitCount + "/" + studentCount);
			}
			return convertView;
		}
	}

	/**
	 * Fire-and-forget: errors are only printed, and the star already changed locally is not
	 * reverted.
	 */
	private class requestMarkStar implements Runnable
	{

		private String hwId;
		private int starFlag;

		private requestMarkStar(String hwId, int starFlag)
		{
			this.hwId = hwId;
			this.starFlag = starFlag;
		}

		@Override
		public void run()
		{
			try {
				homeWorkService.markStar(appContext.getHost().getId(), hwId, starFlag, appContext);
			} catch (TweetException e) {
				e.printStackTrace();
			} catch (HttpException e) {
				e.printStackTrace();
			}
		}
	}

	private class RequestTask implements Runnable
	{
		/**
		 * Captures flag when the task is created; check compares it with the live flag.
		 */
		int type = flag;

		private RequestTask(int type)
		{
		}

		private boolean check()
		{
			return type == flag;
		}

		@Override
		public void run()
		{
			try {
				// Checked before the request and again after it, so a tab switch during the
				// network call discards the result without posting anything.
				if (check()) {
					// Always requests page 1; requestHomeWorks has already set currentPage to
					// match.
					ArrayList<HomeWorkDTO> tempDatas = homeWorkService.loadHomeWorks(appContext.getHost().getId(), teacherId, type, 1, limit, appContext);
					if (check()) {
						if (null != tempDatas && tempDatas.size() > 0) {
							if (tempDatas.size() > (limit - 1)) {
								isExistMoreData = true;
							} else {
								isExistMoreData = false;
							}
							Message msg = new Message();
							msg.what = REQUEST_SUSSECC;
							msg.obj = tempDatas;
							mHandler.sendMessage(msg);
						} else {
							mHandler.sendEmptyMessage(REQUEST_ERROR);
						}
					}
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

	class mOnItemClickListener implements AdapterView.OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// home work detail
			int mPosition = position - mListView.getHeaderViewsCount();
			if (mPosition >= 0 && mPosition < datas.size()) {
				HomeWorkDTO item = datas.get(mPosition);
				// Marks the item read locally so its dot disappears at once.
				item.setReaded(1);
				adapter.notifyDataSetChanged();
				Intent intent = new Intent();
				intent.setClass(appContext, HomeWorkContentActivity.class);
				Bundle b = new Bundle();
				selectId = item.getId();
				b.putString("HomeWorkId", selectId);
				b.putInt("Star", item.getStar());
				b.putString("StdCount", item.getStdCount());
				b.putInt("submitCount", item.getSubmitCount());
				b.putInt("SubmitFlag", flag);
				{
					if (isTeacher) {
						b.putBoolean("isAuthor", true);
					}

					intent.putExtras(b);
					// Remembered with selectId so the star returned as RESULT_HW_CONTENT_VIEW is
					// written to the right row.
					notifyPosition = mPosition;
					startActivityForResult(intent, 0);
				}
			}
		}
	}

	/**
	 * Toggles the item's star locally and sends 1 or 0 to the server. When unstarring in the
	 * starred tab the row is removed at once, because it no longer belongs in that list.
	 */
	class mStarOnClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			int position = (Integer) v.getTag();
			HomeWorkDTO hw = datas.get(position);
			if (hw.getStar() == NO_STAR) {
				((ImageView) v).setBackgroundResource(R.drawable.hw_star_selected);
				hw.setStar(STAR);
				requestMarkStar(hw.getId(), 1);
			} else {
				((ImageView) v).setBackgroundResource(R.drawable.hw_star_default);
				hw.setStar(NO_STAR);
				requestMarkStar(hw.getId(), 0);
				if (STUDENT_STAR == flag) {
					datas.remove(hw);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	class mAddHWOnClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			// Opens the add screen only when OperAuthorVerify passes; otherwise shows the
			// join-class dialog.
			if (appContext.OperAuthorVerify()) {
				Intent i = new Intent(appContext, HomeWorkAddActivity.class);
				startActivity(i);
			} else {
				UIhelper.showJoinClassDialog(HomeWorkActivity.this, null);
			}
		}
	}

	/**
	 * Caches a row's child views on its tag so findViewById runs only when a row is first
	 * inflated.
	 */
	static class ViewHolder
	{
		private TextView tv_content;
		private TextView tv_date;
		private TextView tv_author;
		private TextView tv_count;
		private ImageView img_star;
		private ImageView img_dot;
		private ImageView img_right_arrow;
		private ImageView img_statistics;
	}
}
