/*
 * Fills and refreshes an app list for a view and opens H5 apps with a device uuid. init copies
 * AppLoader's local data and cached web apps into the caller's lists synchronously; start runs
 * AppLoader's task and passes a non-empty result to the view; getUUID appends a stored or freshly
 * fetched uuid to an app's url before asking the view to open it. The view is held weakly, and
 * both tasks are kept so a new call can cancel the previous one.
 */
package cn.com.belterix.appstore;

import android.text.TextUtils;

import cn.com.belterix.account.AccountConfig;
import cn.com.belterix.appstore.bean.ClassApp;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.entity.H5AppResult;
import cn.com.belterix.course.api.CourseApi;
import cn.com.belterix.course.api.CourseApiImpl;
import cn.com.belterix.util.CollectionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LoadAppPresenter implements LoadContract.Presenter {

    private BaseTask<Void, H5AppResult> mAppTask;
    /**
     * Weak so a running task does not keep the view alive; the task callbacks check get() for null
     * before using it.
     */
    private WeakReference<LoadContract.View> appView;
    private BaseTask<Void, String> mGetTask;
    private AppContext appContext = AppContext.getInstance();

    public LoadAppPresenter(LoadContract.View loadView) {
        appView = new WeakReference<>(loadView);
        loadView.setPresenter(this);
    }

    @Override
    public void init(List<ClassApp> myApp,List<ClassApp> sysApp) {
        // Local apps always go first; in cloud-school mode cached apps flagged isSysApp go to
        // myApp and the rest to sysApp, otherwise all cached apps go to myApp.
        myApp.addAll(AppLoader.getInstance().localData);
        List<ClassApp> cacheApps = AppLoader.getInstance().webCache;
        if (!CollectionUtils.isEmpty(cacheApps)) {
            if (appContext.getSettingManager().isCloudSchool()) {
                for (ClassApp app : cacheApps) {
                    if (app.isSysApp()) {
                        myApp.add(app);
                    } else {
                        sysApp.add(app);
                    }
                }
            } else {
                myApp.addAll(cacheApps);
            }
        }
    }

    @Override
    public void start() {
        if (null != mAppTask) {
            mAppTask.cancelTask();
        }
        mAppTask = AppLoader.getInstance().getTask();
        mAppTask.setTaskListener(new BaseTask.TaskListener<H5AppResult>() {
            @Override
            public void onSuccess(H5AppResult data) {
                if (appView.get() != null) {
                    // The auth token and hosts are stored only while the view is alive, and an
                    // empty or null list is never handed to the view; failures are ignored.
                    AccountConfig.INSTANCE.putAuthConfig(data.getToken(),data.getSchoolhost(),data.getDistricthost());
                    ArrayList<ClassApp> result = data.getList();
                    if(!CollectionUtils.isEmpty(result)){
                        appView.get().loadComplete(result);
                    }
                }
            }

            @Override
            public void onFailed(HttpConnectException exception) {
            }
        });
        mAppTask.asynExecute();
    }

    @Override
    public void getUUID(final ClassApp item) {
        String uuid = appContext.getSettingManager().getUuid();
        if (!TextUtils.isEmpty(uuid)) {
            // The uuid is appended as an extra query parameter, e.g. url "page?a=1" with uuid "U"
            // becomes "page?a=1&uuid=U".
            item.setUrl(item.getUrl() + "&uuid=" + uuid);
            appView.get().openH5App(item);
        } else {
            if (null != mGetTask) {
                mGetTask.cancelTask();
            }

            mGetTask = new BaseTask<Void, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    // Returns the data.uuid field only when the response's success flag is true; a
                    // false flag, malformed JSON or any exception yields null.
                    CourseApi service = new CourseApiImpl();
                    try {
                        String json = service.getUUID();
                        JSONObject jsonObject = new JSONObject(json);
                        boolean success = jsonObject.getBoolean("success");
                        if (success) {
                            return ((JSONObject)jsonObject.get("data")).getString("uuid");
                        }
                    } catch (Exception e) {
                    }

                    return null;
                }
            };
            mGetTask.setTaskListener(new BaseTask.TaskListener<String>() {
                @Override
                public void onSuccess(String uuid) {
                    if (appView.get() != null) {
                        // The fetched uuid is saved so later calls skip the request and take the
                        // stored-uuid branch above.
                        appContext.getSettingManager().putUuid(uuid);
                        item.setUrl(item.getUrl() + "&uuid=" + uuid);
                        appView.get().openH5App(item);
                    }
                }

                @Override
                public void onFailed(HttpConnectException e) {

                }
            });
            mGetTask.execute();
        }
    }
}
