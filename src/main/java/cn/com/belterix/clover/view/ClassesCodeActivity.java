/*
 * Fetches the host's classes with FindClassesTask and shows one ViewPager page per class. Each
 * page carries a QR bitmap only when the class code is non-empty. Data flows from loadClasses
 * through classTaskListener into init. init builds the pages, the adapter, a page-change listener
 * that fills the shared info labels, and the arrow buttons. currentIndex is shared by that
 * listener and both arrow handlers, so swipes and arrow taps stay in step. A long press on a QR
 * image remembers that view, and the dialog's save item writes it to storage as a JPEG.
 */
package cn.com.belterix.clover.view;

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
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.schoolreport.ClassModel;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.FindClassesTask;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.dialog.FoxListViewDialog;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.groupcenter.bean.GroupQRModel;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.daxing.clover.R;

import com.google.gson.Gson;
import com.google.zxing.CreateQRImage;
import com.google.zxing.WriterException;
import com.torrevio.annotation.ViewInject;
import com.elrazo.multiselectalbum.Bimp;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.tools.BitmapUtils;
import cn.com.belterix.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Shows one page per class returned by FindClassesTask, each with a QR image of its class code
 * when it has one; reloads on return from join/create screens, on a new intent and on
 * TYPE_RELOAD_CLASSES.
 */
public class ClassesCodeActivity extends BaseStackActivity implements Observer{
	@ViewInject(id=R.id.mViewPager)
	private ViewPager mViewPager;
	@ViewInject(id=R.id.view_load_fail)
	private View view_load_fail;
	@ViewInject(id=R.id.btnLeftSlide)
	private ImageView btnLeftSlide;
	@ViewInject(id=R.id.btnRightSlide)
	private ImageView btnRightSlide;
	@ViewInject(id=R.id.navText)
	private TextView navTextTv;
	@ViewInject(id=R.id.className)
	private TextView classNameTv;
	@ViewInject(id=R.id.classMembers)
	private TextView classMembersTv;
	@ViewInject(id=R.id.classCode)
	private TextView classCodeTv;
	@ViewInject(id=R.id.directorName)
	private TextView directorNameTv;
	@ViewInject(id=R.id.joinClass)
	private TextView joinClassTv;
	@ViewInject(id=R.id.createClass)
	private TextView createClassTv;
	/**
	 * Index of the page shown. onPageSelected and the arrow handlers write it, and it decides
	 * which arrows are visible.
	 */
	private int currentIndex;
	/**
	 * Pages built by init, one per class in result order; mPagerAdapter reads them by position.
	 */
	private ArrayList<View> views;
	/**
	 * Holds the single save entry for the operations dialog. The click handler never checks the
	 * position, so any item saves.
	 */
	private List<TagItem> operationsList = new ArrayList<TagItem>();
	private FoxListViewDialog dialog;
	private LayoutInflater inflater;
	private HeaderView mHeaderView;
	private SettingManager setting ;
	private LoadingWindow mLoading;
	/**
	 * True only when the launching intent's action is "join_class". It is read once in onCreate,
	 * so onNewIntent does not change it.
	 */
	private boolean joinClass;
	/**
	 * The QR ImageView that was long-pressed last; the dialog's click handler saves this view.
	 */
	private View saveView;
	@ViewInject(id = R.id.b_linear)
	private View bLinear;
	/**
	 * Cached label used as each page's title and as the argument of the to_examine string.
	 */
	private String classCodeString;
	@ViewInject(id = R.id.parent_layout)
	private View parent_layout;
	private List<ClassModel> classModes = new ArrayList<ClassModel>();
	/**
	 * Half the screen width in pixels, used as both QR width and height; for example, a 1080 px
	 * wide screen gives 540x540 bitmaps.
	 */
	private int mScreenWidth;
	private ListDialogAdapter dialogAdapter;
	private AppContext appContext;
	/**
	 * Replaced on every successful load. onSucess calls it by hand with 0 so the labels show the
	 * first class without waiting for a swipe.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (AppContext) this.getApplication();
		classCodeString = appContext.getString(R.string.class_code);
		setting = appContext.getSettingManager();
		setContentView(R.layout.class_code_layout);
		joinClass = "join_class".equals(getIntent().getAction());
		initHeader(savedInstanceState);
		// Halved here once, so every later QR bitmap uses the same size.
		mScreenWidth = getScreenWidth()/2;
		inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		loadClasses();
		TagItem tagItme = new TagItem(getString(R.string.view_oper_dialog_item_save));
		operationsList.add(tagItme);
		dialogAdapter = new ListDialogAdapter(operationsList, false, this,false);
		dialog = new FoxListViewDialog(this, R.string.view_oper_dialog_title, dialogAdapter);
		dialog.setOnItemClickListener(onItemClickListener);
	}
	private void loadClasses() {
		// Creates the LoadingWindow on first use; hideLoadingDialog in the task listener depends
		// on this having run first.
		showLoadingDialog();
		FindClassesTask findClassesTask = new FindClassesTask(this);
		findClassesTask.setTaskListener(classTaskListener);
		// Passes the host's id and "1" as the task's arguments; the result arrives in
		// classTaskListener.
		findClassesTask.execute(appContext.getHost().getId(),"1");
	}
	void initHeader(Bundle savedInstanceState){
		mHeaderView = new HeaderView(this);
		mHeaderView.onCreate(savedInstanceState);
		mHeaderView.setTitle(R.string.view_settings_class_code);
		final ContactItem host = appContext.getHost();
		// The join label appears only if joining is allowed and the host is a teacher, or a
		// student when not in the DaXing version. A student in the DaXing version never sees it.
		if(setting.isCanJoinClass()&&(host.isTeacher()||(host.isStudent()&&!setting.isDaXingVersion()))){
			joinClassTv.setVisibility(View.VISIBLE);
			joinClassTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A student who already has a class gets a refusal toast instead of the join
					// screen.
					if(host.isStudent()&&setting.isHaveClass()){
						FoxToast.showToast(ClassesCodeActivity.this, R.string.refuse_join_class,Toast.LENGTH_SHORT);
					}else{
						Intent intent = new Intent(ClassesCodeActivity.this,JoinClassByCodeActivity.class);
						intent.setAction("join_class");
						startActivityForResult(intent, 11);
					}
				}
			});
		}
		if(setting.isCanCreateClass()){
			createClassTv.setVisibility(View.VISIBLE);
			// When the join label is hidden, the create label loses its compound drawables.
			if(joinClassTv.getVisibility()!=View.VISIBLE)
			createClassTv.setCompoundDrawables(null, null, null, null);
			createClassTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(ClassesCodeActivity.this, ClassCreateActivity.class);
					startActivityForResult(intent,1);
				}
			});
		}
		// When opened for joining, the header's back icon also returns RESULT_OK before finishing.
		if(joinClass){
			mHeaderView.getRivBack().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					backToPerInfo();
				}
			});
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// The request code is ignored: any result of 1 or RESULT_OK from either child screen
		// reloads the list.
		if(resultCode==1||resultCode==RESULT_OK){
			loadClasses();
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A fresh intent always reloads the list but does not re-read the action.
		loadClasses();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On Back, super still runs, so the activity finishes as usual after the result is set.
		if(keyCode==KeyEvent.KEYCODE_BACK&&joinClass){
			backToPerInfo();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Sets RESULT_OK with no data so the caller learns the join flow ended, then closes.
	 */
	private void backToPerInfo(){
		setResult(RESULT_OK, null);
		finish();
	}
	private BaseTask.TaskListener<List<ClassModel>> classTaskListener = new BaseTask.TaskListener<List<ClassModel>>() {
		@Override
		public void onSucess(List<ClassModel> result) {
			// Pages are rebuilt first, so the manual selection call below reads the new result
			// list.
			init(result);
			if(pageChangeListener!=null){
				pageChangeListener.onPageSelected(0);
			}
			hideLoadingDialog();
			bLinear.setVisibility(View.VISIBLE);
		}
		@Override
		public void onFailed(AlbumConnectException exception) {
			hideLoadingDialog();
			bLinear.setVisibility(View.VISIBLE);
			// Shows the message of the exception's cause, not of the exception itself.
			FoxToast.showException(ClassesCodeActivity.this, exception.getCause().getMessage(), Toast.LENGTH_LONG);
		}
	};
	
	/**
	 * Copies the result into classModes and builds a fresh page list and adapter. With an empty
	 * result, only the fail view is made visible, and the previous pages and listeners stay in
	 * place.
	 */
	private void init(final List<ClassModel> result) {
		classModes.clear();
		classModes.addAll(result);
		if(result.size()>0){
			views = new ArrayList<View>();
			final int viewSize = result.size();
			Gson gson = new Gson();
			// A single GroupQRModel is reused for every class. Each pass serializes it right after
			// setting its fields, so earlier pages are not affected.
			GroupQRModel model = new GroupQRModel();
			for(int i = 0;i < viewSize;i ++){
				ClassModel cm = result.get(i);
				View view = inflater.inflate(R.layout.item_class_code_layout, null);
				ImageView iv = (ImageView) view.findViewById(R.id.iv_code);
				TextView className = (TextView) view.findViewById(R.id.tv_class_title);
				// An empty class code means the class is awaiting approval. The title then shows
				// the to_examine HTML text, and the page gets no QR image and no long-press
				// action.
				boolean isApprove = TextUtils.isEmpty(cm.getClassCode());
				if(isApprove){
					String source = getString(R.string.to_examine,classCodeString);
					className.setText(Html.fromHtml(source));
				}else{
					className.setText(classCodeString);
				}
				try {
					model.setId(result.get(i).getClassCode());
					model.setType("classCode");
					if(!isApprove){
						// The QR content is the JSON of the model: the class code as id and
						// "classCode" as type.
						iv.setImageBitmap(CreateQRImage.createQRBitmap(gson.toJson(model),mScreenWidth,mScreenWidth));
						iv.setOnLongClickListener(new OnLongClickListener() {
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
			mPagerAdapter adapter = new mPagerAdapter();
			mViewPager.setAdapter(adapter);
			// With one class, both arrows are hidden. Otherwise only the right arrow shows,
			// because the pager starts at page 0.
			if(1==viewSize){
				btnLeftSlide.setVisibility(View.GONE);
				btnRightSlide.setVisibility(View.GONE);
			}else{
				btnRightSlide.setVisibility(View.VISIBLE);
			}
			pageChangeListener = new ViewPager.OnPageChangeListener(){
				@Override
				public void onPageScrollStateChanged(int arg0) {
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageSelected(int position) {
					// Keeps currentIndex in step with swipes, so the arrow buttons start from the
					// page actually shown.
					currentIndex = position;
					setOperateBtnState(viewSize,currentIndex);
					navTextTv.setText(new StringBuilder().append(position+1).append("/").append(viewSize).toString());
					classNameTv.setText(getString(R.string.format_class_name,result.get(position).getLevel(),result.get(position).getName()));
					classMembersTv.setText(getString(R.string.format_class_member,result.get(position).getMemberCount()));
					String classCode = result.get(position).getClassCode();
					// An empty class code or director name is shown as the no_code string instead.
					if(TextUtils.isEmpty(classCode))
						classCode = getString(R.string.no_code);
					classCodeTv.setText(getString(R.string.format_class_code,classCode));
					String director = result.get(position).getDirector();
					if(TextUtils.isEmpty(director))
						director = getString(R.string.no_code);
					directorNameTv.setText(getString(R.string.format_director_name,director));
				}
			};
			mViewPager.setOnPageChangeListener(pageChangeListener);
			btnLeftSlide.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stops at 0, so tapping left on the first page just re-selects page 0.
					if(currentIndex>0){
						currentIndex--;
					}
					setCurrentPager(result, viewSize, currentIndex);
				}
			});
			btnRightSlide.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(currentIndex< viewSize){
						currentIndex++;
					}
					setCurrentPager(result, viewSize, currentIndex);
				}
			});
			parent_layout.setVisibility(View.VISIBLE);
			view_load_fail.setVisibility(View.GONE);
		}else{
			view_load_fail.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Updates the arrows for the index given, then moves the pager to currentIndex. That move
	 * fires onPageSelected, which refreshes the labels.
	 */
	private void setCurrentPager(List<ClassModel> result,int totality,int index){
		setOperateBtnState(totality,index);
		mViewPager.setCurrentItem(currentIndex);
	}
	/**
	 * The left arrow is hidden at index 0, and the right arrow at the last index. For example,
	 * with 3 pages, index 0 shows only right, 1 shows both, and 2 shows only left.
	 */
	private void setOperateBtnState(int totality, int index) {
		if(index==0){
			btnLeftSlide.setVisibility(View.GONE);
		}else{
			btnLeftSlide.setVisibility(View.VISIBLE);
		}
		if(totality-1==index){
			btnRightSlide.setVisibility(View.GONE);
		}else{
			btnRightSlide.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Serves the prebuilt page views instead of inflating them on demand. POSITION_NONE tells the
	 * pager that every page is stale whenever a data change is notified.
	 */
	private class mPagerAdapter extends PagerAdapter {
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		@Override
		public int getCount() {
			return views.size();
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages come from views by position; the view itself is the key checked by
			// isViewFromObject.
			View view = views.get(position);
			((ViewPager) container).addView(view);
			return view;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
		@Override
		public int getItemPosition(Object object) {
			   return POSITION_NONE;
		}
	}
	private OnItemClickListener onItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Saves the remembered view whichever item was clicked, then closes the dialog.
			saveViewToSd(saveView);
			dialog.dismiss();
		}
	};
	private int getScreenWidth() {
        DisplayMetrics metric = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(metric);  
        return metric.widthPixels;
	}
	private void showLoadingDialog() {
		if(mLoading == null){
			mLoading = new LoadingWindow(this,getWindow().getDecorView());
		}
		mLoading.show();
	}
	private void hideLoadingDialog(){
		mLoading.dismiss();
	}
	/**
	 * If the save directory path is empty, a warning is shown and nothing is written. Otherwise
	 * the view's drawing cache is saved as the current time in milliseconds plus ".jpg". On
	 * success, the path is shown and the file is passed to Bimp.scanPhoto.
	 */
	private void saveViewToSd(View v) {
		String filePath = Constants.buildSavePicturePath();
		if(StringUtils.isEmpty(filePath)){
			FoxToast.showWarning(this,R.string.sd_card_no_mound,1000);
			return;
		}
		String fileName = System.currentTimeMillis()+".jpg";
		v.setDrawingCacheEnabled(true);
		Bitmap bitmap = v.getDrawingCache();
		boolean result = BitmapUtils.persistImageToSdCard(filePath, fileName, bitmap);
		if(result){
			String success = getString(R.string.view_oper_result_success_tips,filePath,fileName);
			FoxToast.showToast(this,success,1000);
			Bimp.scanPhoto(this, filePath+fileName);
		}else{
			FoxToast.showToast(this,R.string.view_oper_result_fail_tips,1000);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Registered in onResume but removed only in onDestroy, so reload messages are still
		// handled while the screen is paused.
		MsgObservable.getInstance().addObserver(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MsgObservable.getInstance().deleteObserver(this);
	}
	@Override
	public void update(Observable observable, Object data) {
		// Non-null data is cast to Message. Only TYPE_RELOAD_CLASSES is acted on; other messages
		// are left untouched.
		if(data!=null){
			Message msg = (Message) data;
			// TYPE_RELOAD_CLASSES triggers a reload; the message is recycled only in that case.
			if(msg.what==MsgObservable.TYPE_RELOAD_CLASSES){
				loadClasses();
				msg.recycle();
			}
		}
	}
}
