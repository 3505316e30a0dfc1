/*
 * Checks a remote service for a newer app build, offers it in an optional or forced confirm
 * dialog, downloads the APK while updating a progress view, and then asks the system to open the
 * finished file. checkUpdate queries on a background thread and posts its result as a Message code
 * to VersionHandler, which runs the matching UI method on the handler's thread. Download callbacks
 * post to the same handler, so all view work goes through it. Callers must pass the download view,
 * label and progress bar to intiDownloadView before any dialog's positive button is pressed,
 * because the click handlers and progress updates use those views without null checks. OnDestory
 * stops an active download, drops queued messages and dismisses the dialogs.
 */
package cn.com.belterix.clover.manager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.ActivityManager;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.manager.app.AppService;
import cn.com.belterix.clover.manager.app.AppServiceImpl;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.lechat.core.entity.Update;
import cn.com.belterix.util.StringUtils;

import com.media.FoxMedia;
import com.tools.FileUtils;

import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.List;

public class VersionManager {

    /**
     * Message.what codes for VersionHandler. The download codes are chained increments from
     * VIEW_STATE_HAS_NEW_VERSION, giving 0 through 4, and the error code -1 sits outside that run.
     */
    public final static int VIEW_STATE_ERROR = -1;

    public final static int VIEW_STATE_HAS_NEW_VERSION = 0;

    public final static int VIEW_STATE_DOWNLOADING = VIEW_STATE_HAS_NEW_VERSION + 1;

    public final static int VIEW_STATE_DOWNLOAD_SUCCESS = VIEW_STATE_DOWNLOADING + 1;

    public final static int VIEW_STATE_IS_NEW_VERSION = VIEW_STATE_DOWNLOAD_SUCCESS + 1;

    /**
     * Evaluates to 4. The handler and DownloadListener both use it under this mixed-case name.
     */
    public final static int View_STATE_DOWNLOAD_FAIL = VIEW_STATE_IS_NEW_VERSION + 1;

    private Context context;

    /**
     * DownloadListener and VersionHandler hold this manager only through weak references, so
     * queued messages and download callbacks do not keep it alive.
     */
    private DownloadListener listener = new DownloadListener(this);

    /**
     * Assigned in initDownloadData from MediaDownloadManager.getInstance(). Both dialogs' positive
     * buttons register their listeners on it and start the download through it.
     */
    private MediaDownloadManager mediaDownloadManager;

    private VersionHandler handler = new VersionHandler(this);

    /**
     * Rebuilt on every positive click. The cancel dialog, onDownloadSuccess and onDownloadFail
     * later read its path, name and URI.
     */
    private FoxMedia updateAPK;

    /**
     * Display label set by onShowUpdateView before either dialog is shown. It also becomes part of
     * the downloaded file's id and name.
     */
    private String updateVersion;

    private FoxConfirmDialog dialogNewVersion;

    private FoxConfirmDialog forceUpdateVersion;

    private FoxConfirmDialog dialogCancelUpdate;

    /**
     * Total length reported by the download listener, used as the denominator of the percentage in
     * flushUpdateValue.
     */
    private long totalFileLength;

    /**
     * Running sum of saved chunk sizes. It is reset to zero on success, failure, cancel and
     * destroy, so the next download starts from 0%.
     */
    private long downloadFileLength;

    private View vDownload;

    private ProgressBar pbDownload;

    private TextView tvDownloadValue;

    /**
     * URL taken from the server's Update. When it is empty, getUpdateUrl falls back to a URL built
     * from the base URL setting.
     */
    private String downloadUrl;

    /**
     * When this is null, checkUpdate reads versionName and versionCode from the package manager.
     */
    private String curVersionName;

    private boolean isShowVersionToast;

    private AppService appService;

    /**
     * Volatile because it is written on the checking thread and read through isChecking() from
     * other threads.
     */
    private volatile boolean isChecking;

    /**
     * Builds the AppService, and through initDownloadData builds all three dialogs, so the context
     * must be able to host dialogs at construction time.
     */
    private VersionManager(Context context) {
        if (appService == null) {
            appService = new AppServiceImpl();
        }
        this.context = context;
        initDownloadData(context);
    }

    /**
     * Each call returns a new manager with its own dialogs and handler. No state is shared between
     * instances.
     */
    public static VersionManager getInstance(Context context) {
        return new VersionManager(context);
    }

    /**
     * Takes the downloader from MediaDownloadManager.getInstance() and rebuilds all three dialogs
     * against the given context. Passing a non-null name makes checkUpdate skip the package
     * lookup.
     */
    public void initDownloadData(String currentVersionName, Context context) {
        curVersionName = currentVersionName;
        this.context = context;
        mediaDownloadManager = MediaDownloadManager.getInstance();
        initVersionDialog();
        initCancelDialog();
        initForceUpdateDialog();
    }

    public void initDownloadData(Context context) {
        initDownloadData(null, context);
    }

    /**
     * Must run before a download starts, because the positive buttons, flushUpdateValue and the
     * success and fail handlers use these views directly.
     */
    public void intiDownloadView(View vDownload, TextView tvDownloadValue,
            ProgressBar pbDownload) {
        this.vDownload = vDownload;
        this.tvDownloadValue = tvDownloadValue;
        this.pbDownload = pbDownload;
    }

    /**
     * Created in a field initializer with the default Handler constructor, so it binds to the
     * Looper of the thread that constructs the VersionManager. Message handling and view updates
     * run on that thread.
     */
    static class VersionHandler extends Handler {
        WeakReference<VersionManager> reference;

        public VersionHandler(VersionManager vm) {
            reference = new WeakReference<VersionManager>(vm);
        }

        @Override
        public void handleMessage(Message msg) {
            VersionManager vm = reference.get();
            // After OnDestory clears the context, any message that arrives late is ignored.
            if (vm == null || vm.context == null) {
                return;
            }
            switch (msg.what) {
            case VIEW_STATE_HAS_NEW_VERSION:
                Update update = (Update) msg.obj;
                vm.onShowUpdateView(update);
                break;
            case VIEW_STATE_ERROR:
                // Error and "already latest" toasts appear only after setShowVersionToast(true),
                // so a silent check shows nothing unless a new version exists.
                if (vm.isShowVersionToast()) {
                    String errorMsg = (String) msg.obj;
                    vm.showErrorMsg(errorMsg);
                }
                break;
            case VIEW_STATE_IS_NEW_VERSION:
                if (vm.isShowVersionToast()) {
                    FoxToast.showWarning(vm.context,
                            R.string.view_about_lastest_version, Toast.LENGTH_SHORT);
                }
                break;
            case VIEW_STATE_DOWNLOAD_SUCCESS:
                vm.onDownloadSuccess();
                break;
            case VIEW_STATE_DOWNLOADING:
                vm.flushUpdateValue();
                break;
            case View_STATE_DOWNLOAD_FAIL:
                vm.onDownloadFail();
                break;
            }
            super.handleMessage(msg);
        }

    }

    private boolean isShowVersionToast() {
        return isShowVersionToast;
    }

    public void setShowVersionToast(boolean isShowVersionToast) {
        this.isShowVersionToast = isShowVersionToast;
    }

    /**
     * The positive button stops the downloader, deletes the partial file at path + name + ".tmp",
     * hides the progress view and resets the byte counter. The negative button only hides the
     * dialog.
     */
    private void initCancelDialog() {
        dialogCancelUpdate = new FoxConfirmDialog(context,
                R.string.sys_cancel_update_title,
                R.string.sys_cancel_update_content);
        dialogCancelUpdate
                .setOnPositiveButtonClickListener(
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // updateAPK is set whenever a download has started, and
                                // showCancelDialog only shows this dialog while the download view
                                // is visible.
                                mediaDownloadManager.destroy();
                                FileUtils.deleteFile(updateAPK.getFilePath()
                                        + updateAPK.getFileName() + ".tmp");
                                dialogCancelUpdate.hide();
                                vDownload.setVisibility(View.GONE);
                                downloadFileLength = 0L;
                            }
                        })
                .setOnNegativeButtonClickListener(
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialogCancelUpdate.hide();
                            }
                        }).setPositiveButtonText(R.string.sys_cancel_now)
                .setNegativeButtonText(R.string.sys_cancel_later);
    }

    /**
     * The positive button runs the same download steps as the optional dialog. Declining finishes
     * every activity tracked by ActivityManager instead of just hiding the dialog.
     */
    private void initForceUpdateDialog() {
        forceUpdateVersion = new FoxConfirmDialog(context,
                R.string.sys_version_title, R.string.sys_version_content);
        forceUpdateVersion
                .setOnPositiveButtonClickListener(
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // Builds a new FoxMedia with download state 0. Its id is a fixed
                                // prefix plus updateVersion, its file name is the same with
                                // ".apk", and its path and URL come from
                                // Constants.buildUpdateAPKPath and getUpdateUrl.
                                updateAPK = new FoxMedia();
                                updateAPK.setId("clover" + updateVersion);
                                updateAPK
                                        .setDownloadState(0);
                                updateAPK.setFileName("clover" + updateVersion
                                        + ".apk");
                                updateAPK
                                        .setFilePath(Constants.buildUpdateAPKPath());
                                updateAPK.setUrl(getUpdateUrl());
                                mediaDownloadManager
                                        .setOnFileDownloadListener(
                                                new FileUtils.OnFileDownloadListener() {

                                                    @Override
                                                    public void onFileDownloading(
                                                            long contentLength) {
                                                        // Records the total length that flushUpdateValue
                                                        // divides by.
                                                        totalFileLength = contentLength;
                                                    }
                                                })
                                        .setOnFileSaveListener(
                                                new FileUtils.OnFileSaveListener() {
                                                    @Override
                                                    public void onFileSaving(
                                                            long fileSavingLength) {
                                                        // For example, three saved chunks of 4096 bytes give
                                                        // 12288. With a total of 40960, the next flush shows
                                                        // 30%. Each chunk posts a DOWNLOADING message so the
                                                        // view update runs on the handler's thread.
                                                        downloadFileLength += fileSavingLength;
                                                        handler.sendEmptyMessage(VIEW_STATE_DOWNLOADING);
                                                    }
                                                })
                                        .setOnMediaDownloadListener(listener);
                                mediaDownloadManager
                                        .downloadNoCache(updateAPK);
                                // Making the view visible is also how showCancelDialog and
                                // OnDestory tell that a download is in progress.
                                vDownload.setVisibility(View.VISIBLE);
                            }
                        })
                .setPositiveButtonText(R.string.sys_update_now)
                .setNegativeButtonText(R.string.login_update_cancle)
                .setOnNegativeButtonClickListener(
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                ActivityManager.getInstance()
                                        .finishAllActivity();
                            }
                        });
    }

    /**
     * Same download setup as the forced dialog, except that the negative button only hides this
     * dialog and the app keeps running.
     */
    private void initVersionDialog() {
        dialogNewVersion = new FoxConfirmDialog(context,
                R.string.sys_version_title, R.string.sys_version_content);
        dialogNewVersion
                .setOnPositiveButtonClickListener(
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // Same FoxMedia construction as the forced dialog: a fixed prefix
                                // plus updateVersion for the id and ".apk" name, and path and URL
                                // from Constants and getUpdateUrl.
                                updateAPK = new FoxMedia();
                                updateAPK.setId("clover" + updateVersion);
                                updateAPK
                                        .setDownloadState(0);
                                updateAPK.setFileName("clover" + updateVersion
                                        + ".apk");
                                updateAPK
                                        .setFilePath(Constants.buildUpdateAPKPath());
                                updateAPK.setUrl(getUpdateUrl());
                                mediaDownloadManager
                                        .setOnFileDownloadListener(
                                                new FileUtils.OnFileDownloadListener() {

                                                    @Override
                                                    public void onFileDownloading(
                                                            long contentLength) {
                                                        totalFileLength = contentLength;
                                                    }
                                                })
                                        .setOnFileSaveListener(
                                                new FileUtils.OnFileSaveListener() {
                                                    @Override
                                                    public void onFileSaving(
                                                            long fileSavingLength) {
                                                        downloadFileLength += fileSavingLength;
                                                        handler.sendEmptyMessage(VIEW_STATE_DOWNLOADING);
                                                    }
                                                })
                                        .setOnMediaDownloadListener(listener);
                                mediaDownloadManager
                                        .downloadNoCache(updateAPK);
                                vDownload.setVisibility(View.VISIBLE);
                            }
                        })
                .setOnNegativeButtonClickListener(
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialogNewVersion.hide();
                            }
                        }).setPositiveButtonText(R.string.sys_update_now)
                .setNegativeButtonText(R.string.sys_update_later);
    }

    /**
     * Turns downloader callbacks into handler messages. A fresh download and an already existing
     * file both count as success.
     */
    private static class DownloadListener implements
            MediaDownloadManager.OnVoiceDownloadListener<FoxMedia> {
        private WeakReference<VersionManager> reference;

        private DownloadListener(VersionManager manager) {
            reference = new WeakReference<VersionManager>(manager);
        }

        @Override
        public void onMediaDownloaded(FoxMedia media) {
            onMediaAlreadyExist(media);
        }

        @Override
        public void onMediaAlreadyExist(final FoxMedia media) {
            // The counter is reset before the success message is posted, so a later download does
            // not start from a stale total.
            if (reference.get() != null) {
                reference.get().downloadFileLength = 0L;
                reference.get().handler.sendEmptyMessage(
                        VIEW_STATE_DOWNLOAD_SUCCESS);
            }
        }

        @Override
        public void onVoiceDownloadFailed(FoxMedia media) {
            if (reference.get() != null) {
                // Failure also clears the counter before the fail message goes to the handler.
                reference.get().downloadFileLength = 0L;
                reference.get().handler
                        .sendEmptyMessage(View_STATE_DOWNLOAD_FAIL);
            }
        }
    }

    /**
     * Multiplies by 100 in long arithmetic before dividing and casting. For example, 5,000,000 of
     * 20,000,000 bytes gives 25 rather than the 0 that dividing first would give.
     */
    private void flushUpdateValue() {
        int value = (int) (100 * downloadFileLength / totalFileLength);
        tvDownloadValue.setText(value + "%");
        pbDownload.setProgress(value);
    }

    /**
     * Resets the progress UI, then asks FileUtils.openFile to open the APK's URI. A missing file
     * shows the download-failed warning, and a missing handler app shows the cannot-open warning.
     */
    public void onDownloadSuccess() {
        FoxToast.showToast(context, context.getString(
                R.string.file_download_success, ""), Toast.LENGTH_SHORT);
        pbDownload.setProgress(0);
        tvDownloadValue.setText("0%");
        vDownload.setVisibility(View.GONE);
        try {
            FileUtils.openFile(updateAPK.getUri(), context);
        } catch (FileNotFoundException e) {
            FoxToast.showWarning(context, R.string.ex_file_download_fail, Toast.LENGTH_SHORT);
        } catch (ActivityNotFoundException e) {
            FoxToast.showWarning(context, R.string.ex_file_not_open, Toast.LENGTH_SHORT);
        }

    }

    /**
     * Shows a network error, resets the progress UI and removes the temporary file for the APK's
     * URI.
     */
    public void onDownloadFail() {
        FoxToast.showException(context,
                context.getString(R.string.ex_network_error), Toast.LENGTH_SHORT);
        pbDownload.setProgress(0);
        tvDownloadValue.setText("0%");
        vDownload.setVisibility(View.GONE);
        FileUtils.deleteTmpFile(updateAPK.getUri());
    }

    public boolean isChecking() {
        return isChecking;
    }

    /**
     * Starts a new thread on every call and delivers the result only as a handler message.
     * isChecking is true from the start until a result is posted or an HttpException or
     * NameNotFoundException is caught.
     */
    public void checkUpdate() {
        new Thread() {
            @Override
            public void run() {
                isChecking = true;
                Update update;
                try {
                    int versionCode = 0;
                    // When curVersionName was supplied, the package lookup is skipped and
                    // versionCode stays 0 for the comparison below.
                    if (curVersionName == null) {
                        // Returns without posting any message.
                        if (context == null)
                            return;
                        PackageInfo info = context.getPackageManager()
                                .getPackageInfo(context.getPackageName(), 0);
                        if (info == null)
                            return;
                        curVersionName = info.versionName;
                        versionCode = info.versionCode;
                    }
                    if (appService == null) {
                        appService = new AppServiceImpl();
                    }
                    // A null result means the service reported no update.
                    update = appService.isExistNewVersion(context);
                    if (update != null) {
                        // For example, with an installed code of 12, a server code of 13 posts the
                        // update dialog and a server code of 12 posts the "latest version"
                        // message.
                        if (update.getVersionCode() > versionCode) {
                            downloadUrl = update.getUrl();
                            Message msg = new Message();
                            msg.obj = update;
                            msg.what = VIEW_STATE_HAS_NEW_VERSION;
                            handler.sendMessage(msg);
                        } else {
                            handler.sendEmptyMessage(VIEW_STATE_IS_NEW_VERSION);
                        }
                    } else {
                        // Clears AppContext.isUpdateExist when no update is returned.
                        // onShowUpdateView also clears it when a dialog is shown.
                        AppContext.isUpdateExist = false;
                        handler.sendEmptyMessage(VIEW_STATE_IS_NEW_VERSION);
                    }
                    isChecking = false;
                } catch (HttpException e) {
                    isChecking = false;
                    e.printStackTrace();
                    sendErrorMessage(e.getMessage());
                } catch (PackageManager.NameNotFoundException e) {
                    isChecking = false;
                    e.printStackTrace();
                    sendErrorMessage(e.getMessage());
                }
            }
        }.start();
    }

    /**
     * Lists running services with no count limit and matches the exact class name. It returns
     * false when the list has no match.
     */
    public boolean isServiceRun(String className) {
        boolean isRun = false;
        android.app.ActivityManager activity = (android.app.ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<android.app.ActivityManager.RunningServiceInfo> runs = activity
                .getRunningServices(Integer.MAX_VALUE);
        for (android.app.ActivityManager.RunningServiceInfo run : runs) {
            if (className.equals(run.service.getClassName())) {
                isRun = true;
                break;
            }
        }
        return isRun;
    }

    /**
     * Stops the downloader only while the download view is visible, then removes every pending
     * message so no UI callback runs after teardown.
     */
    public void OnDestory() {
        if (mediaDownloadManager != null && vDownload != null
                && vDownload.getVisibility() == View.VISIBLE) {
            mediaDownloadManager.destroy();
        }
        handler.removeCallbacksAndMessages(null);
        if (forceUpdateVersion != null) {
            forceUpdateVersion.dismiss();
        }
        if (dialogCancelUpdate != null) {
            dialogCancelUpdate.dismiss();
        }
        // Only when the optional dialog exists are the counter and context cleared. A null context
        // makes VersionHandler ignore later messages.
        if (dialogNewVersion != null) {
            dialogNewVersion.dismiss();
            dialogNewVersion = null;
            downloadFileLength = 0L;
            context = null;
        }
    }

    /**
     * Picks the label from showName, else versionName, else version. For example, an empty
     * showName with versionName "2.1" gives "2.1". A forced update then uses forceUpdateVersion
     * and any other update uses dialogNewVersion.
     */
    private void onShowUpdateView(Update update) {
        updateVersion = TextUtils.isEmpty(update.getShowName()) ? update
                .getVersionName() : update.getShowName();
        if (TextUtils.isEmpty(updateVersion))
            updateVersion = update.getVersion();
        if (update.isForce()) {
            if (forceUpdateVersion != null) {
                // The content string is formatted with the update's version and info text.
                forceUpdateVersion.setContent(
                        context.getString(R.string.sys_version_content,
                                update.getVersion(), update.getInfo()));
                forceUpdateVersion.show();
                AppContext.isUpdateExist = false;
            }
        } else {
            if (dialogNewVersion != null) {
                dialogNewVersion.setContent(
                        context.getString(R.string.sys_version_content,
                                update.getVersion(), update.getInfo()));
                dialogNewVersion.show();
                AppContext.isUpdateExist = false;
            }
        }
    }

    private void showErrorMsg(String errorMsg) {
        FoxToast.showException(context, errorMsg, Toast.LENGTH_SHORT);
    }

    /**
     * Posts the error text so the toast is shown on the handler's thread rather than the checking
     * thread.
     */
    private void sendErrorMessage(String errorMsg) {
        Message msg = new Message();
        msg.what = VIEW_STATE_ERROR;
        msg.obj = errorMsg;
        handler.sendMessage(msg);
    }

    /**
     * Requires that intiDownloadView has run. The dialog opens only while a download is shown as
     * active.
     */
    public void showCancelDialog() {
        if (vDownload.getVisibility() == View.VISIBLE) {
            dialogCancelUpdate.show();
        }
    }

    /**
     * Prefers the URL from the last server reply. When that is empty, builds one from
     * SettingManager's base URL.
     */
    public String getUpdateUrl() {
        String baseUrl = SettingManager.getBaseUrl();
        return StringUtils.isEmpty(downloadUrl) ? Constants
                .buildUpdateAPKUrl(baseUrl) : downloadUrl;
    }
}
