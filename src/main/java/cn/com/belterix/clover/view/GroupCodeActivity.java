/*
 * Shows a QR code for the group passed in under "key_forum_dto" and lets the user save it as an
 * image. onCreate shows the group name and, for a non-zero id, encodes a Gson JSON of the host
 * uid, the group id and the type "groupCode" into a square bitmap half the screen wide. A long
 * press on the code remembers the pressed view and opens a one-item list dialog. Choosing the item
 * writes the view's drawing cache as a JPEG into the save folder and passes the file to a media
 * scan. With no forum in the intent the screen finishes at once.
 */
package cn.com.belterix.clover.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.clover.dialog.FoxListViewDialog;
import cn.com.belterix.contact.bean.ForumDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.groupcenter.bean.GroupQRModel;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.daxing.clover.R;

import com.google.gson.Gson;
import com.google.zxing.CreateQRImage;
import com.google.zxing.WriterException;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.elrazo.multiselectalbum.Bimp;
import com.tools.BitmapUtils;
import cn.com.belterix.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 班群二维码
 */
public class GroupCodeActivity extends FoxIocActivity {
    
    private HeaderView mHeaderView;
    private LayoutInflater inflater;
    /**
     * After onCreate this holds half the screen width in pixels and serves as both the image size
     * and the QR bitmap size; a 1080 px wide screen gives 540 x 540.
     */
    private int mScreenWidth;
    private AppContext appContext;
    
    @ViewInject(id = R.id.parent_layout)
    private RelativeLayout parent_layout;
    @ViewInject(id = R.id.tv_group_name)
    private TextView groupName;
    @ViewInject(id = R.id.iv_code)
    private ImageView imageView;
    private RelativeLayout.LayoutParams params;
    
    private FoxListViewDialog dialog;
    private ListDialogAdapter dialogAdapter;
    
    /**
     * Holds only the save entry, which is why the item listener ignores the position.
     */
    private List<TagItem> operationsList = new ArrayList<TagItem>();
    
    private OnItemClickListener onItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // saveView was set by the long-press listener, which is the only place that shows this
            // dialog.
            saveViewToSd(saveView);
            dialog.dismiss();
        }
    };
    
    private View saveView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_code_layout);
        initHeader(savedInstanceState);
        // Must run before init, which applies params and uses the width for the bitmap.
        mScreenWidth = getScreenWidth() / 2;
        params = new RelativeLayout.LayoutParams(mScreenWidth, mScreenWidth);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        appContext = AppContext.getInstance();
        TagItem tagItme = new TagItem(getString(R.string.view_oper_dialog_item_save));
        operationsList.add(tagItme);
        dialogAdapter = new ListDialogAdapter(operationsList, false, this, false);
        dialog = new FoxListViewDialog(this, R.string.view_oper_dialog_title, dialogAdapter);
        dialog.setOnItemClickListener(onItemClickListener);
        // A missing DTO closes the screen, and an id of 0 shows the name without any code image.
        ForumDTO forumDTO = (ForumDTO) getIntent().getParcelableExtra("key_forum_dto");
        if (forumDTO != null) {
            groupName.setText(forumDTO.getName());
            if (forumDTO.getId() != 0) {
                init(forumDTO.getId() + "");
            }
        } else {
            finish();
        }
        
    }

    void initHeader(Bundle savedInstanceState) {
        mHeaderView = new HeaderView(this);
        mHeaderView.onCreate(savedInstanceState);
        mHeaderView.setTitle(R.string.group_code);
        mHeaderView.getRivBack().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GroupCodeActivity.this.finish();
            }
        });
    }
    
    /**
     * groupCode is the group id as a decimal string. If encoding throws WriterException it is only
     * printed, so the image stays empty and gets no long-press listener.
     */
    private void init(String groupCode) {
        Gson gson = new Gson();
        GroupQRModel model = new GroupQRModel();
        imageView.setLayoutParams(params);
        try {
            model.setUid(appContext.getHost().getId());
            model.setId(groupCode);
            model.setType("groupCode");
            imageView.setImageBitmap(CreateQRImage.createQRBitmap(gson.toJson(model), 
                    mScreenWidth, mScreenWidth));
            imageView.setOnLongClickListener(new OnLongClickListener() {
    
                @Override
                public boolean onLongClick(View v) {
                    // The pressed view is kept for the dialog's item listener, which saves it
                    // later.
                    saveView = v;
                    dialog.show(false);
                    // Returning true consumes the long press.
                    return true;
                }
            });
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }
    
    private int getScreenWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }
    
    /**
     * An empty path from Constants.buildSavePicturePath is treated as no SD card mounted, and the
     * method returns with a warning.
     */
    private void saveViewToSd(View v) {
        String filePath = Constants.buildSavePicturePath();
        if (StringUtils.isEmpty(filePath)) {
            FoxToast.showWarning(this, R.string.sd_card_no_mound, 1000);
            return;
        } else {
            // The file name is the current time in milliseconds plus ".jpg", so repeated saves get
            // different names.
            String fileName = System.currentTimeMillis() + ".jpg";
            // Drawing cache is enabled first so getDrawingCache returns a bitmap of the view as
            // drawn, here the QR image.
            v.setDrawingCacheEnabled(true);
            Bitmap bitmap = v.getDrawingCache();
            boolean result = BitmapUtils.persistImageToSdCard(filePath, fileName, bitmap);
            if (result) {
                // The success text is formatted with the folder path and the file name.
                String success = getString(R.string.view_oper_result_success_tips, filePath, fileName);
                FoxToast.showToast(this, success, 1000);
                Bimp.scanPhoto(this, filePath + fileName);
            } else {
                FoxToast.showToast(this, R.string.view_oper_result_fail_tips, 1000);
            }
        }
    }
}
