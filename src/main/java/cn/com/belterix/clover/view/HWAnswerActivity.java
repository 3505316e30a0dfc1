/*
 * Shows a list of attachments for one homework submission and opens a tapped attachment, either in
 * a file viewer or as audio played inside a dialog. The list comes from the intent extras when
 * they carry it. Otherwise it is loaded page by page from HomeWorkService on the app executor, and
 * the results are posted back to the UI thread through MyHandler. A tap downloads the file through
 * the shared MediaDownloadManager, and its callback returns to the UI thread to open or play the
 * result. The mInterrupt flag is shared by the download callbacks, the dialogs and onPause, so an
 * open the user has abandoned is skipped when its download finishes.
 */
package cn.com.belterix.clover.view;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.manager.MediaDownloadManager;
import cn.com.belterix.clover.manager.MediaDownloadManager.OnMediaDownloadListener;
import cn.com.belterix.homework.bean.HWStudentWorksDTO;
import cn.com.belterix.homework.bean.HWTeacherSiftDTO;
import cn.com.belterix.homework.bean.HomeWorkAttachDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.HtmlImageUtils;
import cn.com.belterix.clover.utils.ImageTagHandler;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.LoadingDialog;
import cn.com.belterix.clover.widget.RefreshListView;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.exception.TweetException;
import cn.com.belterix.homework.api.HomeWorkService;
import cn.com.belterix.homework.ui.HomeWorkSiftActivity;

import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.media.FoxMedia;
import com.tools.FileUtils;
import com.tools.HttpUtils;
import com.tools.PhoneUtils;
import com.utils.BitmapManager;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.DateUtils;
import com.widget.RotateImageView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * RefreshListView calls back into refreshingData when the list is pulled down and into
 * loadMoreData when it reaches the footer.
 */
public class HWAnswerActivity extends FoxIocActivity implements
		RefreshListView.OnTaskDoingListener {
	/**
	 * These "what" codes are posted by the two loader runnables; MyHandler switches on them on the
	 * UI thread.
	 */
	private static final int REQUEST_SUSSECC = 1000;
	private static final int REQUEST_MORE_SUSSECC = 1001;
	private static final int REQUEST_ERROR = 1002;
	private static final int NETWORK_ERROR = 1003;
	private static final int LOAD_DATAS_SUSSECC = 1004;
	/**
	 * Page size for each service call. A page that comes back holding this many rows is taken to
	 * mean another page may exist.
	 */
	private static final int limit = 15;
	/**
	 * Lock shared by both loader runnables, so a refresh and a load-more never call
	 * loadStudentWorks at the same time. It is a fresh instance, so no outside code can hold it.
	 */
	private String obj = new String();
	@Inject
	private HomeWorkService homeWorkService;
	/**
	 * Backing list for the adapter. It is changed only on the UI thread, by MyHandler and
	 * onCreate.
	 */
	private ArrayList<HWStudentWorksDTO> datas = new ArrayList<HWStudentWorksDTO>();
	private ArrayList<HomeWorkAttachDTO> voiceDatas = new ArrayList<HomeWorkAttachDTO>();
	private StudentWorksAdapter adapter;
	private LayoutInflater inflater;
	private View headerLayoutInfo;
	@ViewInject(id = R.id.listView)
	private RefreshListView mListView;
	private AppContext appContext;
	private BitmapManager bitmapManager;
	private String homeWorkId;
	/**
	 * One-based page number. A refresh resets it to 1, and load-more increments it before the task
	 * reads it on the executor thread.
	 */
	private int currentPage = 1;
	private Resources res;
	private MediaDownloadManager mediaDownloadManager;
	private FoxMedia currFile;
	private FoxMedia currVoiceFile;
	private LoadingDialog dialogLoading;
	/**
	 * Set true when the user starts opening an attachment. Cancelling the loading dialog, onPause
	 * and dismissing the audio dialog set it false, and the download callbacks check it before
	 * opening or playing anything.
	 */
	private boolean mInterrupt;
	/**
	 * Written by the loader runnables on the executor thread and read by requestMoreComplete once
	 * the result message reaches the UI thread.
	 */
	private boolean isExistMoreData = true;
	/**
	 * Local URI of the audio file last handed over by the download callbacks; playAudio plays
	 * whatever this holds.
	 */
	private String attachmentPath;
	private MediaPlayer mediaPlayer;
	private Dialog audioDialog;

	// 语音播放
	@ViewInject(id = R.id.view_tweet_publish_voice_icon)
	private ImageView ivVoiceIcon;
	private AnimationDrawable animVoiceIcon;

	// Header
	private HeaderView headerView;
	private RotateImageView headerBack;
	private TextView headerSift;
	private ArrayList<HWTeacherSiftDTO> teachers;

	private String uid;
	private String name;
	private long dateline;
	private String count;
	private String content;
	private TextView homework_content;
	private ImageTagHandler imageHandler;
	private RelativeLayout voiceView;

	@Inject
	public HttpUtils httpUtils;

	private MyHandler mHandler = new MyHandler(this);
	/**
	 * False when the list arrived in the intent, so a pull-down only closes the header instead of
	 * reloading from the service.
	 */
	private boolean isHeaderView = true;

	/**
	 * Keeps only a weak reference, so messages waiting in the queue do not keep the activity
	 * reachable on their own.
	 */
	static class MyHandler extends Handler {
		WeakReference<HWAnswerActivity> reference;

		public MyHandler(HWAnswerActivity activity) {
			reference = new WeakReference<HWAnswerActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			HWAnswerActivity activity = reference.get();
			switch (msg.what) {
			case -1001:
				activity.hideLoadingDialog();
				break;
			case -1000:
				activity.showLoadingDialog();
				break;
			// A refresh replaces the whole list. The two completion calls then close the pull
			// header and set the footer state from isExistMoreData.
			case REQUEST_SUSSECC:
				// 请求成功
				activity.datas.clear();
				activity.datas.addAll((ArrayList<HWStudentWorksDTO>) msg.obj);
				activity.requestComplete();
				activity.requestMoreComplete();
				break;
			case LOAD_DATAS_SUSSECC:
				activity.datas.clear();
				activity.datas.addAll((ArrayList<HWStudentWorksDTO>) msg.obj);
				break;
			// A load-more appends, so a second page of 15 rows takes datas from 15 to 30 entries.
			case REQUEST_MORE_SUSSECC:
				// 请求更多成功
				activity.datas.addAll((ArrayList<HWStudentWorksDTO>) msg.obj);
				activity.adapter.notifyDataSetChanged();
				activity.requestMoreComplete();
				break;
			// The service returned null rather than throwing, so the user sees a no-data toast and
			// both list indicators are reset.
			case REQUEST_ERROR:
				// 请求错误
				FoxToast.showToast(activity.appContext,
						activity.res.getString(R.string.no_data_msg),
						Toast.LENGTH_SHORT);
				activity.requestComplete();
				activity.requestMoreComplete();
				break;
			case NETWORK_ERROR:
				// 网络错误
				FoxToast.showWarning(
						activity.appContext,
						activity.res.getString(R.string.ex_network_error),
						Toast.LENGTH_SHORT);
				activity.requestComplete();
				activity.requestMoreComplete();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Ends the pull-to-refresh animation and redraws the rows from datas.
	 */
	private void requestComplete() {
		mListView.refreshingDataComplete();
		adapter.notifyDataSetChanged();
	}

	/**
	 * When more data is expected, the footer is re-enabled for the next load; otherwise it
	 * switches to its no-more-data state.
	 */
	private void requestMoreComplete() {
		if (isExistMoreData) {
			mListView.setExistMoreData(true);
			mListView.loadMoreDataComplete();
		} else {
			mListView.noMoreDataToBeLoaded();
		}
	}

	/**
	 * Steps run in this order: views and dialogs, then intent extras, then the header block, then
	 * the adapter, then list mode and the click listener, and last the data, which comes either
	 * from the intent or from a network request.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homework_student_work_list_layout);
		headerLayoutInfo = this.findViewById(R.id.header_layout_info);
		appContext = (AppContext) this.getApplication();
		res = appContext.getResources();
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bitmapManager = appContext.getBitmapManager();
		mediaDownloadManager = MediaDownloadManager.getInstance();

		dialogLoading = new LoadingDialog(this);
		dialogLoading.setCanceledOnTouchOutside(false);
		// Backing out of the loading dialog clears mInterrupt, so a download still running will
		// not open its file when it completes.
		dialogLoading.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mInterrupt = false;
			}
		});

		Bundle b = getIntent().getExtras();
		ArrayList<HomeWorkAttachDTO> studentWorks = null;
		if (b != null) {
			homeWorkId = b.getString("HomeWorkId");
			studentWorks = b.getParcelableArrayList("StudentWorks");

			uid = b.getString("StudentUid");
			name = b.getString("StudentName");
			dateline = b.getLong("StudentDateline");
			count = b.getString("StudentCount");
			content = b.getString("content");
		}

		// The header block with avatar, name, date and count is filled only when a student uid was
		// passed; otherwise it is hidden.
		if (this.uid != null) {
			creatHeaderInfo();
		} else {
			headerLayoutInfo.setVisibility(View.GONE);
		}

		adapter = new StudentWorksAdapter();
		mListView.setAdapter(adapter);

		// When attachments come in the intent, the pull-to-refresh header is hidden. When they do
		// not, it is shown and animated while the first load runs.
		if (studentWorks != null) {
			isHeaderView = false;
			mListView.hideHeaderView();
		} else {

			isHeaderView = true;
			mListView.showHeaderView();
			mListView.startLoadingAnimation();
		}

		mListView.removeFooterView();
		mListView.setOnTaskDoingListener(this);
		mListView.setOnItemClickListener(new mOnItemClickListener());

		// 初始化header
		initHeader(savedInstanceState);

		// Local data is used when the intent list is non-empty or content is set. For example, an
		// intent carrying three attachments gives three rows through toHWStudentWorks and no
		// service call. With neither, the first page is requested.
		if (!CollectionUtils.isEmpty(studentWorks)
				|| StringUtils.isNotEmpty(content)) {

			datas.clear();
			if (studentWorks != null) {
				for (HomeWorkAttachDTO homeWorkAttachDTO : studentWorks) {
					datas.add(homeWorkAttachDTO.toHWStudentWorks());
				}
			}
			adapter.notifyDataSetChanged();
		} else {
			requestStudentWorks();
		}
	}

	/**
	 * Builds the title bar. Back finishes the activity, and the sort button starts
	 * HomeWorkSiftActivity for a result but is left invisible.
	 */
	void initHeader(Bundle savedInstanceState) {
		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.hw_homework_stu_content_title);
		headerBack = headerView.getRivBack();

		headerSift = headerView.getOperateTextView();
		headerSift.setVisibility(View.INVISIBLE);
		headerSift.setText(R.string.tv_sort);

		headerBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		headerSift.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(appContext, HomeWorkSiftActivity.class);
				// The teacher list is attached only when it holds at least one entry; otherwise
				// the sift screen is started with no extras.
				if (teachers != null && teachers.size() > 0) {
					Bundle b = new Bundle();
					b.putParcelableArrayList("TempTeachers", teachers);
					intent.putExtras(b);
				}

				startActivityForResult(intent, 0);
			}
		});
	}

	/**
	 * Fills the header block from the extras. The avatar URL is built from the current host and
	 * uid, the count is formatted into a string resource, and dateline is shown as a date string.
	 */
	private void creatHeaderInfo() {
		String attachCountStr = res.getString(R.string.hw_tv_attach_count);

		ImageView img_photo = (ImageView) headerLayoutInfo
				.findViewById(R.id.img_photo);
		ImageView item_conversation_arrow = (ImageView) headerLayoutInfo
				.findViewById(R.id.item_conversation_arrow);
		item_conversation_arrow.setVisibility(View.GONE);

		TextView tv_date = (TextView) headerLayoutInfo
				.findViewById(R.id.tv_date);
		TextView tv_name = (TextView) headerLayoutInfo
				.findViewById(R.id.tv_name);
		TextView tv_attach_count = (TextView) headerLayoutInfo
				.findViewById(R.id.tv_attach_count);

		String headerPath = Constants.buildAvatarUrl(httpUtils.getHost(), uid);
		bitmapManager.displayAvatarImage(headerPath, img_photo);

		tv_name.setText(name);
		tv_attach_count.setText(String.format(attachCountStr, count));

		String dateStr = DateUtils.getDateToStr(dateline);
		tv_date.setText(dateStr);

		homework_content = (TextView) this
				.findViewById(R.id.homework_content);
		// Non-blank content is rendered as HTML with images through HtmlImageUtils. Blank or null
		// content hides the view.
		if (StringUtils.isNotBlank(content)) {
			homework_content.setVisibility(View.VISIBLE);
			buildImageGetter(homework_content, content);
		} else {
			homework_content.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads datas directly. Item ids are positions, so an id changes whenever the list is
	 * replaced.
	 */
	class StudentWorksAdapter extends BaseAdapter {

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
			// Standard holder reuse: child views are looked up once per inflated row and taken
			// from the tag when a row is recycled.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_hw_work_answer_layout, null);
				holder = new ViewHolder();
				holder.img_photo = (ImageView) convertView
						.findViewById(R.id.img_photo);
				holder.tv_date = (TextView) convertView
						.findViewById(R.id.tv_date);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_attach_count = (TextView) convertView
						.findViewById(R.id.tv_attach_count);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Every row hides the date and the count and shows only an icon and a name.
			holder.tv_date.setVisibility(View.GONE);
			holder.tv_attach_count.setVisibility(View.GONE);

			// The suffix is lowercased first, so matching ignores case: "PDF" becomes "pdf" and
			// gets the ppt icon, "zip" gets the rar icon, and any suffix not listed gets the
			// unknown-file icon.
			String fileType = datas.get(position).getSuffix();
			fileType = fileType.toLowerCase();
			if ("link".equals(fileType)) {
				holder.img_photo.setBackgroundResource(R.drawable.icon_link_green);
			} else if ("doc".equals(fileType) || "docx".equals(fileType)) {
				holder.img_photo.setBackgroundResource(R.drawable.icon_file_doc);
			} else if ("ppt".equals(fileType) || "pptx".equals(fileType) || "pdf".equals(fileType)) {
				holder.img_photo.setBackgroundResource(R.drawable.icon_file_ppt);
			} else if ("xls".equals(fileType) || "xlsx".equals(fileType)) {
				holder.img_photo.setBackgroundResource(R.drawable.icon_file_xls);
			} else if ("txt".equals(fileType)) {
				holder.img_photo.setBackgroundResource(R.drawable.icon_file_txt);
			} else if ("zip".equals(fileType)) {
				holder.img_photo.setBackgroundResource(R.drawable.icon_file_rar);
			} else if ("png".equals(fileType) || "jpg".equals(fileType)
					|| "jpeg".equals(fileType) || "gif".equals(fileType)
					|| "bmp".equals(fileType)) {
				holder.img_photo
						.setBackgroundResource(R.drawable.icon_file_image);
			} else if ("amr".equals(fileType) || "mp3".equals(fileType)
					|| "wav".equals(fileType) || "wma".equals(fileType)) {
				holder.img_photo
						.setBackgroundResource(R.drawable.icon_attach_audio);
			} else {
				holder.img_photo
						.setBackgroundResource(R.drawable.file_icon_unknow);
			}

			holder.tv_name.setText(datas.get(position).getResourceName());

			return convertView;
		}
	}

	/**
	 * Caches one row's child views in the row's tag.
	 */
	static class ViewHolder {
		private ImageView img_photo;
		private TextView tv_name;
		private TextView tv_date;
		private TextView tv_attach_count;
	}

	private void formatStudentWorks(ArrayList<HomeWorkAttachDTO> hwts) {
		ArrayList<HWStudentWorksDTO> tempDatas = new ArrayList<HWStudentWorksDTO>();
		for (HomeWorkAttachDTO homeWorkAttachDTO : hwts) {
			if ("amr".equals(homeWorkAttachDTO.getSuffix())|| "mp3".equals(homeWorkAttachDTO.getSuffix())|| "wav".equals(homeWorkAttachDTO.getSuffix())|| "wma".equals(homeWorkAttachDTO.getSuffix())) {
				voiceDatas.add(homeWorkAttachDTO);
			} else {
				tempDatas.add(homeWorkAttachDTO.toHWStudentWorks());
			}
		}

		if (voiceDatas.size() > 0) {
			voiceView.setVisibility(View.VISIBLE);

			HomeWorkAttachDTO attachVoice = voiceDatas.get(0);
			currVoiceFile = attachVoice.toFoxMedia();

			TextView tvVoiceLength = (TextView) voiceView
					.findViewById(R.id.view_tweet_publish_voice_length);
			tvVoiceLength.setText(DateUtils.formatTimeLong(Long.valueOf(
					attachVoice.getDuration()).longValue(), 12));

			voiceView.setVisibility(View.VISIBLE);

			voiceView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showLoadingDialog();
					mInterrupt = true;
					currVoiceFile.setFilePath(Constants.buildFilePath());
					currVoiceFile.setUrl(Constants.buildFileUrl(
							httpUtils.getHost(), (String) currVoiceFile.obj));
					mediaDownloadManager
							.setOnMediaDownloadListener(new OnMediaDownloadListener<FoxMedia>() {
								@Override
								public void onMediaDownloaded(FoxMedia foxMedia) {
									attachmentPath = foxMedia.getUri();
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (mInterrupt) {
												playAudio();
											}
										}
									});
								}

								@Override
								public void onMediaAlreadyExist(
										FoxMedia foxMedia) {
									attachmentPath = foxMedia.getUri();
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (mInterrupt) {
												playAudio();
											}
										}
									});
								}
							});
					mediaDownloadManager.download(currVoiceFile);
				}
			});
		} else {
			voiceView.setVisibility(View.GONE);
		}

		Message msg = new Message();
		msg.what = LOAD_DATAS_SUSSECC;
		msg.obj = tempDatas;
		mHandler.sendMessage(msg);
	}

	/**
	 * Always asks for page 1 and runs on the app executor. It reports back only through messages,
	 * because the list and adapter must be touched on the UI thread.
	 */
	private Runnable requestStudentWorksTask = new Runnable() {

		@Override
		public void run() {
			synchronized (obj) {
				try {
					ArrayList<HWStudentWorksDTO> tempDatas = homeWorkService
							.loadStudentWorks(
									appContext.getHost().getId(), homeWorkId,
									1, limit, appContext);
					if (tempDatas != null) {
						// size > limit - 1 means at least 15 rows. So 15 rows sets isExistMoreData
						// to true and 14 rows sets it to false.
						if (tempDatas.size() > limit - 1) {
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

	/**
	 * The flag is cleared before the task starts. If the request then fails, requestMoreComplete
	 * sees false and puts the footer in its no-more-data state.
	 */
	private void requestStudentWorks() {
		isExistMoreData = false;
		currentPage = 1;
		this.appContext.getExecutor().execute(requestStudentWorksTask);
	}

	/**
	 * Reads currentPage when it runs, so it relies on requestMoreStudentWorks having already
	 * advanced it.
	 */
	private Runnable RequestMoreStudentWorks = new Runnable() {

		@Override
		public void run() {
			synchronized (obj) {
				try {
					ArrayList<HWStudentWorksDTO> tempDatas = homeWorkService
							.loadStudentWorks(
									appContext.getHost().getId(), homeWorkId,
									currentPage, limit, appContext);
					if (tempDatas != null) {
						if (tempDatas.size() > limit - 1) {
							isExistMoreData = true;
						} else {
							isExistMoreData = false;
						}
						Message msg = new Message();
						msg.what = REQUEST_MORE_SUSSECC;
						msg.obj = tempDatas;
						mHandler.sendMessage(msg);
					} else {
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

	/**
	 * Advances the page before the task is queued. After the first load, page 1 becomes 2, and the
	 * task asks for rows 16 to 30.
	 */
	private void requestMoreStudentWorks() {
		currentPage++;
		isExistMoreData = false;
		this.appContext.getExecutor().execute(RequestMoreStudentWorks);
	}

	/**
	 * Opens the tapped attachment. Links go straight to a web view, and other files are downloaded
	 * first and then opened.
	 */
	class mOnItemClickListener implements
			android.widget.AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			showLoadingDialog();
			mInterrupt = true;
			// Header rows count toward the position. With one header row, position 1 maps to index
			// 0. An index equal to datas.size() is the footer row, and a tap there just hides the
			// loading dialog.
			int mPosition = position - mListView.getHeaderViewsCount();
			if (mPosition != datas.size()) {
				HWStudentWorksDTO attach = datas.get(mPosition);
				// Links skip the download step. The attachment's suffix and name are passed to
				// UIhelper.goToWebView.
				if (attach.getFileType().equals("link")) {
					hideLoadingDialog();
					UIhelper.goToWebView(HWAnswerActivity.this,
							attach.getSuffix(), attach.getResourceName());
				} else {
					// The download is named after the attachment id and stored under the path from
					// Constants.buildFilePath.
					currFile = attach.toFoxMedia();
					currFile.setFileName(attach.getId());
					currFile.setFilePath(Constants.buildFilePath());

					// For wma, the file is fetched from the VFS url joined with the trans path,
					// and its suffix is relabelled mp3. The other types use the file url built
					// from the host and the media's obj.
					if ("wma".equalsIgnoreCase(attach.getSuffix())) {
						currFile.setUrl(appContext.getVfsUrl()
								+ attach.getTransPath());
						currFile.setSuffix("mp3");
					} else {
						currFile.setUrl(Constants.buildFileUrl(
								httpUtils.getHost(), (String) currFile.obj));
					}

					// The listener is set on the shared manager just before the download starts.
					// Both a fresh download and an already cached file hop back to the UI thread
					// to be opened.
					mediaDownloadManager
							.setOnMediaDownloadListener(new OnMediaDownloadListener<FoxMedia>() {
								@Override
								public void onMediaDownloaded(FoxMedia foxMedia) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											openAttachFile(foxMedia);
										}
									});
								}

								@Override
								public void onMediaAlreadyExist(
										FoxMedia foxMedia) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											openAttachFile(foxMedia);
										}
									});
								}
							});
					mediaDownloadManager.download(currFile);
				}
			} else {
				hideLoadingDialog();
			}
		}
	}

	/**
	 * The loading dialog closes first. A suffix that exactly matches amr, mp3, wav or wma plays in
	 * the audio dialog; anything else goes to FileUtils.openFile. Both paths run only while
	 * mInterrupt is still true.
	 */
	private void openAttachFile(FoxMedia foxMedia) {
		hideLoadingDialog();

		if ("amr".equals(foxMedia.getSuffix())
				|| "mp3".equals(foxMedia.getSuffix())
				|| "wav".equals(foxMedia.getSuffix())
				|| "wma".equals(foxMedia.getSuffix())) {
			// 播放音频
			attachmentPath = foxMedia.getUri();

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mInterrupt) {
						showAudioDialog();
						playAudio();
					}
				}
			});

		} else {
			try {
				if (mInterrupt) {
					FileUtils.openFile(foxMedia.getUri(), this);
				}
			} catch (FileNotFoundException e) {
				// A missing local file and the lack of an app that can open the type each get
				// their own warning toast.
				FoxToast.showWarning(appContext, R.string.ex_file_not_found,
						Toast.LENGTH_SHORT);
			} catch (ActivityNotFoundException e) {
				FoxToast.showWarning(appContext, R.string.ex_file_not_open,
						Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Works as a toggle: a call while audio is playing stops it, and any other call starts
	 * attachmentPath. The player is created once and reused until onDestroy.
	 */
	private void playAudio() {
		hideLoadingDialog();

		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							stopAudio();
							if (audioDialog != null) {
								audioDialog.dismiss();
							}
						}
					});
			mediaPlayer
					.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						// Returning false means Android treats the error as unhandled and also
						// calls the completion listener, which stops the player and dismisses the
						// dialog.
						@Override
						public boolean onError(MediaPlayer mp, int what,
								int extra) {
							if (audioDialog != null) {
								audioDialog.dismiss();
							}
							return false;
						}
					});
		}
		if (mediaPlayer.isPlaying()) {
			stopAudio();
		} else {
			try {
				// Reset puts the reused player back in its idle state, so a new source can be set
				// after an earlier track.
				mediaPlayer.reset();
				PhoneUtils.playAudio(mediaPlayer, attachmentPath);
			} catch (IllegalArgumentException e) {
				stopAudio();
				e.printStackTrace();
			} catch (SecurityException e) {
				stopAudio();
				e.printStackTrace();
			} catch (IllegalStateException e) {
				stopAudio();
				e.printStackTrace();
			} catch (IOException e) {
				FoxToast.showWarning(appContext,
						R.string.ex_audio_is_broken, Toast.LENGTH_SHORT);
				if (audioDialog != null) {
					audioDialog.dismiss();
				}
				e.printStackTrace();
			}
		}
	}

	private void stopAudio() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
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

	/**
	 * Clearing mInterrupt drops any open or playback whose download finishes while the activity is
	 * in the background.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mInterrupt = false;
		stopAudio();
	}

	/**
	 * Frees the player's native resources. The field is set to null so a later playAudio would
	 * create a new player.
	 */
	@Override
	protected void onDestroy() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	/**
	 * Reloads page 1 only in network mode. With an intent-supplied list, it just ends the refresh
	 * animation.
	 */
	@Override
	public void refreshingData(RefreshListView view) {
		if (isHeaderView) {
			requestStudentWorks();
		} else {
			mListView.refreshingDataComplete();
		}
	}

	@Override
	public void loadMoreData(RefreshListView view) {
		requestMoreStudentWorks();
	}

	private void showLoadingDialog() {
		if (dialogLoading != null) {
			dialogLoading.show();
		}
	}

	/**
	 * Uses hide instead of dismiss, so the same dialog instance can be shown again on the next
	 * tap.
	 */
	private void hideLoadingDialog() {
		if (dialogLoading != null) {
			dialogLoading.hide();
		}
	}

	/**
	 * The dialog is built once, and its listeners are attached again on every call. Any dismiss,
	 * whether from the stop button, playback completion or an error, clears mInterrupt and stops
	 * the player.
	 */
	private void showAudioDialog() {
		if (audioDialog == null) {
			audioDialog = new Dialog(this, R.style.Updatedialog);
			audioDialog.setContentView(R.layout.dialog_playing_attach_audio);
			audioDialog.setCanceledOnTouchOutside(false);
		}
		audioDialog.findViewById(R.id.btn_dialog_playing_audio_stop)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						audioDialog.dismiss();
					}
				});
		audioDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mInterrupt = false;
				stopAudio();
			}
		});
		audioDialog.show();
	}

	/**
	 * Sets the TextView's text from an HTML string, with images loaded through HtmlImageUtils.
	 */
	void buildImageGetter(TextView tv, String sources) {
		HtmlImageUtils.setHtmlText(tv, sources);
	}
}
