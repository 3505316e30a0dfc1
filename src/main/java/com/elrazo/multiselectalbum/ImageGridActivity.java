/*
 * Shows every image of the helper's current album bucket in a grid and lets the user pick items,
 * either one at a time or in multi-select mode, with a cap of nine counted as Bimp.drr size plus
 * totalNumb. Grid taps and the preview pager's checkbox both update the static map keyed by image
 * path, each item's isSelected flag and totalNumb, and onListen then refreshes the buttons from
 * these. A ViewSwitcher flips between the grid and a full-screen ViewPager preview. The back key
 * first leaves the preview, then pops a stacked fragment, and otherwise finishes with the selected
 * count. send copies the map values into Bimp lists and clears the map.
 */
package com.elrazo.multiselectalbum;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.view.fragment.SelectAlbumFragment;
import cn.com.belterix.groupcenter.bean.GroupAlbumListModel;
import cn.com.belterix.groupcenter.bean.GroupAlbumModel;
import cn.com.belterix.groupcenter.task.GetGroupAlbumTask;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.SharedPreferenceUtils;

import com.torrevio.view.BaseActivity;
import com.tools.FileUtils;
import com.widget.RotateImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;

/**
 * 这个类主要是用来显示某个图片文件夹下的 所有图片
 *
 */
public class ImageGridActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener {

	/**
	 * Intent extra key for the selection mode, read in onCreate.
	 */
	public static final String ALBUM_SELECT_MODEL = "model";
	
	/**
	 * selectModel value for single selection; any other value, including the default -1 when the
	 * extra is missing, takes the multi-select paths.
	 */
	public static final int SINGLE_SELECT_MODEL = 1;
	
	private int selectModel;

	private List<ImageItem> dataList;
	/**
	 * Selected items keyed by image path. In chat mode ("start_from_chat") grid taps store the
	 * ImageItem as the value; otherwise they store the path string. It is static, so it outlives
	 * the activity until send or cancel clears it. LinkedHashMap keeps selection order for send.
	 */
	private static final Map<String, Object> map = new LinkedHashMap<String, Object>();
	private AlbumHelper helper;
	private Button bt;
	private TextView cancel;
	private ImageGridAdapter adapter;
	private PreviewPageAdapter pagerAdapter;
	private TextView previewTitle;
	private ViewSwitcher switcher;
	private CheckBox radio;
	private CheckBox check;
	private Button sendBtn;
	private ImageView imageBack;
	private boolean isPreview;
	private RotateImageView back;
	private HeaderView headerView;
	private GridView gridView;
	private ViewPager viewPager;
	/**
	 * Index last passed to onListen; showPreview opens the pager at this position. initMapRecord
	 * sets it to 0 when the bucket is not empty.
	 */
	private int curPosition = -1;
	/**
	 * Running count of picked items, seeded from the "s_sum" extra and raised or lowered on each
	 * select or deselect; together with Bimp.drr.size() it is checked against nine.
	 */
	private int totalNumb = 0;
	private SharedPreferenceUtils prefer;
	/**
	 * True only while setIgnoreCheck changes the preview checkbox in code, so onCheckedChanged
	 * skips its selection logic.
	 */
	private boolean ignore;
	private boolean isVideo;
	private CheckBox saveConfirm;
	private Button preview;
	private TextView selectAlbum;
	/**
	 * Mirrors the save_option checkbox; send uses it to choose which goBack overload runs.
	 */
	private boolean optionIsChecked;
	private GroupAlbumListModel albumItem;
	long gId, sId;
	/**
	 * Pager page index written by onPageSelected.
	 */
	private int count;
	/**
	 * Last item picked from the grid; in single-select mode it is unflagged when another item is
	 * picked.
	 */
	private ImageItem preChecked;

	/**
	 * Sets the item on the current pager page to match the preview checkbox, adds or removes its
	 * path in the map, and refreshes the buttons with the new map size. The value stored here is
	 * always the path string.
	 */
	private void changeSelect(boolean isChecked) {
		
		int index = viewPager.getCurrentItem();
		ImageItem item = dataList.get(index);
		String key = item.imagePath;
		if (isChecked) {
			item.isSelected = true;
			map.put(key, key);
		}else{
			item.isSelected = false;
			map.remove(key);
		}
		onListen(map.size(), index);
	}

	/**
	 * Enables bt and preview only when count is above 0. In multi-select the labels show count
	 * plus Bimp.bmp.size(): for example, count 2 with 3 entries in Bimp.bmp formats files_checked
	 * with 5. Single-select always shows the plain OK text.
	 */
	public void onListen(int count, int index) {
		
		curPosition = index;
		if(count == 0){
			bt.setEnabled(false);
			preview.setEnabled(false);
		}else{
			preview.setEnabled(true);
			bt.setEnabled(true);
		}
		
		if(selectModel == SINGLE_SELECT_MODEL){
			
			bt.setText(R.string.tv_ok);
			sendBtn.setText(R.string.tv_ok);
			
		}else{
			bt.setText(String.format(getString(R.string.files_checked), count + Bimp.bmp.size()));
			sendBtn.setText(String.format(getString(R.string.files_checked), count + Bimp.bmp.size()));
		}
		
	}
	
	/**
	 * Adds File.length() over each selected path and formats the total; a path with no file adds
	 * 0, because File.length returns 0 for it.
	 */
	private String getTotalSpace(){
		List<String> list = getSelectedList();
		long totalSize = 0;
		File file = null;
		for (String string : list) {
			file = new File(string);
			totalSize += file.length();
		}
		return FileUtils.formatFileSize(totalSize);
	}
	
	/**
	 * Binds the preview widgets, pager and grid to this activity as listeners. dataList must
	 * already be set, since both adapters read it. The preview button appears only when the camera
	 * action is "start_from_note".
	 */
	private void initView() {
		
		check = (CheckBox) findViewById(R.id.check);
		radio = (CheckBox) findViewById(R.id.radio);
		radio.setOnCheckedChangeListener(this);
		check.setOnCheckedChangeListener(this);
		sendBtn = (Button) findViewById(R.id.send);
		sendBtn.setOnClickListener(this);
		previewTitle = (TextView) findViewById(R.id.title);
		imageBack = (ImageView) findViewById(R.id.image_back);
		imageBack.setOnClickListener(this);
		switcher = (ViewSwitcher) findViewById(R.id.view_switcher);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setOnPageChangeListener(pageChangeListener);
		pagerAdapter = new PreviewPageAdapter();
		viewPager.setAdapter(pagerAdapter);
		gridView = (GridView) findViewById(R.id.gridview);
		// A selector with color 0 is transparent, so tapping a cell draws no highlight.
		gridView.setSelector(new ColorDrawable(0));
		
		if(UIhelper.isPad(this)){
			gridView.setNumColumns(3);
		}
		
		adapter = new ImageGridAdapter(this, dataList);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);

		bt = (Button) findViewById(R.id.bt);
		bt.setText(String.format(getString(R.string.files_checked), totalNumb + Bimp.bmp.size()));
		bt.setOnClickListener(this);
		preview = (Button) findViewById(R.id.preview);
		String action = AppContext.getInstance().getCameraAction();
		if(!"start_from_note".equals(action)){
			preview.setVisibility(View.GONE);
		}else{
			preview.setOnClickListener(this);
		}
		saveConfirm = (CheckBox)findViewById(R.id.save_option);
		selectAlbum = (TextView)findViewById(R.id.select_group_album);
	}

	

	/**
	 * Keeps the "n/total" title and the checkbox in step with the page, e.g. page 0 of 12 shows
	 * "1/12"; setIgnoreCheck stops the checkbox update from toggling the selection.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int arg0) {
			count = arg0;
			previewTitle.setText((count + 1) + "/" + dataList.size());
			if (map.containsKey(dataList.get(arg0).imagePath)) {
				setIgnoreCheck(true);
			} else {
				setIgnoreCheck(false);
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	/**
	 * Does nothing while the map is empty. Otherwise it copies the map values in selection order
	 * and routes each one by camera action and mode, then navigates back and clears the map.
	 */
	private void send() {
		ArrayList<Object> list = new ArrayList<Object>();
		
		if (map.size() != 0) {
			Collection<Object> c = map.values();
			Iterator<Object> it = c.iterator();
			while (it.hasNext()) {
				list.add(it.next());
			}

			for (int i = 0; i < list.size(); i++) {
				// Chat mode sends videos as items to Bimp.imageItems and photos as paths to
				// Bimp.drr, each stopping at nine entries.
				if("start_from_chat".equals(AppContext.getInstance().getCameraAction())){
					ImageItem item = (ImageItem)list.get(i);
					if(isVideo){
						if (Bimp.imageItems.size() < 9) {
							Bimp.imageItems.add(item);
						}
					}else{
						if (Bimp.drr.size() < 9) {
							Bimp.drr.add(item.imagePath);
						}
					}
				}else{
					// Single-select clears the Bimp records before adding, so only the last value
					// remains; multi-select appends until Bimp.drr holds nine.
					if (selectModel == SINGLE_SELECT_MODEL) {
						Bimp.clearRecords();
						Bimp.drr.add(list.get(i).toString());
					} else if (Bimp.drr.size() < 9) {
						Bimp.drr.add(list.get(i).toString());
					}
				}
			}
			// Video picks switch the camera action to "chat_video"; otherwise the save option
			// decides whether the chosen album goes back with the result.
			if(isVideo){
				AppContext.getInstance().setCameraAction("chat_video");
				UIhelper.goBack(this, optionIsChecked);
			}else if (optionIsChecked) {
				UIhelper.goBack(this, albumItem);
			} else {
				UIhelper.goBack(this);
			}
			map.clear();
		}
	}
	
	/**
	 * Extras come first, then the helper's current bucket supplies dataList before initView builds
	 * the adapters. initMapRecord runs last because onListen touches bt and preview. The album
	 * lookup runs only when both gId and sId extras are present; each defaults to -1.
	 */
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);
		gId = getIntent().getLongExtra("gId", -1);
		sId = getIntent().getLongExtra("sId", -1);
		selectModel= getIntent().getIntExtra(ALBUM_SELECT_MODEL, -1);
		if(gId != -1 && sId != -1){
			loadDefaultAlbum();
		}
		prefer = AppContext.getSharedPreferenceUtils();
		totalNumb = getIntent().getIntExtra("s_sum", 0);
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		dataList = helper.curBucket.imageList;
		initView();
		initHeaderView(savedInstanceState);
		initMapRecord();
	}
	
	/**
	 * Puts the bucket's already-flagged items into the map, skipping paths already present. The
	 * value type follows the camera action, as in onItemClick. It then refreshes the buttons with
	 * totalNumb at position 0. It returns early when the bucket is empty.
	 */
	private void initMapRecord(){
		if(CollectionUtils.isEmpty(dataList)){
			return;
		}
		for (ImageItem item : dataList) {
			if(!map.containsKey(item.imagePath) && item.isSelected){
				if("start_from_chat".equals(AppContext.getInstance().getCameraAction())){
					map.put(item.imagePath, item);
				}else{
					map.put(item.imagePath, item.imagePath);
				}
			}
		}
		onListen(totalNumb, 0);
	}

	/**
	 * Opens the pager at curPosition and syncs the checkbox without changing the selection. The
	 * radio label shows the total size of the selection, and the switcher then moves to the
	 * preview page.
	 */
	private void showPreview() {

		isPreview = true;
		previewTitle.setText((curPosition + 1) + "/" + dataList.size());
		viewPager.setCurrentItem(curPosition);
		setIgnoreCheck(map.containsKey(dataList.get(curPosition).imagePath));
		String size = getTotalSpace();
		radio.setText(getString(R.string.the_orginal_size, size));
		switcher.showNext();
	}

	/**
	 * String form of each map value, in selection order.
	 */
	private ArrayList<String> getSelectedList() {
		
		ArrayList<String> list = new ArrayList<String>();
		Collection<Object> c = map.values();
		Iterator<Object> it = c.iterator();
		while (it.hasNext()) {
			list.add(it.next().toString());
		}
		
		return list;
	}
	
	/**
	 * Fetches the group's album list and takes the first entry as the default target, stamping it
	 * with sId narrowed to int. On failure albumItem keeps its previous value.
	 */
	private void loadDefaultAlbum() {
		GetGroupAlbumTask mTask = new GetGroupAlbumTask(this);
		mTask.setTaskListener(new BaseTask.TaskListener<GroupAlbumModel>() {

			@Override
			public void onSuccess(GroupAlbumModel result) {
				if (!CollectionUtils.isEmpty(result.getList())) {
					albumItem = result.getList().get(0);
					albumItem.setFieldId((int)sId);
					selectAlbum.setText(albumItem.getName());
				}
			}

			@Override
			public void onFailed(HttpConnectException e) {
			}
		});
		mTask.execute(gId, sId, 1L, 1L);
	}

	/**
	 * onCheckedChanged runs synchronously inside setChecked, so it sees ignore as true and leaves
	 * the selection alone.
	 */
	private void setIgnoreCheck(boolean flag) {
		ignore = true;
		check.setChecked(flag);
		ignore = false;
	}

	private void initHeaderView(Bundle savedInstanceState) {
		headerView = new HeaderView(this);
        headerView.onCreate(savedInstanceState);
        headerView.setTitle(R.string.album);
        back = headerView.getRivBack();
        cancel = headerView.getOperateTextView();
        cancel.setVisibility(View.VISIBLE);
        cancel.setText(R.string.cancel);
        back.setOnClickListener(this);
        cancel.setOnClickListener(this);
	}
	
	/**
	 * Adds the fragment to the back stack, so the back key and selectAlbum can remove it with
	 * popBackStack.
	 */
	public void addFragmentToStack(Fragment f) {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.replace(R.id.fragment_container, f);
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * Back closes the preview first, then pops a shown fragment, and otherwise runs doBack. Keys
	 * other than back go straight to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandler = true;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(isPreview){
				isPreview = false;
				switcher.showPrevious();
				return isHandler;
			}
			Fragment f = getSupportFragmentManager().findFragmentById(
					R.id.fragment_container);
			if (f != null) {
				getSupportFragmentManager().popBackStack();
				return isHandler;
			}else{
				doBack();
			}
		}
		isHandler = super.onKeyDown(keyCode, event);
		return isHandler;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch(buttonView.getId()){
		case R.id.check:
			if(!ignore){
				// Once Bimp.drr plus totalNumb reach nine, a new check is reverted quietly and a
				// toast is shown; for example, 4 plus 5 rejects the check. Unchecking is always
				// allowed.
				if (isChecked && Bimp.drr.size() + totalNumb == 9) {
					setIgnoreCheck(false);
					showMessage();
				} else {
					changeSelect(isChecked);
					if(isChecked){
						totalNumb++;
						String size = getTotalSpace();
						radio.setText(getString(R.string.the_orginal_size, size));
					}else{
						totalNumb--;
						List<String> list = getSelectedList();
						if(list.size() > 0){
							String size = getTotalSpace();
							radio.setText(getString(R.string.the_orginal_size, size));
						}else{
							radio.setText(getString(R.string.the_orginal));
						}
					}
				}
			}
			break;
		case R.id.radio:
			if(isChecked){
				String size = getTotalSpace();
				radio.setText(getString(R.string.the_orginal_size, size));
				// Stores the original-size choice under "upload_orgin".
				prefer.put("upload_orgin", true);
			}else{
				prefer.put("upload_orgin", false);
			}
			break;
		case R.id.save_option:
			optionIsChecked = isChecked;
			break;
		}
	}

	@Override
	public void onClick(View v) {
		
		// The header back button and any view not listed here fall to default and run doBack; bt
		// and send share send().
		switch (v.getId()) {
		case R.id.widget_header_tweet_text_operate:
			cancel();
			break;
		case R.id.bt:
		case R.id.send:
			send();
			break;
		case R.id.preview:
			showPreview();
			break;
		case R.id.select_group_album:
			SelectAlbumFragment fragment = SelectAlbumFragment.newInstance(gId, sId);
			addFragmentToStack(fragment);
			break;
		// The grid is redrawn because the preview checkbox may have changed isSelected flags.
		case R.id.image_back:
			switcher.showPrevious();
			adapter.notifyDataSetChanged();
			isPreview = false;
			break;
		default:
			doBack();
			break;
		}
	}
	
	/**
	 * Returns the launching intent with "s_count" set to the number of flagged items in this
	 * bucket.
	 */
	private void doBack(){
		Intent data = getIntent();
		data.putExtra("s_count", calSelectedCount());
		setResult(RESULT_OK, data);
		finish();
	}
	
	private int calSelectedCount(){
		int sum = 0;
		for (ImageItem item : dataList) {
			if(item.isSelected){
				sum++;
			}
		}
		return sum;
	}
	
	/**
	 * Takes the album picked in the fragment, pops that fragment and shows the album's name.
	 */
	public void selectAlbum(GroupAlbumListModel item){
		getSupportFragmentManager().popBackStack();
		albumItem = item;
		selectAlbum.setText(albumItem.getName());
	}

	/**
	 * Unflags every item and clears the shared map before leaving, so this selection is not
	 * restored on the next open.
	 */
	private void cancel() {
		for (ImageItem item : dataList) {
			if (item.isSelected) {
				item.isSelected = false;
			}
		}
		map.clear();
		UIhelper.goBack(this);
	}
	
	/**
	 * The file and group-notice actions get the "files" wording of the limit toast; all other
	 * actions get the "pictures" wording.
	 */
	private void showMessage() {
		String action = AppContext.getInstance().getCameraAction();
		if ("start_from_file".equals(action) || "start_from_group_notice".equals(action)) {
			FoxToast.showToast(this, R.string.class_picture_nine_files, Toast.LENGTH_SHORT);
		}else {
			FoxToast.showToast(this, R.string.class_picture_nine_pictures, Toast.LENGTH_SHORT);
		}
	}

	private class PreviewPageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object instantiateItem(View view, int position) {
			PhotoView img = new PhotoView(ImageGridActivity.this);
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			AppContext.getInstance().getBitmapManager().displayImage("file://" + dataList.get(position).imagePath, img, adapter.getOptions());
			((ViewPager) view).addView(img);
			
			return img;
			
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}
	
	/**
	 * Maps an adapter position to a grid child by subtracting the first visible position: item 14
	 * with 12 first visible gives child 2. Off-screen items have no child and are skipped.
	 */
	private void updateView(int itemIndex, boolean isSelected) {

		int vis = gridView.getFirstVisiblePosition();
		int viewIndex = itemIndex - vis;
		View view = gridView.getChildAt(viewIndex);
		if (view != null) {

			ImageView box = (ImageView) view.findViewById(R.id.isselected);
			if (box != null) {
				box.setSelected(isSelected);
			}
		}
	}
	
	/**
	 * Taps on items that are not selectable are ignored. Picking past the cap shows the limit
	 * toast, while deselecting always works. Chat mode also refreshes the bottom tools, the
	 * selectability and the thumbnail tints.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		ImageItem item = (ImageItem)parent.getItemAtPosition(position);
		
		if(!item.selectAble){
			return;
		}
		
		if (!item.isSelected && Bimp.drr.size() + totalNumb == 9) {
			showMessage();
		}else{
			// Records the kind of the last tapped item; send uses it for routing.
			isVideo = item.isVideo;
			item.isSelected = !item.isSelected;
			if(item.isSelected){
				// The earlier pick is unflagged, its cell redrawn, the map emptied and totalNumb
				// reset to 0, so after the increment below the count is 1.
				if(selectModel == SINGLE_SELECT_MODEL){
					if(preChecked != null){
						preChecked.isSelected = false;
						updateView(dataList.indexOf(preChecked), false);
						map.clear();
						totalNumb = 0;
					}
				}
				totalNumb++;
				if("start_from_chat".equals(AppContext.getInstance().getCameraAction())){
					map.put(item.imagePath, item);
				}else{
					map.put(item.imagePath, item.imagePath);
				}
				preChecked = item;
			}else{
				preChecked = null;
				totalNumb--;
				map.remove(item.imagePath);
			}
			onListen(totalNumb, position);
			updateView(position, item.isSelected);
			
			String action = AppContext.getInstance().getCameraAction();
			if ("start_from_chat".equals(action)) {
				updateBottomTools(item.isVideo);
				updateSelectAble();
				updateDrawable();
			}
		}
	}
	
	/**
	 * Takes the media kind of the first flagged item and leaves only unflagged items of that same
	 * kind selectable, so photos and videos are not mixed. With nothing flagged, every item
	 * becomes selectable again.
	 */
	private void updateSelectAble() {
		boolean hasSelected = false;
		boolean type = false;
		for (ImageItem imageItem : dataList) {
			if(imageItem.isSelected){
				hasSelected = true;
				type = imageItem.isVideo;
				break;
			}
		}
		if(hasSelected){
			for (ImageItem imageItem : dataList) {
				if(!imageItem.isSelected){
					imageItem.selectAble = imageItem.isVideo == type;
				}
			}
		}else{
			for (ImageItem imageItem : dataList) {
				imageItem.selectAble = true;
			}
		}
	}
	
	/**
	 * Walks the visible cells, pairing child i with adapter position (first visible + i). It
	 * clears the filter on selectable items and applies the LightingColorFilter to the rest; cells
	 * without a drawable are skipped.
	 */
	private void updateDrawable() {
		LightingColorFilter colorFilter = new LightingColorFilter(0xff666666, 0x444444);
		for (int i  = 0; i < gridView.getChildCount(); i++) {
			ImageView image = (ImageView) gridView.getChildAt(i).findViewById(R.id.image);
			Drawable drawable = image.getDrawable();
			if(drawable != null){
				ImageItem item = (ImageItem)adapter.getItem(gridView.getFirstVisiblePosition() + i);
				if(item.selectAble){
					drawable.clearColorFilter();
				}else{
					drawable.setColorFilter(colorFilter);
				}
			}
		}
	}
	
	/**
	 * Shows the save checkbox when anything is flagged, and for photos also the album picker,
	 * registering this activity as their listener; with nothing flagged it hides both. Returns
	 * whether anything is flagged.
	 */
	private boolean updateBottomTools(boolean isVideo){

		boolean hasSelected = false;
		for (ImageItem imageItem : dataList) {
			if (imageItem.isSelected) {
				hasSelected = true;
				break;
			}
		}

		if (hasSelected) {
			if (isVideo) {
				saveConfirm.setVisibility(View.VISIBLE);
				saveConfirm.setText(R.string.save_file_tips);
				saveConfirm.setOnCheckedChangeListener(this);
			} else {
				saveConfirm.setVisibility(View.VISIBLE);
				selectAlbum.setVisibility(View.VISIBLE);
				selectAlbum.setOnClickListener(this);
				saveConfirm.setText(R.string.save_pic_tips);
				saveConfirm.setOnCheckedChangeListener(this);
			}
		} else {
			saveConfirm.setVisibility(View.GONE);
			selectAlbum.setVisibility(View.GONE);
		}
		
		return hasSelected;
	}
	
}
