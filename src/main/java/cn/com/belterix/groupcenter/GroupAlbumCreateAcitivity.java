/*
 * Lets the user create a new group album or edit an existing one, then records the change as a
 * group operation entry. onCreate reads the intent extras and fills the form. Tapping the header's
 * commit text checks the name, shows a loading window and starts a GroupAlbumTask, keeping the
 * button disabled until taskListener answers. On success the album model is created or updated,
 * GroupPicUpdateManager is told to refresh, and a picture-type entry is inserted through
 * ChatUtils. The flow then opens GroupPublishPicture, asks whether to upload pictures, or just
 * finishes. The click handler and the listener share name, description, albumModel and forumDTO.
 */
package cn.com.belterix.groupcenter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.chat.ChatUtils;
import cn.com.belterix.chat.bean.SysType;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.contact.bean.ForumDTO;
import cn.com.belterix.groupcenter.bean.GroupAlbumListModel;
import cn.com.belterix.groupcenter.bean.GroupNoticePubModel;
import cn.com.belterix.groupcenter.task.GroupAlbumTask;
import cn.com.belterix.util.StringUtils;

import com.torrevio.view.BaseActivity;
import com.elrazo.multiselectalbum.LoadingWindow;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupAlbumCreateAcitivity extends BaseActivity {
    /**
     * Captured from the inputs when commit is tapped, and later copied into albumModel by
     * taskListener.
     */
    private String name;
    private String description;


    private HeaderView headerView;
    /**
     * Intent extra key used both to receive an album to edit and to pass the album on to
     * GroupPublishPicture.
     */
    private final String ALBUM = "album";
    private InputMethodManager imm;
    @Bind(R.id.widget_class_pics_create_name) EditText nameEditText;
    @Bind(R.id.widget_class_pics_create_desc) EditText desceEditText;

    private TextView commitButton;
    /**
     * Non-null means edit mode. It comes from the incoming extra, or is built in taskListener
     * after a successful create.
     */
    private GroupAlbumListModel albumModel;
    private ForumDTO forumDTO;

    private GroupAlbumTask albumTask;
    private LoadingWindow loadingWindow;
    private AppContext appContext;
    /**
     * Taken from the intent extra of the same name. It decides which extra key forumDTO comes from
     * and what happens after a create.
     */
    private boolean isFromJXTgroup=false;
    
    @Override
    protected void onCreate(Bundle arg0)
    {
        super.onCreate(arg0);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        appContext = (AppContext)getApplication();
        setContentView(R.layout.group_album_create);
        // Read before init, because init uses it to pick the forum extra key.
        isFromJXTgroup=getIntent().getBooleanExtra("isFromJXTgroup", false);
        init(arg0);
    }

    private void init(Bundle arg0) {
        headerView = new HeaderView(this, ViewType.TWEET_WEIKE);
        headerView.onCreate(arg0);
        headerView.setTitle(R.string.album_creates);
        commitButton = headerView.getOperateTextView();
        commitButton.setVisibility(View.VISIBLE);
        commitButton.setText(R.string.class_picture_over);
        commitButton.setOnClickListener(createAlbumClickListener);
        albumModel = (GroupAlbumListModel)getIntent().getSerializableExtra(ALBUM);
        // Normally read from key_forum_dto. When launched from the album chooser with
        // isFromJXTgroup, the forum arrives under forumDTO instead, so that key overrides it.
        forumDTO = (ForumDTO)getIntent().getParcelableExtra("key_forum_dto");
        if(isFromJXTgroup) {
        	forumDTO = (ForumDTO)getIntent().getParcelableExtra("forumDTO");
        }
        // Edit mode fills the form from the existing album. setSelection puts the cursor after the
        // last character, e.g. at index 4 for the name "Trip".
        if (albumModel != null) {
            headerView.setTitle(R.string.class_album_edit);
            String oldName = albumModel.getName();
            if (!StringUtils.isEmpty(oldName)) {
                nameEditText.setText(oldName);
                nameEditText.setSelection(oldName.length());
            }
            String oldDes = albumModel.getDescription();
            if (!StringUtils.isEmpty(oldDes)) {
                desceEditText.setText(oldDes);
            }
        }
    }
    private View.OnClickListener createAlbumClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            name = nameEditText.getText().toString();
            description = desceEditText.getText().toString();
            // Goes on only when a name was entered. Otherwise isCanCreate has already shown a
            // warning and nothing is sent.
            if (isCanCreate()) {
                imm.hideSoftInputFromWindow(nameEditText.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                showLoadWindow(v);
                // The numeric album id is sent as a string. A null id is passed when creating.
                if (albumModel != null) {
                    initTask(albumModel.getId()+"", name,
                            description);
                }else {
                    initTask(null, name, description);
                }
                // Stops a second submit while the request runs. Both listener callbacks make the
                // button clickable again.
                commitButton.setClickable(false);
            }
        }
    };

    private BaseTask.TaskListener<GroupNoticePubModel> taskListener = new BaseTask.TaskListener<GroupNoticePubModel>() {
        @Override
        public void onSuccess(GroupNoticePubModel result) {
            hindLoadWindow();
            commitButton.setClickable(true);
            boolean isCreate = false;
            if (result.isSuccess()) {
                String msg;
                // Create branch: builds a new model from the id returned by the server and the
                // current host user's id, so it can be passed on to GroupPublishPicture.
                if (albumModel == null) {// create
                    msg = getString(R.string.album_create_success,appContext.getHost().getName());
                    isCreate = true;
                    albumModel = new GroupAlbumListModel();
                    albumModel.setId(result.getId());
                    albumModel.setUid(appContext.getHost().getId());
                } else {// editor
                    msg = getString(R.string.album_edit_success,appContext.getHost().getName());
                }
                albumModel.setName(name);
                albumModel.setDescription(description);
                GroupPicUpdateManager.getInstance().freshPic("pic");
                ChatUtils builder = new ChatUtils();
                String sysType = SysType.PICTURE.getSysTypeValue();
                // The local name declared next holds the forum's name and hides the field of the
                // same name. The JSON below therefore reads the album name through
                // GroupAlbumCreateAcitivity.this.name.
                String account = builder.getGroupId(forumDTO);
                String name = forumDTO.getName();
                JSONObject jsonBuilder = new JSONObject();
                try {
                    jsonBuilder.put("albumName", GroupAlbumCreateAcitivity.this.name);
                    jsonBuilder.put("id", albumModel.getId());
                    jsonBuilder.put("uid", albumModel.getUid());
                } catch (JSONException e1) {}
                builder.insertGroupOperateInfo(sysType, account, name, msg, jsonBuilder.toString(), 0);
                if (isCreate) {
                	// When opened from the album chooser, go straight to GroupPublishPicture with
                	// a fresh model (count 0) under albumModel_group_new. Otherwise ask first
                	// through the upload dialog.
                	if (isFromJXTgroup) {
                		Intent intent=new Intent(GroupAlbumCreateAcitivity.this,GroupPublishPicture.class);
                		GroupAlbumListModel albumModelGroupNew=new GroupAlbumListModel();
                		albumModelGroupNew.setCount(0);
                		albumModelGroupNew.setId(albumModel.getId());
                		albumModelGroupNew.setName(nameEditText.getText().toString());
                		intent.putExtra("albumModel_group_new", albumModelGroupNew);
                		startActivity(intent);
                		GroupAlbumCreateAcitivity.this.finish();
					}else {
						upLoadPicture(getString(R.string.class_picture_create_success));
					}
                } else {
                    // Edit branch: passes the updated model to GroupPicUpdateManager, then closes.
                    GroupPicUpdateManager.getInstance().freshEditPic(albumModel);
                    finish();
                }
            } else {
                // Server refused the request. Its message is shown and the screen stays open for
                // another try.
                FoxToast.showException(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onFailed(HttpConnectException exception) {
            // Network failure: warn, hide the loading window and allow another submit.
            FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
            hindLoadWindow();
            commitButton.setClickable(true);
        }
    };

    /**
     * Cancels a previous request that is still running, then starts a new one. The arguments are
     * forum id, forum field id, album id (null on create), name, description and a final null.
     */
    private void initTask(String albumId, String name, String description) {
        if (albumTask != null && albumTask.getStatus() == AsyncTask.Status.RUNNING) {
            albumTask.cancel(true);
        }
        albumTask = new GroupAlbumTask();
        albumTask.setTaskListener(taskListener);
        albumTask.execute(forumDTO.getId()+"",forumDTO.getFieldId() + "" ,albumId, name, description, null);
        
    }

    /**
     * Returns false and shows a warning when the captured name is empty.
     */
    private Boolean isCanCreate() {
        Boolean b = true;
        if ("".equals(name) || StringUtils.isEmpty(name)) {
            FoxToast.showWarning(this, R.string.class_album_input, Toast.LENGTH_SHORT);
            b = false;
        }
        return b;
    }

    private void showLoadWindow(View v) {
        loadingWindow = new LoadingWindow(this, v);
        loadingWindow.show();
    }

    /**
     * Guarded because loadingWindow is only set after showLoadWindow has run.
     */
    private void hindLoadWindow() {
        if (loadingWindow != null) {
            loadingWindow.dismiss();
        }
    }

    /**
     * Asks, after a create, whether to upload pictures. Yes opens GroupPublishPicture with the
     * album under ALBUM and the forum under key_forum_dto. No dismisses the dialog. Either answer
     * closes this screen.
     */
    private void upLoadPicture(final String title) {
        final FoxConfirmDialog dialogWarning = new FoxConfirmDialog(this, title, getString(R.string.class_upload_pictures)+"?");
        dialogWarning.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.putExtra(ALBUM, albumModel);
                intent.putExtra("key_forum_dto", forumDTO);
                intent.setClass(GroupAlbumCreateAcitivity.this, GroupPublishPicture.class);
                startActivity(intent);
                GroupAlbumCreateAcitivity.this.finish();
            }
        });
        dialogWarning.setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogWarning.dismiss();
                GroupAlbumCreateAcitivity.this.finish();
            }
        });
        dialogWarning.show();
    }

    
    /**
     * A request still running when the screen is destroyed is cancelled.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (albumTask != null && albumTask.getStatus() == AsyncTask.Status.RUNNING) {
            albumTask.cancel(true);
        }
    }
}
