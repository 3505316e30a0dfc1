/*
 * Shows a group's QR code. The activity reads a ForumDTO extra and shows its name; when the group
 * id is non-zero, it encodes a JSON of the current user's id, the group id and a fixed type into a
 * square bitmap half the screen wide. A long press on the image records the pressed view and opens
 * a one-item dialog. Choosing that item draws the view into a JPEG on external storage and asks
 * the media scanner to index it. onCreate builds the layout params, dialog and app context before
 * init runs, because init uses all three.
 */
package cn.com.belterix.groupcenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.clover.dialog.FoxListViewDialog;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.contact.bean.ForumDTO;
import cn.com.belterix.groupcenter.bean.GroupQRModel;
import cn.com.belterix.util.StringUtils;

import com.google.gson.Gson;
import com.google.zxing.CreateQRImage;
import com.google.zxing.WriterException;
import com.torrevio.view.BaseActivity;
import com.elrazo.multiselectalbum.Bimp;
import com.tools.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupCodeActivity extends BaseActivity {

    private HeaderView mHeaderView;
    /**
     * Half the screen width in pixels, used as each side of the square QR image and as the
     * encoder's width and height.
     */
    private int mScreenWidth;
    private RelativeLayout.LayoutParams params;
    private List<TagItem> operationsList = new ArrayList<TagItem>();
    @Bind(R.id.parent_layout)
    RelativeLayout parent_layout;
    @Bind(R.id.tv_group_name)
    TextView groupName;
    @Bind(R.id.iv_code)
    ImageView imageView;
    private LayoutInflater inflater;
    private AppContext appContext;
    private FoxListViewDialog dialog;
    private ListDialogAdapter dialogAdapter;
    /**
     * The view that was last long-pressed; it is set before the dialog shows, so the item click
     * knows which view to save.
     */
    private View saveView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_code_layout);
        initHeader(savedInstanceState);
        // For example, a 1080-pixel-wide display gives 540, so the QR image is 540 by 540 pixels,
        // centred in its parent.
        mScreenWidth = getScreenWidth() / 2;
        params = new RelativeLayout.LayoutParams(mScreenWidth, mScreenWidth);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        appContext = AppContext.getInstance();
        // The dialog gets a single entry, so any item click means "save".
        TagItem tagItme = new TagItem(getString(R.string.view_oper_dialog_item_save));
        operationsList.add(tagItme);
        dialogAdapter = new ListDialogAdapter(operationsList, false, this, false);
        dialog = new FoxListViewDialog(this, R.string.view_oper_dialog_title, dialogAdapter);
        dialog.setOnItemClickListener(onItemClickListener);
        ForumDTO forumDTO = getIntent().getParcelableExtra("key_forum_dto");
        // finish() does not end onCreate, so the else branch is what keeps the binding code away
        // from a missing extra.
        if(forumDTO == null){
            finish();
        }else{
            groupName.setText(forumDTO.getName());
            // An id of 0 still shows the group name but leaves the image without a code or a
            // long-press handler.
            if(forumDTO.getId() != 0){
                init(""+forumDTO.getId());
            }
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The clicked position is ignored because the list holds only the save entry.
            saveViewToSd(saveView);
            dialog.dismiss();
        }
    };

    //目前只添加保存到sd卡功能  TODO 可扩展
    private void saveViewToSd(View view) {
        String path = Constants.buildSavePicturePath();
        // An empty path is taken to mean no storage is mounted, and only a warning toast is shown.
        if (StringUtils.isEmpty(path)) {
            FoxToast.showWarning(this, R.string.sd_card_no_mound, 1000);
        } else {
            // The millisecond timestamp gives each saved image its own file name.
            String name = System.currentTimeMillis() + ".jpg";
            // The drawing cache must be enabled for getDrawingCache to return a bitmap of what the
            // view currently shows.
            view.setDrawingCacheEnabled(true);
            Bitmap bitmap = view.getDrawingCache();
            boolean result = BitmapUtils.persistImageToSdCard(path, name, bitmap);
            if (result) {
                String message = getString(R.string.view_oper_result_success_tips, path, name);
                FoxToast.showToast(this, message, 1000);
                Bimp.scanPhoto(this, path + name);
            } else {
                FoxToast.showToast(this, R.string.view_oper_result_fail_tips, 1000);
            }
        }
    }

    void initHeader(Bundle savedInstanceState) {
        mHeaderView = new HeaderView(this);
        mHeaderView.onCreate(savedInstanceState);
        mHeaderView.setTitle(R.string.group_code);
        mHeaderView.getRivBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void init(String groupId) {
        Gson gson = new Gson();
        GroupQRModel model = new GroupQRModel();
        imageView.setLayoutParams(params);
        try {
            // The model carries the host user's id, the group id and the fixed type "groupCode";
            // Gson serialises it, and that text is what the QR bitmap encodes.
            model.setUid(appContext.getHost().getId());
            model.setId(groupId);
            model.setType("groupCode");
            imageView.setImageBitmap(CreateQRImage.createQRBitmap(gson.toJson(model), mScreenWidth, mScreenWidth));
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    saveView = view;
                    dialog.show(false);
                    return true;
                }
            });
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    private int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

}
