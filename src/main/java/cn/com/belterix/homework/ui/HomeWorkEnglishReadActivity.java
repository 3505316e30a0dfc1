/*
 * Reads the first item of the "ReadResource" JSON extra, downloads the text it points to on a
 * background task, and lists each non-blank line as a TextView. The record button toggles between
 * starting a fresh .amr capture and stopping it. After stopping, a confirm dialog either submits
 * the file through HomeworkUploadPresenter or deletes it. The presenter reports back through the
 * IHomeworkUploadView callbacks. On success, the result is broadcast through MsgObservable and the
 * activity finishes. The start and isRecording flags, voicePath and mediaLength are shared between
 * the click handler, the speech-evaluator callbacks and submitHomework.
 */
package cn.com.belterix.homework.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.bean.ReadResourceItem;
import cn.com.belterix.clover.common.FleafMediaRecorder;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.LoadingDialog;
import cn.com.belterix.homework.bean.HomeworkUploadResult;
import cn.com.belterix.homework.presenter.HomeworkUploadPresenter;
import cn.com.belterix.homework.ui.view.IHomeworkUploadView;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;
import cn.com.belterix.xiaona.bean.Result;
import cn.com.belterix.xiaona.utils.SpeechEvaluatorProxy;
import cn.com.belterix.xiaona.utils.XmlResultParser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.torrevio.view.BaseActivity;
import com.tools.FileUtils;
import com.widget.RotateImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * 作业英语测评跟读：这个activity目的就是，先让重原始的地址获取到内容，而后拿到原文，再输出，接着再输出阅读界面，接着提交录音，最后统一提交到作业接口上面。
 *
 */
public class HomeWorkEnglishReadActivity extends BaseActivity implements IHomeworkUploadView {

    /**
     * Filled by HomeWorkEnglishReadActivity$$ViewBinder.bind and nulled by its unbind. The fields
     * are package-private so that generated class can assign them, and each id must exist in the
     * layout or binding throws.
     */
    @Bind(R.id.header_back)
    RotateImageView headerBack;
    @Bind(R.id.header_title)
    TextView headerTitle;
    @Bind(R.id.header_operate)
    TextView headerOperate;
    @Bind(R.id.rl_show_record)
    RelativeLayout rlShowRecord;
    @Bind(R.id.ll_txt_content)
    LinearLayout llTxtContent;
    @Bind(R.id.iv_record)
    ImageView ivRecord;
    @Bind(R.id.iv_record_anim)
    ImageView ivRecordAnim;
    @Bind(R.id.tv_name)
    TextView tvName;
    
    /**
     * The activity itself, kept so dialogs built inside anonymous listeners get an Activity
     * context.
     */
    private Activity ctx;
    private Resources res;
    private LoadingDialog dialogLoading;

    /**
     * When null, the next startRecording creates a new file and recorder. When non-null,
     * startRecording continues the existing one.
     */
    private FleafMediaRecorder mRecorder;
    /**
     * Created in the constructor, so it exists before onCreate. Its tasks are cleared in
     * onDestroy.
     */
    private HomeworkUploadPresenter mPresenter;
    
    private String homeworkId;
    private String readResource;
    private ReadResourceItem readResourceItem;
    /**
     * Generated once per activity instance, so every upload from this screen passes the same
     * value.
     */
    private String uuid;
    /**
     * The downloaded text joined with newlines, taken from TxtResult.msg on a successful load.
     */
    private String fullText = "";
    /**
     * Flipped at the end of every record-button click: false means the next click starts
     * recording, true means it stops and offers submission. The evaluator callbacks force it back
     * to false.
     */
    private boolean start = false;
    /**
     * Read from the "RepartSubmit" extra. When true, submitHomework passes oldVoiceId as the
     * attachment id to delete.
     */
    private boolean repartSubmit = false;
    /**
     * voiceId and voicePath are set by initVoiceRecorder. The empty initial value of oldVoiceId is
     * replaced by the bundle value whenever extras are present.
     */
    private String voiceId, voicePath, oldVoiceId = "";
    
    /**
     * Duration read from the recorder in recordComplete and sent as the upload's duration.
     */
    private int mediaLength;
    private SpeechEvaluatorProxy evaluator;
    private Result evaluateResult;
    /**
     * Kept so a repeated getData call can cancel a task still running.
     */
    private BaseTask<Void, TxtResult> getDataTask;
    /**
     * True only between a start click and the next stop, whether the stop comes from a click or
     * from an evaluator callback.
     */
    private boolean isRecording = false;
    
    /**
     * Multiplier applied to the evaluator's total_score before it is shown.
     */
    private static final int RADIO = 20;
    /**
     * Fetched lazily from ivRecordAnim's background the first time recording starts.
     */
    private AnimationDrawable animVoice;
    
    /**
     * The presenter needs this view reference, and it is created here rather than in onCreate.
     */
    public HomeWorkEnglishReadActivity() {
        super();
        mPresenter = new HomeworkUploadPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homework_sumbit_english_read_layout);
        ctx = this;
        res = getResources();
        uuid = UUID.randomUUID().toString();
        // The callbacks below run on evaluator events. Both onResult and onError reset the button,
        // the animation and the flags, so the UI returns to the "ready to record" state.
        evaluator = new SpeechEvaluatorProxy(ctx, new SpeechEvaluatorProxy.SimpleEvaluatorListener() {
            
            @Override
            public void onResult(EvaluatorResult eresult, boolean isLast) {
                start = false;
                if (isRecording) {
                    ivRecord.setImageDrawable(getResources().getDrawable(R.drawable.icon_start_record));
                    stopRecordAnim();
                    isRecording = false;
                }
                hideLoadingDialog();
                String result = eresult.getResultString();
                // Only the final, non-empty result string is parsed. Earlier partial results just
                // reset the UI.
                if (isLast && !TextUtils.isEmpty(result)){
                    result = "" + result;
                    XmlResultParser resultParser = new XmlResultParser();
                    evaluateResult = resultParser.parse(result);
                    // The score is multiplied by RADIO and truncated by the int cast; for example,
                    // a total_score of 4.37 gives 87.4, shown as 87.
                    String contentTip = res.getString(R.string.homework_english_read_sys_score, (int)(evaluateResult.total_score * RADIO));
                    FoxConfirmDialog dialog = new FoxConfirmDialog(ctx, res.getString(R.string.sys_exit_title), contentTip);
                    dialog.setPositiveButtonText(R.string.homework_english_dialog_submit).setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Uploads the file at voicePath, the same path the record button
                            // writes to.
                            submitHomework();
                        }
                    });
                    dialog.setNegativeButtonText(R.string.homework_english_dialog_cancel).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                    dialog.show();
                }
            }
            
            @Override
            public void onError(SpeechError error) {
                start = false;
                if (isRecording) {
                    ivRecord.setImageDrawable(getResources().getDrawable(R.drawable.icon_start_record));
                    stopRecordAnim();
                    isRecording = false;
                }
                hideLoadingDialog();
                FoxToast.showWarning(getApplication(), R.string.english_read_sdk_error, Toast.LENGTH_SHORT);
            }
            
            @Override
            public void onBeginOfSpeech() {
                FoxToast.showToast(getApplication(), R.string.start_evaluate_english_voice, Toast.LENGTH_SHORT);
            }
        });
        // finish() only schedules the close and does not return from onCreate, so the code below
        // still runs; the readResource check guards the parsing.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            homeworkId = bundle.getString("HomeWorkId");
            readResource = bundle.getString("ReadResource");
            repartSubmit = bundle.getBoolean("RepartSubmit");
            oldVoiceId = bundle.getString("OldVoiceId");
            if (StringUtils.isEmpty(homeworkId) || StringUtils.isEmpty(readResource)) {
                finish();
            }
        } else {
            finish();
        }
        if (!StringUtils.isEmpty(readResource)) {
            // The extra is a JSON array of ReadResourceItem, and only its first element is used.
            // An empty list leaves readResourceItem null.
            List<ReadResourceItem> tmpListItem = new Gson().fromJson(readResource, new TypeToken<List<ReadResourceItem>>() {}.getType());
            if (!CollectionUtils.isEmpty(tmpListItem)) {
                readResourceItem = tmpListItem.get(0);
            }
        }
        // initView must run before getData, because it creates dialogLoading, which getData shows
        // immediately.
        initView();
        getData();
    }

    private void initView() {
        headerBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        headerTitle.setText(R.string.do_homework);
        dialogLoading = new LoadingDialog(this);
        if (readResourceItem != null) {
            tvName.setText(readResourceItem.getOutResourceName());
        }
        ivRecord.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                // Starting path: the animation and button icon switch to "recording". Any earlier
                // recorder is reset and dropped, so startRecording always takes its new-recorder
                // branch here and writes a new file.
                if (!start) {
                    startRecordAnim();
                    if (mRecorder != null) {
                        mRecorder.resertMediaRecord();
                        mRecorder = null;
                    }
                    startRecording();
                    isRecording = true;
                    ivRecord.setImageDrawable(getResources().getDrawable(R.drawable.icon_stop_record));
                } else {
                    // Stop path: capture is stopped only if still running. The evaluator callbacks
                    // may already have reset isRecording, but the submit dialog is shown either
                    // way.
                    if (isRecording) {
                        ivRecord.setImageDrawable(getResources().getDrawable(R.drawable.icon_start_record));
                        stopRecordAnim();
                        pauseRecording();
                        recordComplete();
                        isRecording = false;
                    }
                    FoxConfirmDialog dialog = new FoxConfirmDialog(ctx, res.getString(R.string.sys_exit_title), res.getString(R.string.homework_english_sumbit_tip));
                    dialog.setPositiveButtonText(R.string.homework_english_dialog_submit).setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submitHomework();
                        }
                    });
                    dialog.setNegativeButtonText(R.string.homework_english_dialog_cancel).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Cancelling discards the recording file, so a later submission needs
                            // a new recording.
                            if (!StringUtils.isEmpty(voicePath)) {
                                File file = new File(voicePath);
                                FileUtils.deleteFile(file);
                            }
                        }
                    });
                    dialog.show();
                }
                // Runs after either branch, so every click alternates between start and stop.
                start = !start;
            }
        });
    }
    
    /**
     * ivRecordAnim's background must be an AnimationDrawable, or the cast fails.
     */
    private void startRecordAnim() {
        ivRecordAnim.setVisibility(View.VISIBLE);
        if (animVoice == null) {
            animVoice = (AnimationDrawable) ivRecordAnim.getBackground();
        }
        animVoice.start();
    }
    
    private void stopRecordAnim() {
        ivRecordAnim.setVisibility(View.GONE);
        animVoice.stop();
        // Rewinds to the first frame, so the next start plays from the beginning.
        animVoice.selectDrawable(0);
    }
    
    /**
     * Each call picks a new random file name: the Constants.buildFilePath() directory, then
     * voiceId, then ".amr". The ImageView handed to the recorder is a new view that is never added
     * to the layout.
     */
    private void initVoiceRecorder() {
        voiceId = StringUtils.getUUID();
        voicePath = StringUtils.concat(Constants.buildFilePath(), voiceId, ".amr");
        ImageView iv = new ImageView(this);
        mRecorder = new FleafMediaRecorder(iv, voicePath);
    }

    /**
     * Any exception from creating or resuming the recorder goes to onRecorderError instead of
     * propagating out of the click handler.
     */
    private void startRecording() {
        try {
            if (mRecorder == null) {
                initVoiceRecorder();
                mRecorder.start();
            } else {
                mRecorder.continueToPlay();
            }
        } catch (Exception e) {
            onRecorderError(e.getMessage());
        }
    }
    
    private void pauseRecording() {
        if (mRecorder != null) {
            mRecorder.pause();
        }
    }

    /**
     * The duration is read only after stop, so mediaLength reflects the finished recording. Both
     * calls fail together into onRecorderError.
     */
    private void recordComplete() {
        try {
            mRecorder.stop();
            mediaLength = mRecorder.getRecordDuration();
        } catch (Exception e) {
            onRecorderError(e.getMessage());
        }
    }

    /**
     * Deletes the partial file and shows the error, but only when a path was assigned. With no
     * path there is neither deletion nor toast.
     */
    private void onRecorderError(String errorMsg) {
        if (!StringUtils.isEmpty(voicePath)) {
            File file = new File(voicePath);
            FileUtils.deleteFile(file);
            FoxToast.showException(this, getString(R.string.ex_record_prefix, errorMsg),
                    Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        evaluator.destory();
        if (mRecorder != null) mRecorder.onDestroy();
        mPresenter.clearTasks();
    }

    /**
     * dialogLoading is created in initView, hence the null checks here and in hideLoadingDialog.
     */
    private void showLoadingDialog() {
        if (dialogLoading != null) dialogLoading.show();
    }

    private void hideLoadingDialog() {
        if (dialogLoading != null) dialogLoading.hide();
    }

    
    private void getData() {
        
        showLoadingDialog();
        // Cancels a task that is still running, so only the newest download fills the view.
        if (getDataTask != null && getDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            getDataTask.cancel(true);
        }
        getDataTask = new BaseTask<Void, TxtResult>() {

            @Override
            protected TxtResult doInBackground(Void... params) {
                TxtResult result = null;
                try {
                    URL url = new URL(readResourceItem.getOutResourceStr());
                    result = getTxtContent(url, "utf-8");
                } catch (Exception e) {
                    publishProgress(new HttpConnectException(e.getMessage()));
                    e.printStackTrace();
                }
                return result;
            }
        };
        getDataTask.setTaskListener(new BaseTask.TaskListener<HomeWorkEnglishReadActivity.TxtResult>() {

            @Override
            public void onSuccess(TxtResult t) {
                hideLoadingDialog();
                if (t.isSuccess()) {
                    rlShowRecord.setVisibility(View.VISIBLE);
                    // One LayoutParams object is shared by all the line views. Each non-blank line
                    // of the text becomes its own padded 16sp TextView appended to llTxtContent in
                    // order.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    int padding = res.getDimensionPixelSize(R.dimen.padding_medium);
                    List<String> txt = t.getTxt();
                    fullText = t.getMsg();
                    if (!CollectionUtils.isEmpty(txt)) {
                        for(int i = 0; i < txt.size(); i++) {
                            TextView tv = new TextView(ctx);
                            tv.setLayoutParams(lp);
                            tv.setPadding(padding, padding, padding, padding);
                            tv.setTextColor(res.getColor(R.color.main_text));
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                            tv.setText(txt.get(i));
                            llTxtContent.addView(tv);
                        }
                    }
                }
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                hideLoadingDialog();
                FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
            }
        });
        getDataTask.executeOnExecutor(BaseTask.THREAD_POOL_EXECUTOR);
    }
    
    /**
     * 
     * 拿到英文内容
     */
    private TxtResult getTxtContent(URL url, String encode) {
        // Opens the URL with 20-second connect and read timeouts and reads the body in the given
        // encoding. Each line is trimmed and blank lines are dropped. For example, the body "
        // Hello \n\n World" gives txt ["Hello", "World"] and msg "Hello\nWorld\n". HTTP or IO
        // failures are reported as success=false with a message instead of an exception, so the
        // caller branches on isSuccess.
        StringBuffer contentBuffer = new StringBuffer();
        TxtResult result = new TxtResult();
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) url.openConnection();
            con.setRequestProperty("User-Agent","Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
            con.setConnectTimeout(20000);
            con.setReadTimeout(20000);
            int responseCode = con.getResponseCode();
            // HttpURLConnection returns -1 when the response is not valid HTTP.
            if (responseCode == -1) {
                result.setMsg(url.toString() + " : connection is failure...");
                result.setSuccess(false);
                con.disconnect();
                return result;
            }
            // Status codes from 400 up are failures. Anything lower goes on to read the body.
            if (responseCode >= 400) {
                result.setMsg("请求失败:" + "get response code: " + responseCode);
                result.setSuccess(false);
                con.disconnect();
                return result;
            }
            InputStream inStr = con.getInputStream();
            InputStreamReader istreamReader = new InputStreamReader(inStr, encode);
            BufferedReader buffStr = new BufferedReader(istreamReader);
            String str = null;
            List<String> txt = new ArrayList<String>();
            while ((str = buffStr.readLine()) != null) {
                str = str.trim();
                if (!StringUtils.isEmpty(str)) {
                    contentBuffer.append(str).append("\n");
                    txt.add(str);
                } 
            }
            inStr.close();
            result.setSuccess(true);
            result.setTxt(txt);
            result.setMsg(contentBuffer.toString());
        } catch (IOException e) {
            result.setMsg("error: " + e.getMessage());
            result.setSuccess(false);
        } finally {
            // Disconnects on every path that reaches the try body's end or the IOException
            // handler.
            con.disconnect();
        }
        return result;
    }

    
    /**
     * Does nothing beyond showing the loading dialog when no recording path exists. Otherwise it
     * sends one file keyed by its absolute path, with a single display name built from the device
     * info and ending in ".amr".
     */
    private void submitHomework() {
        showLoadingDialog();
        LinkedHashMap<String, File> files = new LinkedHashMap<String, File>();

        if (!StringUtils.isEmpty(voicePath)) {
            File file = new File(voicePath);
            files.put(file.getAbsolutePath(), file);
            
            LinkedList<String> fileNames = new LinkedList<String>();
            String voiceName = getString(R.string.sys_voice_from_android,  AppContext.getInstance().getDevicesInfo()) + ".amr";
            fileNames.push(voiceName);

            int duration = mediaLength;
            String attachDelId = null;
            // Only a resubmission asks the server to remove the previous voice attachment,
            // identified by oldVoiceId.
            if (repartSubmit) {
                attachDelId = oldVoiceId;
            }
            mPresenter.uploadHomeWork(homeworkId, null, files, fileNames, duration, null, null, repartSubmit, attachDelId, uuid);
        }
    }

    
    /**
     * Carries the download outcome from the background task to the UI listener. success decides
     * whether txt and msg hold content or msg holds an error text.
     */
    class TxtResult {
        String msg;
        List<String> txt;
        boolean success;
        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public List<String> getTxt() {
            return txt;
        }

        public void setTxt(List<String> txt) {
            this.txt = txt;
        }

        public boolean isSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }
    } 
    
    
    /**
     * These view callbacks are left empty; loading is shown and hidden through dialogLoading
     * instead.
     */
    @Override
    public void showLoding() {
    }

    @Override
    public void closeLoading() {
    }

    @Override
    public void onPublishSuccess(String validateCode) {
    }

    @Override
    public void onUploadSuccess(final HomeworkUploadResult result) {
        hideLoadingDialog();
        // A successful result opens a dialog that cannot be cancelled. A rejected result shows the
        // server's message as a warning and keeps the screen open.
        if(result.isSuccess()){
            FoxConfirmDialog dialog = new FoxConfirmDialog(ctx, R.string.sys_exit_title,R.string.hw_submit_success);
            dialog.setPositiveButtonText(R.string.btn_dialog_confirm).setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Message msg = new Message();
                    msg.obj = result;
                    // Observers of MsgObservable recognise this submission by
                    // TYPE_HOMEWORK_SUBMIT_SUCCESS and read the upload result from obj.
                    msg.what = MsgObservable.TYPE_HOMEWORK_SUBMIT_SUCCESS;
                    MsgObservable.getInstance().notifyMsgObservers(msg);
                    finish();
                }
            });
            // Without a cancel option, the confirm button is the only way out, so the broadcast
            // always happens before finish().
            dialog.setCancelable(false);
            dialog.show();
        }else {
            FoxToast.showWarning(getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onUploadFailed(String message) {
        // Shows a fixed network-error string; the message argument is not displayed.
        hideLoadingDialog();
        FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
    }

}
