/*
 * Shows a grid of backgrounds where the last cell opens a dialog to choose between the album and
 * the camera, and every other cell opens PreviewActivity for that position. An album pick comes
 * back as request 0 with a content URI. A camera shot comes back as request 1 and was written to
 * the file named by photoName, whose URI is kept in origUri. Either image is handed to
 * CropViewActivity. A child that returns result code 1 closes this screen.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.com.belterix.clover.adapter.ChangeAdapter;
import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.clover.dialog.FoxListViewDialog;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.daxing.clover.R;

import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChangeBackgroudActivity extends FoxIocActivity {

	@ViewInject(id = R.id.widget_class_pics_album_gridview)
	GridView gridView;
	private ChangeAdapter adapter;
	private HeaderView headerView;
	private FoxListViewDialog dialogOperater;
	private Uri origUri;
	private String photoName;
	
	{
		// Built in the instance initializer, so the path exists before onCreate and stays the same
		// for both the camera output and the later crop.
		photoName = Constants.buildOriginPictureName("cropper.png");
	}
	
	private FoxListViewDialog.OnDialogDisplayListener dialogDisplayListener = new FoxListViewDialog.OnDialogDisplayListener() {
		
		@Override
		public void onDialogShow() {
			dialogOperater.flush();
		}
		
		@Override
		public void onDialogHide() {
			
		}
	};
	
	private AdapterView.OnItemClickListener popItemClickListener = new  AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions follow the order operationsList is filled in onCreate: 0 is the album
			// entry and 1 is the camera entry.
			switch (position) {
			case 0:
				Intent i = new Intent(Intent.ACTION_PICK, null);
				i.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(i, 0);
			break;
			case 1:
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra("orientation", false);
				// getCameraTempFile also stores the URI in origUri, because onActivityResult reads
				// that field for request 1 instead of the result intent.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());
				startActivityForResult(intent, 1);
			break;
			}
			
		}
	};
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The last cell works as the add button. With getTotalItem() of 5, position 4 opens
			// the dialog and positions 0 to 3 open the preview.
			if((adapter.getTotalItem()-1) == position)
				dialogOperater.show();
			else
				toPreview(position);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.view_change_backgroud);
		
		this.headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
        headerView.setTitle(R.string.preview_chage_title);
		
		adapter = new ChangeAdapter(this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(itemClickListener);
		
		List<TagItem> operationsList = new ArrayList<TagItem>();
		operationsList.add(new TagItem(getString(R.string.from_album)));
		operationsList.add(new TagItem(getString(R.string.from_camara)));
		ListDialogAdapter adtReceiver = new ListDialogAdapter(operationsList, false, ChangeBackgroudActivity.this, false);
		
		dialogOperater = new FoxListViewDialog(this, R.string.preview_chage_title, adtReceiver);
        dialogOperater.setOnDialogDisplayListener(dialogDisplayListener);
        dialogOperater.setOnItemClickListener(popItemClickListener);
	}
	
	private Uri getCameraTempFile() {
        File file = new File(photoName);
        Uri uri =  Uri.fromFile(file);
		origUri = uri;
		return uri;
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// The dialog is closed only after a successful result, so a cancelled pick leaves it
			// open for another try.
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
			
		}else if(resultCode == 1){
			// Result code 1 equals Activity.RESULT_FIRST_USER; from any child it ends this screen
			// as well.
			finish();
		}
	}
	
	private void toPreview(int position){
		Intent intent = new Intent();
		// The grid position is passed as the drawable index. The request code 1 here makes the
		// preview's result go through the same onActivityResult branches.
		intent.putExtra("drawbleId", position);
		intent.setClass(this, PreviewActivity.class);
		startActivityForResult(intent, 1);
	}
	
	private void startActionCrop(Uri uri) {
        Intent intent = new Intent();
        intent.setClass(this, CropViewActivity.class);
        // The URI travels as a Parcelable extra under "uri", whether it is a gallery content URI
        // or the camera's file URI.
        intent.putExtra("uri", uri);
        startActivityForResult(intent, 1);
    }
}
