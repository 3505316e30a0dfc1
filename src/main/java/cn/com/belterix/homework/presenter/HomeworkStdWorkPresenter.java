/*
 * Runs the teacher's actions on one student's homework as background tasks: loading the student's
 * work, fetching the next uncorrected item, submitting a correction, marking the work excellent
 * and rejecting it. Each public method builds a BaseTask whose doInBackground calls
 * HomeWorkService. It then attaches a listener that passes the result or a failure to the view,
 * and starts the task on AsyncTask's shared thread pool. The view is held through a WeakReference,
 * and every callback checks that it is still there. Only the correction task is kept in a field,
 * so it is the only one clearTasks can cancel.
 */
package cn.com.belterix.homework.presenter;

import android.os.AsyncTask;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.homework.api.HomeWorkImpl;
import cn.com.belterix.homework.api.HomeWorkService;
import cn.com.belterix.homework.bean.HWStudentWorksDTO;
import cn.com.belterix.homework.bean.HomeWorkUncorrectResult;
import cn.com.belterix.homework.ui.view.IHomeworkStdWorkView;

import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

public class HomeworkStdWorkPresenter {

    /**
     * Held weakly so a pending task does not keep the view alive. Once the view is collected,
     * get() returns null and results are silently dropped.
     */
    private WeakReference<IHomeworkStdWorkView> reference;
    private AppContext appContext;
    /**
     * A single service instance is shared by every task this presenter starts, so calls to it can
     * run at the same time on pool threads.
     */
    private HomeWorkService api;
    /**
     * Used only to map the uncorrected-homework reply into HomeWorkUncorrectResult.
     */
    private Gson gson;

    /**
     * Holds the most recent correction task. Each CorrectHomework call overwrites it, so an
     * earlier task keeps running but can no longer be reached by clearTasks.
     */
    private BaseTask<String,Boolean> correctTask;

    public HomeworkStdWorkPresenter(IHomeworkStdWorkView mView){
        reference = new WeakReference<IHomeworkStdWorkView>(mView);
        appContext = AppContext.getInstance();
        api = new HomeWorkImpl();
        gson = new Gson();
    }

    public void requestHomework(final String uid, final String homeWorkId) {

        BaseTask<Void,HWStudentWorksDTO> mTask = new BaseTask<Void,HWStudentWorksDTO>(){

            @Override
            protected HWStudentWorksDTO doInBackground(Void... paramst) {

                HWStudentWorksDTO data = null;

                try {

                    data = api.loadHomeWorkAttach(uid, homeWorkId,appContext);
                } catch (Exception e) {
                    // The exception is wrapped with only its message, so the original exception
                    // type and stack are not kept.
                    publishProgress(new HttpConnectException(e.getMessage()));
                }

                return data;
            }
        };

        if(mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING){
            mTask.cancel(true);
        }

        mTask.setTaskListener(new BaseTask.TaskListener<HWStudentWorksDTO>() {

            @Override
            public void onSuccess(HWStudentWorksDTO result) {
                if(reference.get()!=null){
                    reference.get().onRequestHomeworkSuccess(result);
                }
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                if(reference.get()!=null){
                    // No text is passed, so the view shows its own generic error rather than the
                    // exception message.
                    reference.get().showError(null);
                }
            }
        });

        // Running on THREAD_POOL_EXECUTOR lets these tasks run in parallel instead of queuing on
        // AsyncTask's default serial executor.
        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void requestUncorrectHomework(final String homeWorkId){
        BaseTask<Void, HomeWorkUncorrectResult> mTask = new BaseTask<Void, HomeWorkUncorrectResult>() {

            @Override
            protected HomeWorkUncorrectResult doInBackground(Void... paramst) {
                HomeWorkUncorrectResult data = null;

                try {

                    // The service returns raw JSON text. If it returns null, Gson's fromJson
                    // yields null and that null becomes the task result.
                    String result = api.nextNncorrect(homeWorkId);
                    data = gson.fromJson(result, HomeWorkUncorrectResult.class);
                } catch (Exception e) {
                    publishProgress(new HttpConnectException(e.getMessage()));
                }

                return data;
            }
        };

        if(mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING){
            mTask.cancel(true);
        }

        mTask.setTaskListener(new BaseTask.TaskListener<HomeWorkUncorrectResult>() {

            @Override
            public void onSuccess(HomeWorkUncorrectResult result) {
                if(reference.get()!=null){
                    reference.get().onRequestUncorrectSuccess(result);
                }
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                if(reference.get()!=null){
                    reference.get().showError(null);
                }
            }
        });

        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     *
     * @param suid        学生ID
     * @param homeWorkId  作业ID
     * @param textComment 批改内容
     * @param voicePath   批改音频
     * @param length      批改音频时长
     * @param score       批改分数
     * @param repeatMark  重做内容
     * @param attachDelId 删除原有录音
     * @param imageDelId  删除原有照片
     * @param picPath     图片文件
     */
    public void CorrectHomework(final String suid,final String homeWorkId,
                                final String textComment,final String voicePath,final String length,
                                final String score,final String repeatMark,
                                final String attachDelId,final String imageDelId,
                                final List<String> picPath){

        correctTask = new BaseTask<String,Boolean>(){

            @Override
            protected Boolean doInBackground(String... paramst) {

                try {
                    String result = api.correctHomework(suid, homeWorkId,
                                                        textComment, voicePath,
                                                        length, score,
                                                        repeatMark, attachDelId,
                                                        imageDelId,picPath);

                    // A null reply skips both branches and falls through to return false with
                    // nothing reported.
                    if(result!=null){
                        JSONObject json = new JSONObject(result);
                        // optBoolean treats a missing or non-boolean "success" as false. For
                        // example, {"success":true} returns true, while
                        // {"success":false,"msg":"x"} reports "x" and returns false.
                        if(json.optBoolean("success")){
                            return true;
                        }else{
                            // If "msg" is missing, getString throws a JSONException. The catch
                            // below then reports that exception's message instead.
                            publishProgress(new HttpConnectException(json.getString("msg")));
                        }
                    }

                } catch (Exception e) {
                    publishProgress(new HttpConnectException(e.getMessage()));
                }

                // Reached on a null reply, on a reply without success, or after any exception.
                return false;
            }
        };

        correctTask.setTaskListener(new BaseTask.TaskListener<Boolean>(){

            @Override
            public void onSuccess(Boolean result) {
                if(reference.get()!=null){
                    reference.get().onCorrectSuccess(result);
                }
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                if(reference.get()!=null){
                    // This is the only error path in this presenter that passes the exception's
                    // message on to the view.
                    reference.get().showError(exception.getMessage());
                }
            }
        });

        correctTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    public void setExcellentHomework(final String homeWorkId,final String stduid,final int excellent){
        BaseTask<Void,MsgResult> mTask = new BaseTask<Void,MsgResult>(){

            @Override
            protected MsgResult doInBackground(Void... paramst) {

                MsgResult data = null;

                try {
                    // The teacher's id is read from the app context's host on the worker thread,
                    // at the time the request is sent.
                    data = api
                            .setExcellentHomework(appContext, appContext.getHost().getId(),homeWorkId, stduid, excellent);
                } catch (Exception e) {
                    publishProgress(new HttpConnectException(e.getMessage()));
                }

                return data;
            }
        };

        mTask.setTaskListener(new BaseTask.TaskListener<MsgResult>() {

            @Override
            public void onSuccess(MsgResult result) {
                if(reference.get()!=null){
                    // The requested excellent value is sent back with the reply so the view knows
                    // which state was asked for.
                    reference.get().onSetExcellent(result,excellent);
                }
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                if(reference.get()!=null){
                    reference.get().showError(null);
                }
            }
        });

        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void rejectHomework(final String homeWorkId,final String stduid,final String rejectReason){
        BaseTask<Void,MsgResult> mTask = new BaseTask<Void,MsgResult>(){

            @Override
            protected MsgResult doInBackground(Void... paramst) {

                MsgResult data = null;

                try {
                    data = api
                            .fallbackHomework(appContext, appContext.getHost().getId(),homeWorkId, stduid, rejectReason);
                } catch (Exception e) {
                    publishProgress(new HttpConnectException(e.getMessage()));
                }

                return data;
            }
        };

        mTask.setTaskListener(new BaseTask.TaskListener<MsgResult>() {
            @Override
            public void onSuccess(MsgResult result) {
                if(reference.get()!=null){
                    // The reject reason is sent back with the reply so the view can show it
                    // without keeping its own copy.
                    reference.get().onRejectHomework(result, rejectReason);
                }
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                if(reference.get()!=null){
                    reference.get().showError(null);
                }
            }
        });

        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void clearTasks() {
        // Only a running correction task is cancelled. Tasks started by the other methods are kept
        // in local variables and keep running.
        if(correctTask!=null && correctTask.getStatus() == AsyncTask.Status.RUNNING){
            correctTask.cancel(true);
        }
    }
}
