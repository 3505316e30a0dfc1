/*
 * Shows a group scanned from a QR code and lets the user join it. onCreate reads the GroupQRModel
 * passed as the "groupCode" extra, shows the group avatar and starts requestDatas. That request
 * loads the group's name and member count, and only then shows and enables the add button. Tapping
 * add disables the button and runs addGroup: on success it opens the group chat with a ForumDTO
 * built from the cached name and count and closes this screen, and on failure it re-enables the
 * button and shows a toast. Both requests share one spinning loading image.
 */
package cn.com.belterix.groupcenter;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.model.SuccessMessageModel;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.UIUtils;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.contact.bean.ForumDTO;
import cn.com.belterix.contact.bean.ForumMemberDTO;
import cn.com.belterix.groupcenter.bean.GroupQRModel;
import cn.com.belterix.tweet.api.TweetApi;

import com.google.gson.Gson;
import com.torrevio.view.BaseActivity;
import com.tools.HttpUtils;
import com.utils.BitmapManager;

public class QRGroupActivity extends BaseActivity {

    /**
     * These annotated views are assigned by QRGroupActivity$$ViewBinder.bind.
     */
    @Bind(R.id.loading)
    ImageView loading; // 加载

    @Bind(R.id.icon)
    ImageView icon; // 图标
    @Bind(R.id.name)
    TextView tvName; // 群名称
    @Bind(R.id.number)
    TextView tvNumber; // 成员

    @Bind(R.id.add)
    Button btAdd; // 加入

    private AppContext appContext;
    private Animation animLoading;
    private HeaderView mHeaderView;

    private BaseTask<Void, ForumMemberDTO> requestDataTask;

    private GroupQRModel groupQRModel;
    private BitmapManager bitmapManager;
    private HttpUtils httpUtils;
    private BaseTask<Void, SuccessMessageModel> addGroupTask;
    private TweetApi tweetService;
    /**
     * total and name are cached by requestDatas so that the chat DTO can be built after a
     * successful join.
     */
    private int total;
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_group_activity);
        appContext = AppContext.getInstance();
        httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
        tweetService = (TweetApi) BeanFactoryProxy.getBean("tweetService");
        animLoading = AnimationUtils.loadAnimation(appContext, R.anim.circle);
        mHeaderView = new HeaderView(this);
        mHeaderView.onCreate(savedInstanceState);
        mHeaderView.setTitle(R.string.group_code_add);
        // The extra must be present, because the next lines dereference groupQRModel.
        groupQRModel = (GroupQRModel) getIntent().getSerializableExtra("groupCode");
        bitmapManager = appContext.getBitmapManager();
        String avatarUrl = Constants.buildGroupAvatarUrl(httpUtils.getHost(), groupQRModel.getId());
        bitmapManager.displayForumAvatarImage(avatarUrl, icon);
        requestDatas(groupQRModel.getId(), groupQRModel.getUid());
        btAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addGroup();
                // The button stays disabled until a callback of the join task re-enables it.
                btAdd.setEnabled(false);
                showLoading();
            }
        });

    }


    private void showLoading() {
        loading.setVisibility(View.VISIBLE);
        loading.startAnimation(animLoading);
    }

    private void hideLoading() {
        loading.clearAnimation();
        loading.setVisibility(View.GONE);
    }


    private void addGroup() {
        // A join that is still running is cancelled before the field is replaced, so only the
        // latest task is kept.
        if (addGroupTask != null && addGroupTask.getStatus() == AsyncTask.Status.RUNNING) {
            addGroupTask.cancel(true);
        }
        addGroupTask = new BaseTask<Void, SuccessMessageModel>() {
            @Override
            protected SuccessMessageModel doInBackground(Void... params) {
                SuccessMessageModel data = null;
                try {
                    Gson gson = new Gson();
                    // Sends the current user's id, the group id and the uid of the user who shared
                    // the code.
                    String json = tweetService.addGroupById(QRGroupActivity.this, appContext.getHost().getId(), groupQRModel.getId(), groupQRModel.getUid());
                    data = gson.fromJson(json, SuccessMessageModel.class);
                } catch (Exception e) {
                    publishProgress(new HttpConnectException(e.getMessage()));
                }
                return data;
            }
        };
        addGroupTask.setTaskListener(new BaseTask.TaskListener<SuccessMessageModel>() {
            @Override
            public void onSuccess(SuccessMessageModel result) {
                hideLoading();
                btAdd.setEnabled(true);
                if (result != null) {
                    if (result.isSuccess()) {
                        FoxToast.showToast(getApplicationContext(), R.string.join_succes, Toast.LENGTH_SHORT);
                        ForumDTO dto = new ForumDTO();
                        // The group id string must parse as a long; the field id 3 is the same
                        // value passed to loadForumInfo.
                        dto.setId(Long.valueOf(groupQRModel.getId()));
                        dto.setFieldId(3L);
                        // Counts the user who just joined: a loaded total of 12 gives 13.
                        dto.setTotal(total + 1);
                        dto.setName(name);
                        UIUtils.toChatView(QRGroupActivity.this, groupQRModel.getId(), dto);
                        finish();
                    } else {
                        FoxToast.showWarning(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT);
                    }
                } else {
                    // A null result, from an exception during the request, is shown as a network
                    // error.
                    FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                hideLoading();
                btAdd.setEnabled(true);
                FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
            }
        });
        addGroupTask.execute();
    }

    private void requestDatas(final String id, final String shareUid) {
        showLoading();
        if (requestDataTask != null && requestDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            requestDataTask.cancel(true);
        }
        requestDataTask = new BaseTask<Void, ForumMemberDTO>() {
            @Override
            protected ForumMemberDTO doInBackground(Void... params) {
                ForumMemberDTO data = null;
                try {
                    // The id is parsed inside the try, so a non-numeric id is caught and leaves
                    // the result null.
                    data = tweetService.loadForumInfo(shareUid, Long.valueOf(id), 3L, QRGroupActivity.this, null);
                } catch (Exception e) {
                    publishProgress(new HttpConnectException(e.getMessage()));
                }
                return data;
            }
        };
        requestDataTask.setTaskListener(new BaseTask.TaskListener<ForumMemberDTO>() {
            @Override
            public void onSuccess(ForumMemberDTO result) {
                hideLoading();
                if (result != null) {
                    tvName.setText(result.getName());
                    // Cached for the ForumDTO that is built after joining.
                    total = result.getTotal();
                    tvNumber.setText(result.getTotal() + getString(R.string.member));
                    name = result.getName();
                    btAdd.setEnabled(true);
                    btAdd.setVisibility(View.VISIBLE);
                } else {
                    // A null result, from an exception or an empty response, leaves the add button
                    // as it was and shows a network error.
                    FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                hideLoading();
                FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
            }
        });
        requestDataTask.execute();
    }
}
