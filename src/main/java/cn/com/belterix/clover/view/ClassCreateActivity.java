/*
 * Drives a two-step screen for creating a class: the user picks a level from a list fetched from
 * the server on demand, enters a year and a name, and submits them. On success the form is swapped
 * for a panel that shares the returned class code by WeChat or SMS. Both server calls run in
 * private BaseTask subclasses that parse the JSON reply with Gson and report back through a
 * TaskListener. The fetched level model, the chosen levelId and the returned classCode are state
 * shared by the click handlers. The level list must load before a level can be chosen, and a class
 * must be created before either share button does anything.
 */
package cn.com.belterix.clover.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassesApi;
import cn.com.belterix.clover.album.api.ClassesApiImpl;
import cn.com.belterix.classcenter.bean.ClassLevelModel;
import cn.com.belterix.classcenter.bean.CreateClassModel;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.dialog.AlbumDialog;
import cn.com.belterix.clover.utils.FriendsInviteShare;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.daxing.clover.R;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.elrazo.multiselectalbum.LoadingWindow;
import cn.com.belterix.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ClassCreateActivity extends FoxIocActivity{

  private HeaderView mHeaderView;
  @ViewInject(id = R.id.ll_create_completed)
  private LinearLayout llCreateCompleted;
  @ViewInject(id = R.id.ll_create_view)
  private LinearLayout llCreateView;

  @ViewInject(id = R.id.ll_class_level)
  private LinearLayout llClassLevel;

  @ViewInject(id = R.id.tv_class_level)
  private TextView tvClassLevel;

  @ViewInject(id = R.id.et_class_annual)
  private TextView etClassAnnual;

  @ViewInject(id = R.id.et_class_name)
  private TextView etClassName;

  @ViewInject(id = R.id.btn_create)
  private TextView btnCreate;

  @ViewInject(id = R.id.id_share_wechat)
  private TextView shareWechat;

  @ViewInject(id = R.id.id_share_sms)
  private TextView shareSMS;

  /**
   * Receives share results from FriendsInviteShare, which is handed this handler in onCreate.
   */
  private MyHandler settingHandler = new MyHandler(this);

  /**
   * Null until the first successful level fetch; after that the level dialog is built from it
   * without asking the server again.
   */
  private ClassLevelModel createClassLevelModel;
  /**
   * Created on the first level fetch and reused for the create request, so it already exists once
   * a level can be chosen and the create checks can pass.
   */
  private LoadingWindow loadingWindow;

  /**
   * levelId stays empty until a level is picked in the dialog; classCode stays empty until a
   * create succeeds, which keeps both share buttons inert before then.
   */
  private String levelId,classCode;

  private FriendsInviteShare friendsInviteShare;

  private InputMethodManager imm;

  private AlbumDialog classLevelDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_class_create);
    friendsInviteShare = new FriendsInviteShare(this, settingHandler);
    initHeader(savedInstanceState);
    setListeners();
  }

  /**
   * Copies the level names in list order, so a dialog row position matches the index into
   * createClassLevelModel's list; a null list yields an empty list.
   */
  private List<String> getLevelNames() {
    List<String> classLevel = new ArrayList<>();
    if (createClassLevelModel.getList() != null) {
      for (int i = 0; i < createClassLevelModel.getList().size(); i++) {
        classLevel.add(createClassLevelModel.getList().get(i).getName());
      }
      return classLevel;
    } else {
      return classLevel;
    }
  }

  /**
   * A new dialog is built on each call; the field keeps the latest one so the item listener can
   * dismiss it.
   */
  private void showLevelDialog() {
    classLevelDialog = new AlbumDialog(this);
    classLevelDialog.setTitle(R.string.join_level_hint);
    classLevelDialog.setAdapter(getLevelNames());
    classLevelDialog.setListViewItemListern(levelItemClickListener);
    classLevelDialog.show();
  }

  private void setListeners() {
    llClassLevel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Uses the cached levels when present; otherwise it shows the loading window, fetches the
        // levels, caches them on success and then opens the dialog.
        if (createClassLevelModel != null && createClassLevelModel.getList() != null) {
          showLevelDialog();
        } else {
          if (loadingWindow == null) {
            loadingWindow = new LoadingWindow(ClassCreateActivity.this, v);
          }
          loadingWindow.show();
          GetClassLevelTask mTask = new GetClassLevelTask(ClassCreateActivity.this);
          mTask.setTaskListener(new BaseTask.TaskListener<ClassLevelModel>() {
            @Override
            public void onSucess(ClassLevelModel result) {
              if (loadingWindow != null) {
                loadingWindow.dismiss();
              }
              // A reply that parsed but reports failure shows its message and leaves the cache
              // null, so the next tap fetches again.
              if (!result.getSuccess()) {
                FoxToast.showWarning(ClassCreateActivity.this, result.getMsg(), 1000);
              } else {
                createClassLevelModel = result;
                showLevelDialog();
              }
            }

            @Override
            public void onFailed(AlbumConnectException exception) {
              if (loadingWindow != null) {
                loadingWindow.dismiss();
              }
              FoxToast.showException(ClassCreateActivity.this, exception.getMessage(), 1000);
            }
          });
          mTask.execute("");
        }
      }
    });

    btnCreate.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Checks run in the order level, year, name, and only the first missing field is reported.
        if (StringUtils.isEmpty(levelId)) {
          FoxToast.showWarning(ClassCreateActivity.this, getString(R.string.class_level_hint), 1000);
        } else if (StringUtils.isEmpty(etClassAnnual.getText())) {
          FoxToast.showWarning(ClassCreateActivity.this, getString(R.string.class_annual_hint), 1000);
        } else if (StringUtils.isEmpty(etClassName.getText())) {
          FoxToast.showWarning(ClassCreateActivity.this, getString(R.string.class_name_hint), 1000);
        } else {
          // loadingWindow is non-null here, because levelId can only be set after a level fetch,
          // and that fetch creates the window.
          loadingWindow.show();
          CreateClassTask mTask = new CreateClassTask(ClassCreateActivity.this);
          mTask.setTaskListener(new BaseTask.TaskListener<CreateClassModel>() {
            @Override
            public void onSucess(CreateClassModel result) {
              loadingWindow.dismiss();
              if (!result.isSuccess()) {
                FoxToast.showException(ClassCreateActivity.this, result.getMsg(), 1000);
              } else {
                // Kept so the share buttons can build the invite text.
                classCode = result.getCode();
                // 写入班级ID至SP
                AppContext app = AppContext.getInstance();
                // Updates the in-memory host as well as the stored setting, so both hold the new
                // class id.
                app.getHost().setClassId(result.getId());
                app.getSettingManager().putConfig("key_class_id", result.getId());

                // Closes the keyboard before the form holding the focused edit fields is hidden.
                hideSoftInput();
                llCreateCompleted.setVisibility(View.VISIBLE);
                llCreateView.setVisibility(View.GONE);
                // The header's operate text becomes a skip action that finishes with result code 1
                // without sharing.
                if (mHeaderView != null) {
                  mHeaderView.getOperateTextView().setVisibility(View.VISIBLE);
                  mHeaderView.getOperateTextView().setText(getString(R.string.skip));
                  mHeaderView.getOperateTextView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                      setResult(1);
                      finish();
                    }
                  });
                }
              }
            }

            @Override
            public void onFailed(AlbumConnectException exception) {
              loadingWindow.dismiss();
              FoxToast.showException(ClassCreateActivity.this, exception.getMessage(), 1000);
            }
          });
          // Arguments go to createClass in this order: level id, trimmed year, trimmed name, and
          // an empty fourth value.
          mTask.execute(levelId, etClassAnnual.getText().toString().trim(), etClassName.getText().toString().trim(), "");
        }
      }
    });

    shareWechat.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!StringUtils.isEmpty(classCode)) {
          String title = getString(R.string.class_invite_code_title_info);
          String msg = getString(R.string.class_invite_code_text_info);
          // The invite template is filled with the host's name first and the class code second.
          msg = String.format(msg, AppContext.getInstance().getHost().getName(), classCode);
          friendsInviteShare.sharePlat(Wechat.NAME, title, msg);
        }
      }
    });

    shareSMS.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Uses the same text as the WeChat share but with no title.
        if (!StringUtils.isEmpty(classCode)) {
          String msg = getString(R.string.class_invite_code_text_info);
          msg = String.format(msg, AppContext.getInstance().getHost().getName(), classCode);
          friendsInviteShare.shareSMS(msg);
        }
      }
    });
  }

  /**
   * HeaderView receives the saved state through its own onCreate before its title is set.
   */
  private void initHeader(Bundle savedInstanceState) {
    mHeaderView = new HeaderView(this);
    mHeaderView.onCreate(savedInstanceState);
    mHeaderView.setTitle(getString(R.string.create_class_title));
  }

  /**
   * The manager is looked up once and then cached; with no focused view there is no window token,
   * so nothing is hidden.
   */
  private void hideSoftInput() {
    if (imm == null) {
      imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }
    if (getCurrentFocus() != null){
      imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
  }

  /**
   * Static and holding only a weak reference, so a pending message does not keep a finished
   * activity reachable.
   */
  static class MyHandler extends Handler {
    WeakReference<ClassCreateActivity> reference;

    public MyHandler(ClassCreateActivity activity) {
      reference = new WeakReference<ClassCreateActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
      ClassCreateActivity activity = reference.get();
      // Only these two codes produce feedback: -144 shows the WeChat-not-installed warning and
      // -143 the share-completed toast; any other code only reaches the default handling.
      switch (msg.what) {
        case -144:
          FoxToast.showWarning(activity, R.string.wechat_client_is_not_installed_correctly, Toast.LENGTH_SHORT);
          break;
        case -143:
          FoxToast.showToast(activity, R.string.share_completed, Toast.LENGTH_SHORT);
          break;
      }
      super.handleMessage(msg);
    }
  }

  /**
   * Any exception from the request or the parse is wrapped in an AlbumConnectException and passed
   * to publishProgress, and null is returned as the result.
   */
  private class GetClassLevelTask extends BaseTask<String, ClassLevelModel> {

    public GetClassLevelTask(Context mContext) {
      super(mContext);
    }

    @Override
    protected ClassLevelModel doInBackground(String... params) {
      ClassesApi service = new ClassesApiImpl();
      ClassLevelModel model = null;
      Gson gson = new Gson();
      try {
        String result = service.getClassLevel(mContext, params[0]);
        model = gson.fromJson(result, new TypeToken<ClassLevelModel>() {
        }.getType());
      } catch (Exception e) {
        publishProgress(new AlbumConnectException(e.getMessage()));
      }
      return model;
    }
  }

  /**
   * Follows the same pattern as GetClassLevelTask, but params must hold four strings, which are
   * passed to createClass in the order they come.
   */
  private class CreateClassTask extends BaseTask<String, CreateClassModel> {

    public CreateClassTask(Context mContext) {
      super(mContext);
    }

    @Override
    protected CreateClassModel doInBackground(String... params) {
      ClassesApi service = new ClassesApiImpl();
      CreateClassModel model = null;
      Gson gson = new Gson();
      try {
        String result = service.createClass(mContext, params[0], params[1], params[2], params[3]);
        model = gson.fromJson(result, new TypeToken<CreateClassModel>() {
        }.getType());
      } catch (Exception e) {
        publishProgress(new AlbumConnectException(e.getMessage()));
      }
      return model;
    }
  }

  /**
   * Looks up the tapped row by position in the cached list. Picking the level already chosen just
   * closes the dialog; any other row sets levelId, shows its name and closes the dialog.
   */
  private AdapterView.OnItemClickListener levelItemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      if (createClassLevelModel.getList().get(position).getId().equals(levelId)) {
        classLevelDialog.dismiss();
      }else {
        levelId = createClassLevelModel.getList().get(position).getId();
        tvClassLevel.setText(createClassLevelModel.getList().get(position).getName());
        classLevelDialog.dismiss();
      }
    }
  };
}
