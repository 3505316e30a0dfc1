/*
 * Runs the settings screen: it shows the language label and the cache size, and it opens the
 * sub-screens for message reminders, language, account management, feedback and about. onCreate
 * registers with MsgObservable, fills the labels, then wires the click listeners; onDestroy
 * removes the registration. The cache size is measured on the app executor and sent back through
 * MyHandler, which writes it into tvCacheSize on the main thread. Clearing the cache empties the
 * bitmap cache and deletes files under cachePath. The offline button starts doLogout's background
 * push logout, stops the chat service, clears account and context data, then opens LoginView with
 * the saved credentials.
 */
package cn.com.belterix.clover.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.account.LoginView;
import cn.com.belterix.account.SettingsAccountsView;
import cn.com.belterix.account.api.AccountApi;
import cn.com.belterix.account.api.AccountApiImpl;
import cn.com.belterix.chat.FleafChatView;
import cn.com.belterix.chat.service.XmppChatService;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.entity.Result;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.service.xmpp.XmppConnectTool;
import cn.com.belterix.clover.utils.DBContactsHelper;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.contact.bean.User;
import cn.com.belterix.util.LogUtils;

import com.torrevio.view.BaseActivity;
import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.db.DbManager;
import com.tools.FileUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * Settings screen. It observes MsgObservable so a broadcast TYPE_EXIT closes it, and it logs
 * the user out from the offline button.
 */
public class SystemSettingsView extends BaseActivity implements Observer {

    private HeaderView headerView;

    private AppContext appContext;
    private AccountApi api;
    /**
     * Holds the most recent logout task so that a repeated logout can cancel the one still
     * running.
     */
    private BaseTask<Void, Result> logoutTask;

    /**
     * Set by the offline click handler and read later by its background runnable, which passes it
     * to LoginView.
     */
    String userName;

    /**
     * The message code MyHandler uses to recognise a finished cache-size measurement.
     */
    private static final int LOAD_FILE_SIZE = 0X01;
    @Bind(R.id.view_settings_new_msg_remind)
    Button btnNewMsgRemind;

    @Bind(R.id.ll_clear_cache)
    LinearLayout llClearCache;

    @Bind(R.id.view_settings_cache_size)
    TextView tvCacheSize;

    @Bind(R.id.view_settings_language)
    LinearLayout llsettingLanguage;
    @Bind(R.id.view_settings_language_tv)
    TextView tvLanguage;

    @Bind(R.id.view_settings_my_account)
    Button btnSettingMyAccount;
    @Bind(R.id.view_settings_account_manager)
    Button btnAccountManager;

    @Bind(R.id.view_settings_feedback)
    LinearLayout llSettingFeedback;

    @Bind(R.id.view_settings_about_fleaf)
    LinearLayout llSettingAboutFleaf;

    @Bind(R.id.view_settings_offline)
    Button btnOffline;

    /**
     * Created together with the activity, so its messages are handled on the thread that
     * constructed the activity.
     */
    private MyHandler handler = new MyHandler(this);

    /**
     * Built once when the activity is constructed, from the external storage root. Both
     * loadCacheSize and the clear-cache action scan this folder.
     */
    private String cachePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Clover/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before anything else, so a TYPE_EXIT notification can close the screen.
        // onDestroy undoes this.
        MsgObservable.getInstance().addObserver(this);
        setContentView(R.layout.view_system_settings);
        appContext=(AppContext)getApplication();
        api = new AccountApiImpl();
        headerView = new HeaderView(this);
        headerView.onCreate(savedInstanceState);
        headerView.setTitle(R.string.action_settings);
        headerView.getRivBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        // The label and listener steps depend on appContext and on the views that setContentView
        // and binding provide, so they run last.
        setLangageName();
        loadCacheSize();
        setListeners();
    }

    private void setListeners(){
        btnNewMsgRemind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SystemSettingsView.this, SettingsMessageView.class);
                startActivity(intent);
            }
        });
        // Asks for confirmation first, and the dialog cannot be cancelled. Only the positive
        // button does any work; the negative listener is null.
        llClearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FoxConfirmDialog dialog = new FoxConfirmDialog(SystemSettingsView.this, getString(R.string.notice_msg), getString(R.string.view_system_settings_clear_cache));
                dialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The bitmap cache is cleared on the calling thread, while the folder
                        // deletion runs on the executor.
                        appContext.getBitmapManager().clearCache();
                        appContext.getExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                File directory = new File(cachePath);
                                if(directory.exists() && directory.isDirectory()){
                                    File[] items = directory.listFiles();
                                    // listFiles returns null when the folder cannot be listed; in
                                    // that case nothing is deleted.
                                    if(items == null){
                                        return;
                                    }
                                    for(File item : items){
                                        Log.e("JF", item.getName());
                                        if(item.isFile()){
                                            item.delete();
                                        }else{
                                            // Subfolders are removed recursively, except one named
                                            // exactly "crash", which is kept along with its
                                            // contents.
                                            if(!item.getName().equals("crash")){
                                                FileUtils.deleteDir(item);
                                            }
                                        }
                                    }
                                }
                            }
                        });
                        // The label shows "0 B" right away, without waiting for the background
                        // deletion to finish.
                        tvCacheSize.setText("0 B");
                        dialog.dismiss();
                    }
                });
                dialog.setOnNegativeButtonClickListener(null);
                dialog.setCancelable(false);
                dialog.show();
            }
        });

        // For the JXT build the language row is hidden. Its click listener is still attached just
        // below.
        if (Constants.SCHOOL_TYPE == CustomVersion.JXT) {
            llsettingLanguage.setVisibility(View.GONE);
        }

        llsettingLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SystemSettingsView.this, SettingLanguage.class);
                startActivity(intent);
            }
        });
        btnAccountManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SystemSettingsView.this, SettingsAccountsView.class);
                // Request code 0x01 is checked in onActivityResult, which closes this screen when
                // the account screen returns RESULT_OK.
                startActivityForResult(intent, 0x01);
            }
        });
        llSettingFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SystemSettingsView.this, FleafChatView.class);
                // Feedback always opens a chat with the fixed contact id "10". If that contact is
                // not in the local database, a fixed fallback name is used as the title.
                intent.putExtra("key_contact_id", "10");
                User user = DBContactsHelper.getInstance().findUserById("10");
                intent.putExtra("key_contact_name", user == null ? "系统管理员" : user.getName());
                startActivity(intent);
            }
        });

        llSettingAboutFleaf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SystemSettingsView.this, AboutfleafView.class);
                startActivity(intent);
            }
        });
        btnOffline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host id is read for doLogout, the login name and the database cleanup before
                // clearAllContextData is called. The password comes from the "key_password"
                // setting and is handed to LoginView.
                SettingManager setting = appContext.getSettingManager();
                doLogout(appContext.getHost().getId());
                userName = setting.getLoginName(appContext.getHost().getId());
                final String password = setting.getString("key_password");

                Intent i = new Intent(SystemSettingsView.this, XmppChatService.class);
                appContext.stopService(i);
                // A DbException from clearing the current user's records is ignored, and logout
                // continues.
                try {
                    DbManager.clearCurUserRecord(SystemSettingsView.this, appContext.getHost().getId());
                } catch (DbException e) {
                }
                appContext.clearAllContextData();
                // The XMPP shutdown, the account removal and the navigation run on the executor. A
                // failure in removeDefaultAccount is only logged, so the broadcast and the switch
                // to LoginView still happen.
                appContext.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        //关闭xmpp连接
                        XmppConnectTool.getInstance(appContext).closeConnection();
                        try {
                            appContext.removeDefaultAccount();
                        } catch (Exception e) {
                            LogUtils.e("delete tb_account error:" + e.getMessage());
                            e.printStackTrace();
                        }
                        Intent i = new Intent("action.main.logout");
                        // Restricting the broadcast to this package means only this app's
                        // receivers get the logout action.
                        i.setPackage(getPackageName());
                        sendBroadcast(i);
                        Intent intent = new Intent(SystemSettingsView.this, LoginView.class);
                        intent.putExtra("key_username", userName);
                        intent.putExtra("key_password", password);
                        startActivity(intent);
                        finish();
                    }
                });

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks are needed: a cancelled account screen, or any other request code, leaves
        // this screen open.
        if(resultCode == Activity.RESULT_OK && requestCode == 0x01){
            finish();
        }
    }

    /**
     * 获取缓存大小
     */
    private void loadCacheSize(){
        // The size is the cache folder's size plus the bitmap cache size. For example, 2048 bytes
        // on disk plus 1024 in the bitmap cache gives 3072, which is then formatted for display.
        appContext.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                File directory = new File(cachePath);
                long fileSize = 0;
                try {
                    fileSize = FileUtils.getDirSize(directory);

                    fileSize += appContext.getBitmapManager().getCacheSize();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Message msg = new Message();
                msg.what = LOAD_FILE_SIZE;
                // fileSize is a long, so it is boxed as a Long. MyHandler relies on this when it
                // casts msg.obj back with (Long).
                msg.obj = fileSize;
                handler.sendMessage(msg);
            }
        });
    }


    @Override
    public void update(Observable observable, Object data) {
        // This only reacts to the Integer MsgObservable.TYPE_EXIT. Any other notification is
        // ignored.
        if(data instanceof Integer && (Integer)data == MsgObservable.TYPE_EXIT){
            finish();
        }
    }

    private void setLangageName() {
        // Only English and Chinese language codes set the label. Any other value of
        // appContext.language leaves the layout's default text in place.
        if (Locale.ENGLISH.getLanguage().equals(appContext.language)) {
            tvLanguage.setText(getString(R.string.view_settings_language_en));
        } else if (Locale.CHINESE.getLanguage().equals(appContext.language)) {
            tvLanguage.setText(getString(R.string.view_settings_language_ch));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MsgObservable.getInstance().deleteObserver(this);
    }

    public void doLogout(final String uid) {
        // A logout still in progress is cancelled with interruption before the new one starts; a
        // finished or pending task is simply replaced.
        if (logoutTask != null && logoutTask.getStatus() == AsyncTask.Status.RUNNING) {
            logoutTask.cancel(true);
        }
        logoutTask = new BaseTask<Void, Result>() {
            @Override
            protected Result doInBackground(Void... params) {
                Result result = null;
                try {
                    // On any exception result stays null, and the error is passed on as an
                    // HttpConnectException through publishProgress. How BaseTask then calls
                    // onSuccess or onFailed is decided in BaseTask.
                    result = api.logoutPush(uid);
                } catch (Exception e) {
                    publishProgress(new HttpConnectException(e.getMessage()));
                    e.printStackTrace();
                }

                return result;
            }
        };

        logoutTask.setTaskListener(new BaseTask.TaskListener<Result>() {
            @Override
            public void onSuccess(Result result) {
                LogUtils.d("注销推送成功");
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                LogUtils.d("注销推送成功");
            }
        });

        // THREAD_POOL_EXECUTOR lets the logout request run in parallel instead of waiting in
        // AsyncTask's default serial queue.
        logoutTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Static, and holding the activity only through a WeakReference, so a queued message does not
     * keep a closed screen in memory.
     */
    static class MyHandler extends Handler{

        WeakReference<SystemSettingsView> reference;

        public MyHandler(SystemSettingsView activity){
            reference = new WeakReference<SystemSettingsView>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SystemSettingsView activity = reference.get();
            // If the activity has already been collected, the message is dropped and nothing is
            // updated.
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case LOAD_FILE_SIZE:
                    long fileSize = (Long) msg.obj;
                    activity.tvCacheSize.setText(FileUtils.formatFileSize(fileSize));
                    break;
                default:
                    break;
            }
        }
    }
}
