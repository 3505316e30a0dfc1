/*
 * Fetches the host's classes with FindClassesTask and turns each class into a ViewPager page whose
 * image is a QR code of a JSON GroupQRModel of type "classCode". loadClasses shows the loading
 * window and starts the task. classTaskListener then calls init, which rebuilds the page views,
 * adapter, page listener and arrow handlers. It then fires onPageSelected(0) so the shared header
 * text views describe the first class. currentIndex is the one page index that the arrow buttons
 * and the page listener both read and write. The join and create entries are shown according to
 * SettingManager flags and the host's role, and returning from either one reloads the list.
 */
package cn.com.belterix.classcenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.classcenter.task.FindClassesTask;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.dialog.FoxListViewDialog;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.view.BaseStackActivity;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.contact.bean.ContactItem;
import cn.com.belterix.groupcenter.bean.GroupQRModel;
import cn.com.belterix.schoolreport.ClassModel;
import cn.com.belterix.util.StringUtils;

import com.google.gson.Gson;
import com.google.zxing.CreateQRImage;
import com.google.zxing.WriterException;
import com.elrazo.multiselectalbum.Bimp;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.tools.BitmapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Shows one page per class, each with a QR code built from the class code. A long press on a QR
 * image offers to save the page to storage. The list is loaded again when a class is created or
 * joined, on a new intent, or when TYPE_RELOAD_CLASSES arrives from MsgObservable.
 */
public class ClassesCodeActivity extends BaseStackActivity implements Observer{
	
	private AppContext appContext;
	private SettingManager setting;
	@Bind(R.id.parent_layout)
	View parent_layout;
	@Bind(R.id.mViewPager)
	ViewPager mViewPager;
	@Bind(R.id.btnLeftSlide)
	ImageView btnLeftSlide;
	@Bind(R.id.btnRightSlide)
	ImageView btnRightSlide;
	@Bind(R.id.view_load_fail)
	View view_load_fail;
	private HeaderView mHeaderView;
	private LoadingWindow mLoading;
	private int mScreenWidth;
	/**
	 * Read once in onCreate. It is used as the plain page title, and it is also inserted into the
	 * pending-review title.
	 */
	private String classCodeString;
	private List<TagItem> operationsList = new ArrayList<TagItem>();
	private ListDialogAdapter dialogAdapter;
	private FoxListViewDialog dialog;
	private LayoutInflater inflater;
	/**
	 * Set by a QR image's long press and read when the save item is clicked, so a save always uses
	 * the most recently long-pressed image.
	 */
	private View saveView;
    @Bind(R.id.className)
    TextView classNameTv;
    @Bind(R.id.directorName)
    TextView directorNameTv;
    @Bind(R.id.classCode)
    TextView classCodeTv;
    @Bind(R.id.classMembers)
    TextView classMembersTv;
	@Bind(R.id.navText)
	TextView navTextTv;
    @Bind(R.id.joinClass)
    TextView joinClassTv;
    @Bind(R.id.createClass)
    TextView createClassTv;
	/**
	 * Position of the shown page. The page listener writes it on each selection and the arrow
	 * handlers step it.
	 */
	private int currentIndex;
	/**
	 * True only when the launching intent's action is "join_class". It is not recomputed in
	 * onNewIntent.
	 */
	private boolean joinClass;
	private List<ClassModel> classModes = new ArrayList<ClassModel>();
	@Bind(R.id.b_linear)
	View bLinear;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        appContext = (AppContext) getApplication();
        classCodeString = appContext.getString(R.string.class_code);
        setting = appContext.getSettingManager();
        setContentView(R.layout.class_code_layout);
        joinClass = "join_class".equals(getIntent().getAction());
        initHeader(savedInstanceState);
		// Half the screen width is used for both sides of every QR bitmap; for example, a 1080 px
		// wide screen gives a 540 x 540 bitmap.
		mScreenWidth = getScreenWidth()/2;
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadClasses();
        TagItem tagItme;
		tagItme = new TagItem(getString(R.string.view_oper_dialog_item_save));
		operationsList.add(tagItme);
		dialogAdapter = new ListDialogAdapter(operationsList, false, this, false);
		dialog = new FoxListViewDialog(this, R.string.view_oper_dialog_title, dialogAdapter);
		dialog.setOnItemClickListener(onItemClickListener);
	}

    private void loadClasses() {
        showLoadingDialog();
        FindClassesTask findClassesTask = new FindClassesTask(this);
        findClassesTask.setTaskListener(classTaskListener);
        // The host's id is the first task argument, so appContext.getHost() must be non-null
        // before any load.
        findClassesTask.execute(new String[]{appContext.getHost().getId(), "1"});
    }
	
	void initHeader(Bundle savedInstanceState){
		mHeaderView = new HeaderView(this);
		mHeaderView.onCreate(savedInstanceState);
		mHeaderView.setTitle(R.string.view_settings_class_code);
		final ContactItem host = appContext.getHost();
		// The join entry is shown when joining is allowed and the host is a teacher, or is a
		// student and isDaXingVersion() is false.
		if(setting.isCanJoinClass() && (host.isTeacher() || (host.isStudent() && !setting.isDaXingVersion()))){
            joinClassTv.setVisibility(View.VISIBLE);
			joinClassTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A student who already has a class gets a refusal toast instead of the join
					// screen.
					if (host.isStudent() && setting.isHaveClass()) {
						FoxToast.showToast(ClassesCodeActivity.this, R.string.refuse_join_class, Toast.LENGTH_SHORT);
					} else {
						Intent intent = new Intent(ClassesCodeActivity.this, JoinClassByCodeActivity.class);
						intent.setAction("join_class");
						startActivityForResult(intent, 11);
					}
				}
			});
		}
		if(setting.isCanCreateClass()) {//创建班级
			createClassTv.setVisibility(View.VISIBLE);
			// When the join entry is hidden, the create entry's compound drawables are cleared.
			if(joinClassTv.getVisibility() != View.VISIBLE) {
				createClassTv.setCompoundDrawables(null, null, null, null);
			}
			createClassTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(ClassesCodeActivity.this, ClassCreateActivity.class);
					startActivityForResult(intent, 1);
				}
			});
		}
		if (joinClass){
			// In join mode, the header's back button finishes with RESULT_OK instead of using the
			// header's default back handling.
			mHeaderView.getRivBack().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					backToPerInfo();
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Either result code 1 or RESULT_OK reloads; the request code is ignored.
		if (resultCode == 1 || resultCode == RESULT_OK){
			loadClasses();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Each new intent triggers a fresh load of the class list.
		loadClasses();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In join mode, the back key also sets RESULT_OK and finishes before the default key
		// handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && joinClass){
			backToPerInfo();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void backToPerInfo() {
		setResult(RESULT_OK, null);
		finish();
	}

	private void init(final List<ClassModel> result){
			classModes.clear();
			classModes.addAll(result);
			// An empty result shows the load-fail view and leaves the pager, its adapter and the
			// header fields as they were.
			if(result.size() > 0){
				views = new ArrayList<>();
				final int viewSize = result.size();
				Gson gson = new Gson();
				// One model is reused for every class. That is sound because its id is replaced
				// and the model is serialised to JSON within the same iteration.
				GroupQRModel model = new GroupQRModel();
				for(int i=0; i<viewSize; i++){
					ClassModel cm = result.get(i);
					View view = inflater.inflate(R.layout.item_class_code_layout, null);
					ImageView iv = (ImageView) view.findViewById(R.id.iv_code);
					TextView className = (TextView) view.findViewById(R.id.tv_class_title);
					// An empty class code marks a class awaiting review. Such a page gets the
					// pending title, no QR bitmap and no long-press save.
					boolean isApprove = TextUtils.isEmpty(cm.getClassCode());
					if(isApprove) {
						String source = getString(R.string.to_examine, classCodeString);
						className.setText(Html.fromHtml(source));
					} else {
						className.setText(classCodeString);
					}
					try {
						model.setId(result.get(i).getClassCode());
						model.setType("classCode");
						if(!isApprove) {
							iv.setImageBitmap(CreateQRImage.createQRBitmap(gson.toJson(model), mScreenWidth, mScreenWidth));
							iv.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									saveView = v;
									dialog.show(false);
									return true;
								}
							});
						}
					} catch (WriterException e) {
						e.printStackTrace();
					}
					views.add(view);
				}
				MyPagerAdapter mPagerAdapter = new MyPagerAdapter();
				mViewPager.setAdapter(mPagerAdapter);
				// With one class neither arrow is shown. Otherwise the right arrow is made visible
				// and the left arrow's state is set when onPageSelected(0) runs.
				if(1 == viewSize) {
					btnLeftSlide.setVisibility(View.GONE);
					btnRightSlide.setVisibility(View.GONE);
				} else
					btnRightSlide.setVisibility(View.VISIBLE);
				// A fresh listener is added on every reload, and the earlier one is removed. The
				// header fields are filled from this call's result list.
				if(pageChangeListener != null)
					mViewPager.removeOnPageChangeListener(pageChangeListener);
				pageChangeListener = new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						currentIndex = position;
						setOperateBtnState(viewSize, currentIndex);
						navTextTv.setText((position+1) + "/" + viewSize);
						// Reads the result list captured by this init call, so position must be
						// below viewSize.
						classNameTv.setText(getString(R.string.format_class_name,
                                result.get(position).getLevel(),
                                result.get(position).getName()));
						classMembersTv.setText(getString(R.string.format_class_member,
                                result.get(position).getMemberCount()));
						String classCode = result.get(position).getClassCode();
						// An empty class code or director name is displayed with the no_code
						// string.
						if(TextUtils.isEmpty(classCode))
							classCode = getString(R.string.no_code);
						classCodeTv.setText(getString(R.string.format_class_code, classCode));
						String director = result.get(position).getDirector();
						if(TextUtils.isEmpty(director))
							director = getString(R.string.no_code);
						directorNameTv.setText(getString(R.string.format_director_name, director));
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}
				};
				mViewPager.addOnPageChangeListener(pageChangeListener);
				btnLeftSlide.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The left arrow stops at index 0. The right arrow's handler below raises
						// currentIndex without capping it at viewSize - 1.
						if(currentIndex>0)	currentIndex--;
						setCurrentPager(result, viewSize, currentIndex);
					}
				});
				btnRightSlide.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(currentIndex<viewSize)	currentIndex++;
						setCurrentPager(result, viewSize, currentIndex);
					}
				});
                parent_layout.setVisibility(View.VISIBLE);
                view_load_fail.setVisibility(View.GONE);
			} else {
				view_load_fail.setVisibility(View.VISIBLE);
			}
	}

	private void setCurrentPager(List<ClassModel> result, int totality, int index) {
		setOperateBtnState(totality, index);
		// The result list and the index argument are not read here. The page comes from the field
		// currentIndex, which the click handlers have already moved.
		mViewPager.setCurrentItem(currentIndex);
	}

	private void setOperateBtnState(int totality, int index) {
		// For example, with 3 pages: index 0 hides left and shows right, index 1 shows both, and
		// index 2 shows left and hides right.
		if(index == 0)
			btnLeftSlide.setVisibility(View.GONE);
		else
			btnLeftSlide.setVisibility(View.VISIBLE);
		if((totality - 1) == index)
			btnRightSlide.setVisibility(View.GONE);
		else
			btnRightSlide.setVisibility(View.VISIBLE);
	}

	private int getScreenWidth(){
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;	
	}
	
	private ArrayList<View> views;
	
	private class MyPagerAdapter extends PagerAdapter{

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so plain identity is enough to match a
			// view to its key.
			return view == object;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = views.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE marks every page as changed, so the pager drops and re-creates its
			// pages when the adapter's data set changes.
			return POSITION_NONE;
		}
	}
	
	private void showLoadingDialog() {
		// Created lazily once and reused by every later load.
		if(mLoading == null) {
			mLoading = new LoadingWindow(this, getWindow().getDecorView());
		}
		mLoading.show();
	}
	
	private void hideLoadingDialog() {
		// Only reached from the task listener, after loadClasses has shown the window, so mLoading
		// is set by then.
		mLoading.dismiss();
	}
	
	private BaseTask.TaskListener<List<ClassModel>> classTaskListener = new BaseTask.TaskListener<List<ClassModel>>() {
		
		@Override
		public void onSuccess(List<ClassModel> result) {
			init(result);
			// The pager does not call onPageSelected for the first page when an adapter is set.
			// This direct call fills the header fields, the counter and the arrow states for page
			// 0, and resets currentIndex to 0.
			if(pageChangeListener != null)
				pageChangeListener.onPageSelected(0);
			hideLoadingDialog();
			// The bottom layout is made visible on both success and failure.
			bLinear.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onFailed(HttpConnectException exception) {
			hideLoadingDialog();
			bLinear.setVisibility(View.VISIBLE);
            FoxToast.showException(ClassesCodeActivity.this, exception.getCause().getMessage(), Toast.LENGTH_LONG);
		}
	};
	
	private android.support.v4.view.ViewPager.OnPageChangeListener pageChangeListener;

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The dialog's only item is "save", so the clicked position is not checked.
            saveViewToSd(saveView);
            dialog.dismiss();
        }
    };
	
	private void saveViewToSd(View v) {
		String filePath = Constants.buildSavePicturePath();
		if (StringUtils.isEmpty(filePath)) {
			FoxToast.showWarning(this, R.string.sd_card_no_mound, 1000);
		} else {
			// The current time in milliseconds names the file, so two saves in the same
			// millisecond would share a name. The name is appended to filePath with no separator
			// added.
			String fileName = System.currentTimeMillis() + ".jpg";
			v.setDrawingCacheEnabled(true);
			// The drawing cache holds the long-pressed image as it is drawn on screen, QR bitmap
			// included.
			Bitmap bitmap = v.getDrawingCache();
			boolean result = BitmapUtils.persistImageToSdCard(filePath, fileName, bitmap);
			if (result) {
				String success = getString(R.string.view_oper_result_success_tips);
				FoxToast.showToast(this, success, 1000);
				// Bimp.scanPhoto receives the full path of the file just written.
				Bimp.scanPhoto(this, filePath + fileName);
			} else {
				FoxToast.showToast(this, R.string.view_oper_result_fail_tips, 1000);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// java.util.Observable does not add an observer twice, so repeated resumes register once.
		// Removal happens only in onDestroy, so updates also arrive while the activity is paused.
		MsgObservable.getInstance().addObserver(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MsgObservable.getInstance().deleteObserver(this);
	}

	@Override
	public void update(Observable observable, Object data) {
		if(data != null) {
			Message msg = (Message) data;
			// Any non-null data is cast to Message. Message types other than TYPE_RELOAD_CLASSES
			// are ignored and not recycled here.
			switch (msg.what) {
				// class list changed
				case MsgObservable.TYPE_RELOAD_CLASSES:
					loadClasses();
					// The message is recycled right after the reload starts, so it must not be
					// read again after this call.
					msg.recycle();
					break;
			}
		}
	}
}
