/*
 * File picker over local storage that lists one folder at a time, lets the user toggle files into
 * a selection up to a limit, and returns the chosen absolute paths. onCreate reads its options
 * from intent extras, initUI wires the list, header and complete button, and initData opens the
 * root folder. open either toggles a file's selection or enters a folder, adding a breadcrumb to
 * ll_file_nav and refilling the shared mfiles list through showFilesInFolder and addItem. Back and
 * breadcrumb taps move up the tree, and the header or complete button hands the selection back
 * through setResultData.
 */
package cn.com.belterix.clover.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.FileExpAdapter;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.util.CollectionUtils;

import com.torrevio.view.BaseActivity;
import com.tools.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * <p>
 * 文件选择器
 * </p>
 * 
 */
public class FileExp extends BaseActivity {

	/**
	 * Extra keys and values shared with callers; FILES_DATA carries the result list of selected
	 * paths.
	 */
	public static final String FILES_DATA = "list_data";
	public static final String FILES_COUNT = "count";
	public static final String FILES_MAX_COUNT = "max_count";
	public static final String ROOT_PATH = "root_path";
	public static final String MODEL = "model";
	/**
	 * Choose mode lets files be selected; preview mode opens files instead and hides the complete
	 * button.
	 */
	public static final int MODEL_CHOOSE = 1;
	public static final int MODEL_PREVIEW = 2;
	public static final String ACTION_SYN = "syn";
	public static final String TYPE_SUF = "type_suff";
	public static final String TYPE_OPUS_RESULT = "type_opus_result";

	private String action;
	private List<File> mfiles = null;
	private ArrayList<String> mSelectedFiles = null;
	private ListView mListView;
	private TextView mNoTextView;
	private Button mcompleteButton;
	private HeaderView headerView;
	private FileExpAdapter madapter = null;
	private String mSDCardPath = null;
	private File mCurrentPathFile = null;
	/**
	 * Number of files the caller already holds; it counts against maxCount together with the
	 * selections made here.
	 */
	private int mCount = 0; 
	private int maxCount = 9;
	private int viewModel;

	@Bind(R.id.ll_file_nav) LinearLayout ll_file_nav;

	private boolean isClassGroup;

	private String defaultRootFolderName;

	private CheckBox saveOption;

	private boolean isSyn;

	private String type;
	/**
	 * Comma-separated extension lists used by addItem: groupNotice for TYPE_SUF,
	 * activityOpusResult for TYPE_OPUS_RESULT and suffitString otherwise.
	 */
	private String groupNotice="doc,docx,ppt,pptx,txt,xls,xlsx,pdf,xps";
    private String activityOpusResult="jpg,gif,png,bmp,doc,docx,xls,xlsx";
	private String suffitString="doc,docx,ppt,pptx,txt,xls,xlsx,gif,apk,txt,rar,zip,pdf,rm,rmvb,flv,mov,amv,3gp,avi,mp4,wmv,wav,mp3,wav,wma,png,jpg,jpeg,bmp";

	/**
	 * Each breadcrumb is a TextView tagged with its folder's absolute path.
	 */
	private void addNavView(String folderName, String folderId) {

		LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutparams.setMargins(10, 0, 0, 0);
		layoutparams.gravity = android.view.Gravity.CENTER_VERTICAL;

		TextView tv = new TextView(this);
		tv.setLayoutParams(layoutparams);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tv.setTextColor(getResources().getColor(R.color.main_text));
		tv.setTag(folderId);
		tv.setText(folderName + " >");
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking a crumb removes every crumb to its right and lists that folder; e.g.
				// with crumbs root, A, B and a click on A at index 1, removeViews(2, 1) leaves
				// root and A.
				String tmpId = (String) v.getTag();
				int index = ll_file_nav.indexOfChild(v);
				ll_file_nav.removeViews(index + 1,
						ll_file_nav.getChildCount() - index - 1);
				File f = new File(tmpId);
				showFilesInFolder(f);
			}
		});
		ll_file_nav.addView(tv);
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.file_exp);
		action = getIntent().getAction();
		type = getIntent().getStringExtra(TYPE_SUF);
		mCount = getIntent().getIntExtra(FILES_COUNT, 0);
		maxCount = getIntent().getIntExtra(FILES_MAX_COUNT, 9);
		// Without ROOT_PATH the root falls back to external storage; if that is not mounted the
		// path stays null and initData opens nothing.
		mSDCardPath = getIntent().getStringExtra(ROOT_PATH);
		viewModel = getIntent().getIntExtra(MODEL, MODEL_CHOOSE);
		isClassGroup = getIntent().getBooleanExtra("isClassGroup", false);

		if (mSDCardPath == null) {
			checkEnvironment();
		}
		defaultRootFolderName = getString(R.string.sdcard_rootpath_name);
		initUI(bundle);
		initData();
	}

	/**  
	 * 界面控件的初始化
     */
	public void initUI(Bundle savedInstanceState) {
		mListView = (ListView) findViewById(R.id.files_list);
		mNoTextView = (TextView) findViewById(R.id.files_nofile);
		mcompleteButton = (Button) findViewById(R.id.bt);

		if (viewModel == MODEL_PREVIEW) {
			mcompleteButton.setVisibility(View.GONE);
		}

		// The save checkbox is wired only for the sync action and shown only to teachers; its
		// state becomes the syn flag of the result.
		if (ACTION_SYN.equals(action)) {
			saveOption = (CheckBox) findViewById(R.id.save_option);
			if (AppContext.getInstance().getHost().isTeacher()) {
				saveOption.setVisibility(View.VISIBLE);
				saveOption.setText(R.string.save_file_tips);
			}
			saveOption
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							isSyn = isChecked;
						}
					});
		}
		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
			@Override
			public boolean onClick(View view) {
				setResultData();
				return true;
			}
		});
		headerView.getOperateTextView().setVisibility(View.GONE);
		headerView.getOperateTextView().setText("");
		headerView
				.setTitle(viewModel == MODEL_CHOOSE ? R.string.classfile_select_file
						: R.string.preview_title);

		// Shows the running total of mCount plus selections against maxCount.
		mcompleteButton.setText(String.format(
				getString(R.string.files_checked_maxcount), mCount, maxCount));
		mcompleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResultData();
			}
		});
		mfiles = new ArrayList<File>();
		mSelectedFiles = new ArrayList<String>();
		madapter = new FileExpAdapter(this, mfiles, mSelectedFiles);
		madapter.setSelect(viewModel == MODEL_CHOOSE);
		mListView.setAdapter(madapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final File mselectedFile = madapter.getItem(position);
				if (mselectedFile != null) {
					// In preview mode a tapped file is opened through FileUtils.openLocalFile and
					// a folder is entered; in choose mode open toggles files and enters folders.
					if (viewModel == MODEL_PREVIEW) {
						if (mselectedFile.isFile()) {
							FileUtils.openLocalFile(mselectedFile.getPath(),
									FileExp.this);
						} else {
							open(mselectedFile);
						}
					} else {
						open(mselectedFile);
					}
				}
			}
		});
		mListView.setEmptyView(mNoTextView);
	}

	/**
	 * 设置返回的结果
	 */
	private void setResultData() {
		Intent intent = new Intent();
		Bundle data = new Bundle();
		// The list holds absolute paths; syn is added only when the checkbox was checked, so its
		// absence means unchecked.
		data.putStringArrayList(FILES_DATA, mSelectedFiles);
		if (isSyn) {
			data.putBoolean("syn", true);
		}
		intent.putExtras(data);
		FileExp.this.setResult(BaseActivity.RESULT_OK, intent);
		finish();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		File rootFolder = null;
		if (mSDCardPath != null) {
			rootFolder = new File(mSDCardPath);
		}
		if (rootFolder != null) {
			open(rootFolder);
		}
	}

	/**
	 * Clears the list first so the old folder's entries are not mixed with the new ones, then adds
	 * each visible, readable entry in FileComparator order.
	 */
	private void showFilesInFolder(File f) {
		deleteAllItems();
		mCurrentPathFile = f;
		final File[] files = f.listFiles();
		if (!CollectionUtils.isEmpty(files)) {
			List<File> filelist = Arrays.asList(files);
			Collections.sort(filelist, new FileComparator());
			for (File file : filelist) {
				if (!file.isHidden() && file.canRead()) {
					// 目录和文件都要
					addItem(file);
				}
			}
			madapter.notifyDataSetChanged();
		}
	}

	/**
	 * 打开的文件
	 * 
	 * @param f
	 */
	private void open(File f) {
		// Missing or unreadable paths are ignored.
		if (f == null || !f.exists() || !f.canRead()) {
			return;
		} else if (f.isFile()) {
			try {
				// A second tap on a selected file removes it. Adding is refused once mCount plus
				// selections reaches maxCount, e.g. mCount 3, maxCount 9 and 6 selected gives 9,
				// which is not below 9, so a warning is shown.
				if (mSelectedFiles.contains(f.getAbsolutePath())) {
					mSelectedFiles.remove(f.getAbsolutePath());
					mcompleteButton.setText(String.format(
							getString(R.string.files_checked_maxcount), mCount
									+ mSelectedFiles.size(), maxCount));
				} else {
					if (mSelectedFiles.size() + mCount < maxCount) {
						mSelectedFiles.add(f.getAbsolutePath());
						mcompleteButton.setText(String.format(
								getString(R.string.files_checked_maxcount),
								mCount + mSelectedFiles.size(), maxCount));
					} else {
						FoxToast.showWarning(
								FileExp.this,
								String.format(
										getString(R.string.choose_file_format),
										maxCount), Toast.LENGTH_SHORT);
					}
				}
				madapter.notifyDataSetChanged();
			} catch (ActivityNotFoundException ex) {
				ex.printStackTrace();
			}
		} else if (f.isDirectory()) {
			// The root folder's crumb uses the localized root name; other folders use their own
			// names.
			if (mSDCardPath.equals(f.getAbsolutePath())) {
				addNavView(defaultRootFolderName, f.getAbsolutePath());
			} else {
				addNavView(f.getName(), f.getAbsolutePath());
			}
			showFilesInFolder(f);
		}
	}

	private void addItem(File f) {
		// Folders are always listed so the user can navigate; files need an accepted extension.
		if (f.isDirectory()) {
				mfiles.add(f);
		}
		// type is compared with the extra key strings themselves, so callers pass TYPE_SUF or
		// TYPE_OPUS_RESULT as the value.
		if(TYPE_SUF.equals(type)){
			 // The extension is the text after the last dot, lowercased, e.g. "/sd/Report.PDF"
			 // gives "pdf"; it is checked by a substring search in the comma list rather than by
			 // matching single items.
			 if (f.isFile() && f.getAbsolutePath().lastIndexOf(".")!=-1
			            && groupNotice.contains(f.getAbsolutePath().substring(f.getAbsolutePath().lastIndexOf(".") + 1).toLowerCase())) {
			        	mfiles.add(f);
			        }   
		}else if(TYPE_OPUS_RESULT.equals(type)){
       	 if (f.isFile() && f.getAbsolutePath().lastIndexOf(".")!=-1
                    && activityOpusResult.contains(f.getAbsolutePath().substring(f.getAbsolutePath().lastIndexOf(".") + 1).toLowerCase())) {
            mfiles.add(f);
        }   
		}else{
			 if (f.isFile() && f.getAbsolutePath().lastIndexOf(".")!=-1
					   && suffitString.contains(f.getAbsolutePath().substring(f.getAbsolutePath().lastIndexOf(".") + 1).toLowerCase())) {

		        	mfiles.add(f);
		   }

		}
	}

	/** 删除文件夹下面所有的item */
	private void deleteAllItems() {
		mfiles.clear();
		madapter.notifyDataSetChanged();
	}

	/**
	 * Sets mSDCardPath only when the external storage state is mounted.
	 */
	private void checkEnvironment() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			mSDCardPath = Environment.getExternalStorageDirectory().toString();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with nothing opened is swallowed. At the root it closes the picker without setting
		// a result; deeper down it lists the parent folder and drops the last crumb.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mCurrentPathFile == null) {
				return true;
			}
			if (mSDCardPath.equals(mCurrentPathFile.getAbsolutePath())) {
				FileExp.this.finish();
			} else {
				if (ll_file_nav != null && ll_file_nav.getChildCount() > 0) {
					showFilesInFolder(mCurrentPathFile.getParentFile());
					ll_file_nav.removeViews(ll_file_nav.getChildCount() - 1, 1);
				}
			}
			return true;
		}
		// Every other key is also reported as handled.
		return true;
	}

	/**
	 * 给文件排序
	 */
	private class FileComparator implements Comparator<File> {
		@Override
		public int compare(File file1, File file2) {
			long deviation;
			if (file1.isDirectory() && !file2.isDirectory()) {
				return -1;
			} else if (!file1.isDirectory() && file2.isDirectory()) {
				return 1;
			} else if ((deviation = file1.lastModified() - file2.lastModified()) > 0) {
				return -1;
			} else if (deviation < 0) {
				return 1;
			} else {
				return 0;
			}
		}
	}

}
