/*
 * Lets the user pick a new background from a grid. Every cell but the last opens PreviewActivity
 * for that index, and the last cell opens a dialog offering an album pick or a camera capture.
 * Both image sources are passed on to CropViewActivity. Results come back through
 * onActivityResult, keyed by request code. A result code of 1, which PreviewActivity sets after a
 * successful change, closes this screen as well. onCreate builds the dialog and its listeners, so
 * it must run before any click arrives.
 */
package cn.com.belterix.tweet;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import butterknife.Bind;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.clover.dialog.FoxListViewDialog;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.view.CropViewActivity;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.tweet.adapter.ChangeAdapter;

import com.torrevio.view.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChangeBackgroudActivity extends BaseActivity {

	@Bind(R.id.widget_class_pics_album_gridview) GridView gridView;

	private ChangeAdapter adapter;
	/**
	 * Set by getCameraTempFile when the camera is launched and read back when the capture result
	 * returns, because that result is cropped from this URI rather than from the returned intent.
	 */
	private Uri origUri;

	private String photoName = Constants.buildOriginPictureName("cropper.png");
	private FoxListViewDialog dialogOperater;
	private HeaderView headerView;

	private FoxListViewDialog.OnDialogDisplayListener dialogDisplayListener = new FoxListViewDialog.OnDialogDisplayListener() {
		@Override
		public void onDialogShow() {
			dialogOperater.flush();
		}
		@Override
		public void onDialogHide() {
		}
	};

	private AdapterView.OnItemClickListener popItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(final AdapterView<?> parent,
				final View view,
				final int position, final long id) {
			// Positions follow the order the options were added in onCreate: 0 is the album entry
			// and 1 is the camera entry. Request codes 0 and 1 are matched again in
			// onActivityResult.
			switch (position) {
				case 0:
					Intent intentAlbum = new Intent(Intent.ACTION_PICK, null);
					intentAlbum.setDataAndType(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							"image/*");
					startActivityForResult(intentAlbum, 0);
					break;
				case 1:
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra("orientation", false);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());
					startActivityForResult(intent, 1);
					break;
			}
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// The last cell opens the source dialog. For example, with a total of 9, position 8
			// shows the dialog and positions 0 to 7 go to the preview.
			if((adapter.getTotalItem()-1)==position){
				// dialog to choose camara
				dialogOperater.show();
			}else{
				toPreview(position);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_change_backgroud);
		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.preview_chage_title);
		adapter = new ChangeAdapter(this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(itemClickListener);
		/*set dialog*/
		List<TagItem> operationsList = new ArrayList<>();
		operationsList.add(new TagItem(getString(R.string.from_album)));
		operationsList.add(new TagItem(getString(R.string.from_camara)));
		ListDialogAdapter adtReceiver = new ListDialogAdapter(operationsList, false, this, false);
		dialogOperater = new FoxListViewDialog(this, R.string.preview_chage_title, adtReceiver);
		dialogOperater.setOnDialogDisplayListener(dialogDisplayListener);
		dialogOperater.setOnItemClickListener(popItemClickListener);
	}

	private Uri getCameraTempFile() {
		File f = new File(photoName);
		Uri uri = Uri.fromFile(f);
		origUri = uri;
		return uri;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is shared by the camera capture, the preview and the crop screen, so an
		// OK result from any of them takes the crop branch with origUri. PreviewActivity reports
		// success with 1, which is not RESULT_OK (-1), so it reaches the else branch and finishes
		// this activity.
		if (resultCode == RESULT_OK) {
			dialogOperater.dismiss();
			switch (requestCode) {
				case 0:
					Uri uri = data.getData();
					startActionCrop(uri);
					break;
				case 1:
					startActionCrop(origUri);
					break;
			}
		}else if(resultCode==1){
			finish();
		}
	}

	/**
	 * to show picture detial
	 *
	 * @param position
	 */
	private void toPreview(int position) {
		Intent intent = new Intent();
		intent.putExtra("drawbleId", position);
		intent.setClass(this, PreviewActivity.class);
		startActivityForResult(intent, 1);
	}

	private void startActionCrop(Uri uri) {
		Intent ii = new Intent();
		ii.setClass(this, CropViewActivity.class);
		ii.putExtra("uri", uri);
		startActivityForResult(ii, 1);
	}

}
