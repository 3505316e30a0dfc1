/*
 * Activity that loads one exam's questions in a background task, shows each question as a pager
 * page, and lets a student submit answers. The fragment for each page is chosen by the question's
 * type. Loaded questions are refilled in place into examCourseDatas, a list whose object is also
 * registered with the application context. Fill-in and matching answers live in lists held by the
 * application context and are merged into answerDatas only when Submit is pressed. Submitting
 * counts answered questions, shows one of three dialogs through the handler, and on a server
 * "success" clears all answer state and reloads the exam. Audio attachments are downloaded and
 * played in a modal dialog, and images open in the gallery through the handler.
 */
package cn.com.belterix.exam;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.manager.MediaDownloadManager;
import cn.com.belterix.clover.manager.dto.QuestionAnswerBean;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.ExamMenu;
import cn.com.belterix.clover.utils.MatchHelper;
import cn.com.belterix.clover.view.BaseStackActivity;
import cn.com.belterix.clover.widget.AttachLinearView;
import cn.com.belterix.clover.widget.Cloze;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.LoadingDialog;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.exam.api.ExamApi;
import cn.com.belterix.exam.api.ExamApiImpl;
import cn.com.belterix.exam.bean.ExamCourseDTO;
import cn.com.belterix.exam.bean.ExamDTO;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.exception.TweetException;
import com.tools.PhoneUtils;
import cn.com.belterix.util.StringUtils;

import com.media.FoxMedia;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.tools.HttpUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamQuestionView extends BaseStackActivity {
   
    
    private ImageView headerBack;
    private TextView btnSubmit;
    
    /**
     * Used by setView and by both submit-success paths to rebuild every page after examCourseDatas
     * changes.
     */
    ExamPagerAdapter pagerAdapter;
    @Bind(R.id.pager)
    ViewPager examPager;
    private AppContext appContext;
    private Context mContext;
    private Resources res;
    @Bind(R.id.tvExamName)
    TextView tvExamName;
    
    private Dialog audioDialog;
    private MediaPlayer mediaPlayer;
    private AttachLinearView attachLinearView;
    private String attachmentPath;
    private HttpUtils httpUtils;
    private MediaDownloadManager mediaDownloadManager;
    private LoadingDialog dialogLoading;
    
    private HeaderView headerview;
    
    /**
     * Backs the pager. The same list object is handed to the application context in onCreate, so
     * it is only ever cleared and refilled in place, never reassigned. onDestroy unregisters it.
     */
    private ArrayList<ExamCourseDTO> examCourseDatas = new ArrayList<ExamCourseDTO>();
    /**
     * Answers gathered for submission. This same list is passed to the single-choice,
     * multiple-choice, essay and true/false fragments. Fill-in and matching answers are merged
     * into it at submit time, and RespondDatasTask removes its empty entries in place.
     */
    private ArrayList<QuestionAnswerBean> answerDatas = new ArrayList<QuestionAnswerBean>();
    /**
     * isStudent and isParent come from the host's role. studentFlag comes from the StudentFlag
     * extra; it picks the header variant and is passed to every page fragment.
     */
    private boolean isStudent, isParent, studentFlag;
    /**
     * Shared with the application context. init fetches them, submit reads their answer beans, and
     * a successful submit and onDestroy empty them.
     */
    private ArrayList<Cloze> listblank;
    private ArrayList<MatchHelper>listmatch;
    /**
     * Number of empty entries in answerDatas found by the last submit check. The check adds to it
     * rather than resetting it, so the dialog buttons and cancel listeners set it back to 0.
     */
    private int answerednull = 0;

    /**
     * mLoading covers the whole window while questions load. mWindow covers the pager during a
     * submit and is created the first time respondDatas runs.
     */
    private LoadingWindow mLoading;
    private LoadingWindow mWindow;

    private FoxConfirmDialog dialogSubmitAnswer;
    private FoxConfirmDialog dialogGiveUpAnswer;
    private FoxConfirmDialog dialogContinueAnswer;
    private FoxConfirmDialog dialogFinishedAnswer;
    /**
     * Built by the submit runnable just before it sends QUESTION_NOT_FINISH; the handler reads it
     * to fill the dialog.
     */
    private String submitStr;
    private String noticeMsg;
    /**
     * isAnsweredFlag is set by setView when a load before any submit finds questions that already
     * have a result. finishedFlag is true while a student still has questions without a result; it
     * shows Submit and makes back ask for confirmation. isSubmitedFlag is set after a successful
     * submit and decides the result code on exit.
     */
    private boolean isAnsweredFlag = false;
    private boolean finishedFlag;
    private boolean isSubmitedFlag = false;
    ExamMenu examMenu;
    /**
     * Filled by initstatistics from each question's success value; their sum is the number of
     * questions that already have a result.
     */
    int right,wrong,unSure;
    private ExamApi tweetService;
    /**
     * Created on the UI thread during construction, so its messages are handled on the main looper
     * after the sending code returns.
     */
    Handler mHandler = new mHandler(this);
    
    private ExamDTO examDTO;  // 考试实体bean
    private int examPosition; // 记录考试列表当前点击的位置
    /**
     * User id used to load the exam when the viewer is neither a student nor a parent.
     */
    private long uid;
    
    /**
     * Codes for mHandler's what field. The handler also reacts to the literal values -1000 and
     * -1001, which show and hide the loading dialog.
     */
    private final static int INIT_VIEW = 1;
    private final static int SUBMIT_FAIL = 1000;
    private final static int SUBMIT_SUCCESS = 1001;
    private final static int NETWORK_ERROR = -1;
    
    private final static int QUESTION_NOT_FINISH = 1002;
    private final static int QUESTION_FINISHED = 1003;
    private final static int NOT_ANSWER_SUBMIT = 1004;
    private final static int NO_DATAS = 10001;
    public final static int GO_SHOW_PIC=10002;
    
    /*题型办别值*/
    private final static int QUESTION_TYPE_DANXUAN = 0;// 单选
    /**
     * Values of a question's type string, matched in ExamPagerAdapter.create; for any other value
     * create returns null.
     */
    private final static int QUESTION_TYPE_DUOXUAN = 1;// 多选
    private final static int QUESTION_TYPE_WENDA = 2;// 问答
    private final static int QUESTION_TYPE_TIANKONG = 3;// 填空
    private final static int QUESTION_TYPE_PIPEI = 4;// 匹配
    private final static int QUESTION_TYPE_PUANDUAN = 5;// 判断

    /**
     * Pixel sizes read once in onCreate from dimension resources.
     */
    int optionRadioSize;
    int optionContentMargin;
    
  //截取字符串，并将获取到的字符串强制转为integer类型，例如将 1.0 转成 1
    private int strDoubleToInteger(String strDouble) {
        // Empty input gives 0. Otherwise the text is parsed as a double and truncated toward zero:
        // "1.0" becomes 1 and "2.9" becomes 2. A non-numeric string makes Double.valueOf throw
        // NumberFormatException.
        if (StringUtils.isEmpty(strDouble)) {
            return 0;
        }
        String str = strDouble;
        double d = Double.valueOf(str) / 1;
        return (int) d;
    }
    
  //截取字符串，并将获取到的字符串强制转为String类型，例如将 1.0 转成 1
    private String strDoubleToStr(String strDouble) {
        String str = strDouble;
        // Same parse-and-truncate as above, returned as text: "12.0" becomes "12" and "12" stays
        // "12".
        double d = Double.valueOf(str) / 1;
        return String.valueOf((int) d);
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_question_layout);
        appContext = (AppContext) getApplication();
        httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
        tweetService = new ExamApiImpl();
        // Shares the list object itself, which is still empty here; later loads fill it in place,
        // so holders of the reference see the data.
        appContext.setExamItems(examCourseDatas);
        mediaDownloadManager = MediaDownloadManager.getInstance();
        isStudent = appContext.getHost().isStudent(); // 角色（老师/家长/学生）
        isParent = appContext.getHost().isParent();
        mContext = getApplicationContext();
        dialogLoading = new LoadingDialog(this);
        dialogLoading.setCanceledOnTouchOutside(false);
        // Cancelling the loading dialog interrupts the attachment view's work when such a view
        // exists.
        dialogLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface dialog) {
                if (attachLinearView != null) {
                    attachLinearView.interrupt(false);
                }
                
            }
        });
        
        res = appContext.getResources();
        optionRadioSize=res.getDimensionPixelSize(R.dimen.exam_option_size);
        optionContentMargin=res.getDimensionPixelSize(R.dimen.exam_option_margin_top);
        // Extras are optional. Without them examDTO stays null, init starts no load, and the pager
        // stays empty.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            examDTO = (ExamDTO) bundle.getParcelable("ExamDTO"); 
            examPosition = bundle.getInt("POSITION"); // 获得列表点击的当前位置
            studentFlag = bundle.getBoolean("StudentFlag");
            uid = bundle.getLong("UID");  
            
        }
        // init needs res, which is read just above, and it starts the first load when an exam was
        // passed in.
        init();
        initHeaderview(savedInstanceState);
      
        pagerAdapter=new ExamPagerAdapter(getSupportFragmentManager());
        examPager.setAdapter(pagerAdapter);
      
    }
    
    /**
     * Builds the header. A bundle with StudentFlag gets the exam variant, whose close action calls
     * resertStack; otherwise the plain header is used. Submit starts hidden until setView decides,
     * and the option text opens the question navigation menu.
     */
    private void initHeaderview(Bundle savedInstanceState) {
        if (studentFlag) {
            headerview = new HeaderView(this, ViewType.FROM_EXAM);
            headerview.onCreate(savedInstanceState);
            headerview.getTvClose().setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    resertStack();
                  
                    
                }
            });
        } else {
            headerview = new HeaderView(this);
            headerview.onCreate(savedInstanceState);
        }
        headerview.setTitle(R.string.titile_exam_question_header);
        btnSubmit = headerview.getOperateTextView();//提交按钮
        btnSubmit.setText(R.string.tv_submit);
        btnSubmit.setVisibility(View.GONE);
        headerBack = headerview.getRivBack();
        TextView option = headerview.getOptionTv();
        option.setVisibility(View.VISIBLE);
        option.setText(R.string.nav_text);
        
        option.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The menu is created once and reused, with later opens refreshing its data. The
                // statistics are pushed before every show; the last argument is true for a
                // student, a parent, or a screen opened with StudentFlag.
                if (examMenu == null) {
                    examMenu=new ExamMenu(ExamQuestionView.this,v);
                    examMenu.setOnItemClickListener(menuItemListener);
                }
                else {
                    examMenu.refreshData();
                }
                examMenu.initstatistics(right,wrong,unSure, studentFlag||isStudent||isParent);
                examMenu.show();
            }
        });
        
        headerBack.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Same rule as the hardware back key. A student with questions still lacking a
                // result must confirm giving up. Otherwise the screen closes, returning code 2
                // with the list position when a submit succeeded here and no question lacks a
                // result.
                if (finishedFlag && isStudent) {
                    showDialogGiveUpAnswer();
                } else {
                  if (isSubmitedFlag && !finishedFlag) {
                        Intent intent = new Intent();
                        intent.putExtra("POSITION", examPosition);
                        setResult(2,intent);
                  }    
                  finish();
                }
                
            }
        });
          
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                submitDatas();
                
            }
        });

    }

    /**
     * Caches the dialog title string and the shared fill-in and matching lists, then shows the
     * loading window and starts the load only when an exam was passed in.
     */
    public void init() {
        noticeMsg = res.getString(R.string.notice_msg);
        listblank = appContext.getListblank();
        listmatch = appContext.getListmatcher();
        if (examDTO != null) {
            showLoadingView();
            requestQueContentList();
        }
    }
    
    private void showLoadingView() {
        if (mLoading == null) {
            mLoading = new LoadingWindow(this, getWindow().getDecorView());
        }
        mLoading.show();
    }

    /**
     * mLoading must already exist. showLoadingView creates it before the first load, and reloads
     * after a submit reuse it.
     */
    private void hideLoadingView() {
        mLoading.dismiss();
    }
    
    /**
     * Loads the questions in the background. A non-empty result refills examCourseDatas in place,
     * shows the exam name as the title, and lets setView recount and rebuild the pages. A null or
     * empty result hides Submit and warns that there is no data, and a failure shows a network
     * warning. The loading window is hidden in every case.
     */
    private void requestQueContentList(){
        RequestQueContentTask task = new RequestQueContentTask();
        task.setTaskListener(new BaseTask.TaskListener<ArrayList<ExamCourseDTO>>() {

            @Override
            public void onSuccess(ArrayList<ExamCourseDTO> result) {
                if (result != null && result.size() > 0) {
                    examCourseDatas.clear();
                    examCourseDatas.addAll(result);
                    headerview.setTitle(String.valueOf(examDTO.getExamName()));
                    setView();
                } else {
                    btnSubmit.setVisibility(View.GONE);
                    networkError(R.string.no_data_msg);;
                }
                hideLoadingView();
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                hideLoadingView();
                networkError(R.string.ex_network_error);
            }
            
        });
       // Students and parents load with their own host id, and any other viewer uses the UID
       // extra. The exam id travels as text and is parsed back to a long in the task.
       if (isStudent||isParent) {
           task.execute(new String[]{appContext.getHost().getId(),""+examDTO.getId()});
       } else {
           task.execute(new String[]{""+uid,""+examDTO.getId()});
       }
        
    }
    
    /**
     * Recounts results, rebuilds every page, and decides whether submitting is possible. Example:
     * 10 questions with 3 right, 2 wrong and 0 unsure give answer 5; for a student 5 < 10, so
     * Submit shows and finishedFlag becomes true. If all 10 have a result, Submit hides and
     * finishedFlag becomes false. isAnsweredFlag is only ever set here, never cleared.
     */
    public void setView() {
        initstatistics();
        pagerAdapter.notifyDataSetChanged();
        int answer = right+wrong+unSure;
        if (answer >0 && !isSubmitedFlag) {
            isAnsweredFlag = true;
        }
        //还有未做题及是是学生登录时才显示提交按钮
        if (isStudent && answer<examCourseDatas.size()) {
            btnSubmit.setVisibility(View.VISIBLE);
            finishedFlag = true;
        } else {
            btnSubmit.setVisibility(View.GONE);
            finishedFlag = false;
        }
        
    }
    
   /**
    * A success value of "1" counts as right and "0" as wrong; any other integer counts as unsure.
    * Questions with an empty value are not counted. Integer.parseInt needs an integer string, so
    * "1.0" would throw.
    */
   private void initstatistics(){//题目导航下的统计
       right=0;
       wrong=0;
       unSure=0;
       int r;
       for (ExamCourseDTO exam : examCourseDatas) {
           if(TextUtils.isEmpty(exam.getSuccess())){
               continue;
           }
           r=Integer.parseInt(exam.getSuccess());
           if (r == 1) {
               right++;
           } else if(r==0){
               wrong++;
           }else{
               unSure++;
           }
       }
   }
   
    
    /**
     * Serves one fragment per entry of examCourseDatas. Each fragment receives only its position
     * and the studentFlag, plus answerDatas for some types.
     */
    private class ExamPagerAdapter extends FragmentStatePagerAdapter {
        private int mChildCount;
        public ExamPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            ExamCourseDTO exam=examCourseDatas.get(position);
            // The question type must be an integer string; Integer.valueOf throws otherwise.
            int type=Integer.valueOf(exam.getQuestionType());
            return create(type,position);
        }

        @Override
        public int getCount() {
            return examCourseDatas.size();
        }
        
        /**
         * Single-choice, multiple-choice, essay and true/false fragments also get answerDatas.
         * Fill-in and matching fragments do not; their answers reach answerDatas from the shared
         * lists at submit time.
         */
        private Fragment create(int type, int position){
            BaseExamFragment fragment=null;
            switch (type) {
            case QUESTION_TYPE_DANXUAN:
                fragment=SingleOptionFragment.newInstance(position, studentFlag, answerDatas);
                break;
            case QUESTION_TYPE_DUOXUAN:
                fragment=McqFragment.newInstance(position, studentFlag, answerDatas);
                break;
            case QUESTION_TYPE_WENDA:
                fragment=EssayQuestionFragment.newInstance(position, studentFlag, answerDatas);
                break;    
            case QUESTION_TYPE_TIANKONG:
                fragment=BlankFillingFragment.newInstance(position, studentFlag);
                break;
            case QUESTION_TYPE_PIPEI:
                fragment=MatchingFormatFragment.newInstance(position, studentFlag);
                break;
            case QUESTION_TYPE_PUANDUAN:
                fragment=JudgeQuestionFragment.newInstance(position, studentFlag, answerDatas);
                break;    
            default:
                break;
            }
            return fragment;
        }

        @Override
        public void notifyDataSetChanged() {
            mChildCount=getCount();
            super.notifyDataSetChanged();
        }
        @Override
        public int getItemPosition(Object object) {
            int result = POSITION_NONE;
            if (mChildCount>0) {
                mChildCount--;
                result = POSITION_NONE;
            }
            else {
                result = super.getItemPosition(object);
            }
            return result;
        }
        
    }
    /**
     * Holds the activity only through a WeakReference, so queued messages do not keep a destroyed
     * activity alive. Messages that arrive after it is collected are ignored.
     */
    static class mHandler extends Handler {

        WeakReference<ExamQuestionView> reference;

        public mHandler(ExamQuestionView activity) {
            reference = new WeakReference<ExamQuestionView>(activity);
        }
        
        @Override
        public void handleMessage(Message msg) {
            ExamQuestionView activity = reference.get();
            if (activity != null) {
                switch (msg.what) {
                // arg1 is the answered count; showDialog submits on confirm only when it is
                // non-zero.
                case QUESTION_NOT_FINISH:
                    int answerCount = msg.arg1;
                    activity.showDialog(activity.submitStr,answerCount);
                    break;
                case QUESTION_FINISHED:
                    activity.showQueFinishDialog();
                    break;
                case NOT_ANSWER_SUBMIT:
                    activity.showContinueAnswer();
                    break;
                    
                // Does the same reset as the success branch of respondDatas and dismisses mWindow,
                // which must already exist.
                case SUBMIT_SUCCESS:
                    activity.listblank.clear();
                    activity.listmatch.clear();
                    activity.answerDatas.clear();
                    activity.examCourseDatas.clear();
                    activity.appContext.getExamViews().clear();
                    activity.pagerAdapter.notifyDataSetChanged();
                    activity.requestQueContentList();
                    activity.isSubmitedFlag = true;
                    activity.mWindow.dismiss();
                    break;
                    
                case SUBMIT_FAIL:
                    FoxToast.showToast(activity, R.string.fail_msg, Toast.LENGTH_SHORT);
                    activity.mWindow.dismiss();
                    break;
                case NO_DATAS:
                    activity.hideLoadingView();
                    activity.btnSubmit.setVisibility(View.GONE);
                    activity.networkError(R.string.no_data_msg);
                    break;
                case NETWORK_ERROR:
                    activity.hideLoadingView();
                    activity.networkError(R.string.ex_network_error);
                    break;
                // msg.obj must be an ArrayList of ExamCourseDTO; the effect matches a successful
                // load.
                case INIT_VIEW:
                    activity.examCourseDatas.clear();
                    ArrayList<ExamCourseDTO>  examItems= (ArrayList<ExamCourseDTO> ) msg.obj;
                  
                    activity.examCourseDatas.addAll(examItems);
                    activity.hideLoadingView();
                    activity.headerview.setTitle(String.valueOf(activity.examDTO.getExamName()));
                    activity.setView();
                    break;
                case -1000:
                    activity.showLoadingDialog();
                    break;
                case -1001:
                    activity.hideLoadingDialog();
                    break;
                // msg.obj is the map built by loadAttachFile. The URL is rebuilt from resId after
                // normalising it, so "12.0" becomes "12". The gallery opens at index 0 with that
                // single thumb URL, and any exception, such as one from a non-numeric resId, is
                // printed and ignored.
                case GO_SHOW_PIC:
                    try {
                        if (msg.obj != null) {
                            @SuppressWarnings("unchecked")
                            Map<String, String> map = (Map<String, String>) msg.obj;
                            String url = Constants.buildFileUrl(activity.httpUtils.getHost(),activity.strDoubleToStr(map.get("resId")));
                            GalleryParam param = new GalleryParam();
                            param.setThumbUrl(url);
                            UIhelper.showPicInGallery(activity, GalleryType.tweetImages.getType(), 0, param);
                        }
                        
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                    
                default:
                    break;
                }
            }
            
        }

    }
    
    /**
     * Runs the submit check directly on the calling UI thread; only the dialog it picks is
     * deferred through mHandler.
     */
    private void submitDatas() {
        submitDatasTask.run();
    }
    
    /**
     * Merges the fill-in and matching answers into answerDatas, counts answered and remaining
     * questions, and sends one of three dialog messages.
     */
    private Runnable submitDatasTask = new Runnable() {
        
        @Override
        public void run() {
            // A fill-in answer counts only if the concatenated text of its blanks is non-empty;
            // for example, blanks "a" and "" give "a" and count. A bean already in the list, found
            // by contains and indexOf, is replaced at the same index to keep the order; a new one
            // is appended.
            if (!listblank.isEmpty()) {
                for (Cloze cloze : listblank) {
                    List<Map<String, String>> listMap = (List<Map<String, String>>) cloze.getAnswerBean().getAnswer();
                    StringBuffer sb = new StringBuffer();
                    int mapSize = listMap.size();
                    for (int i = 0; i < mapSize; i++) {
                        sb.append(listMap.get(i).get("text"));
                    }
                    if (!"".equals(sb.toString())) {
                        if (!answerDatas.contains(cloze.getAnswerBean())) {
                            answerDatas.add(cloze.getAnswerBean());
                        } else {
                            int index = answerDatas.indexOf(cloze.getAnswerBean());
                            answerDatas.remove(index);
                            answerDatas.add(index, cloze.getAnswerBean());
                        }

                    }
                }
            }
            if (!listmatch.isEmpty()) {
                // Any non-null matching answer bean is merged the same way, with no emptiness
                // check at this step.
                for (MatchHelper mv : listmatch) {
                    if (mv.getAnswerBean()!=null) {
                        if (!answerDatas.contains(mv.getAnswerBean())) { // 新增
                            answerDatas.add(mv.getAnswerBean());
                        } else {                                         // 修改
                            int index = answerDatas.indexOf(mv.getAnswerBean());
                            answerDatas.remove(index);     // 先删除
                            answerDatas.add(index, mv.getAnswerBean()); // 再添加
                        }

                    }
                    
                }
            }

         
            // Counts entries whose answer is null or the empty string, adding to answerednull.
            for (int i = answerDatas.size() - 1; i > -1; i--) {
                if (answerDatas.get(i).getAnswer() == null || "".equals(answerDatas.get(i).getAnswer())) {
                    answerednull++;
                }
            }
            // Example: 10 questions, with 2 right, 1 wrong and 0 unsure already; answerDatas holds
            // 5 entries, 1 of them empty. That gives answeredSize 4 and unAnswerSize 10 − 4 − 2 −
            // 1 − 0 = 3, so the not-finished dialog shows 4 answered and 3 left. The
            // zero-remainder check runs first, so an exam where every question has a result gets
            // the finish dialog even with no new answers.
            int answeredSize = answerDatas.size() - answerednull;
            int unAnswerSize = examCourseDatas.size() - answeredSize - right - wrong - unSure; // 剩余未做题目
            if (unAnswerSize == 0) {
                mHandler.sendEmptyMessage(QUESTION_FINISHED);
            } else if (answeredSize==0) {
                mHandler.sendEmptyMessage(NOT_ANSWER_SUBMIT);
            } else {
                // The format string takes the answered count and then the remaining count.
                String resSubmitStr = mContext.getResources().getString(R.string.submit_msg_info);
                submitStr = String.format(resSubmitStr, answeredSize, unAnswerSize);
                Message msg = new Message();
                msg.arg1 = answeredSize;
                msg.what = QUESTION_NOT_FINISH;
                mHandler.sendMessage(msg);

            }
            
        }
    };
    
    /**
     * A menu row's position is used directly as the pager page index.
     */
    private AdapterView.OnItemClickListener menuItemListener=new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            examPager.setCurrentItem(position);
          
        }
    };
    
    /**
     * Sends answerDatas with the host id and exam id, and shows mWindow over the pager until a
     * callback dismisses it. A reply whose JSON result is "success" empties every answer list and
     * the shared exam views, rebuilds the pager, reloads the exam and sets isSubmitedFlag. Any
     * other reply, unparsable JSON or a failed request shows a failure toast. A null result, for
     * example when nothing was left to send, only dismisses the window.
     */
    private void respondDatas() {
        RespondDatasTask task = new RespondDatasTask(answerDatas);
        task.setTaskListener(new BaseTask.TaskListener<String> (){
            
            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // optString returns "" when the key is absent, so a reply without result
                        // counts as failure.
                        String success = jsonObject.optString("result").toString();
                        if (success != null && "success".equals(success)) {
                            listblank.clear();
                            listmatch.clear();
                            answerDatas.clear();
                            examCourseDatas.clear();
                            appContext.getExamViews().clear();
                            pagerAdapter.notifyDataSetChanged();
                            requestQueContentList();
                            isSubmitedFlag = true;
                        } 
                        
                        else  {
                            FoxToast.showToast(ExamQuestionView.this, R.string.fail_msg, Toast.LENGTH_SHORT);
                        }
                        
                    } catch (JSONException e) {
                        FoxToast.showToast(ExamQuestionView.this, R.string.fail_msg, Toast.LENGTH_SHORT);
                        e.printStackTrace();
                    }
                    
                }
                if (mWindow != null) mWindow.dismiss();
            }
            
            @Override
            public void onFailed(HttpConnectException exception) {
                FoxToast.showToast(ExamQuestionView.this, R.string.fail_msg, Toast.LENGTH_SHORT);
                if (mWindow != null)mWindow.dismiss();
            }
        });
    
        task.execute(new String[]{appContext.getHost().getId(),""+examDTO.getId()});
        if (mWindow == null) {
            mWindow = new LoadingWindow(this, examPager);
        }
        mWindow.show();
    }
    
    /**
     * result is the answered count, and confirming submits only when it is non-zero. A new dialog
     * is built on every call. Each button and the cancel path reset answerednull.
     */
    private void showDialog(String msgStr, final int result) {
        dialogSubmitAnswer = new FoxConfirmDialog(this,noticeMsg,msgStr);
        dialogSubmitAnswer.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (result != 0) {
                    respondDatas();
                }
                answerednull = 0;
                dialogSubmitAnswer.hide();
            }
        }).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                answerednull = 0;
                dialogSubmitAnswer.hide();
            }
        }).setPositiveButtonText(R.string.sys_delete_now).setNegativeButtonText(R.string.sys_delete_cancel);

        dialogSubmitAnswer.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                answerednull = 0;
                if (dialogSubmitAnswer != null) {
                    dialogSubmitAnswer = null;
                }
            }
        });
        dialogSubmitAnswer.show();
    }
    /**
     * Shows the given string resource as a short warning toast.
     */
    private void networkError(int risd) {
        FoxToast.showWarning(ExamQuestionView.this, risd, Toast.LENGTH_SHORT);
    }
    
    
    /**
     * @param type 文件类型
     * @param id   文件id
     * @param name 文件名
     * @param suffix  文件后缀
     * @param transPath 转码后的地址
     */
    public void loadAttachFile(String type,String id,String name,String suffix,String transPath){
        // Stops any audio playing in the attachment view before another attachment opens.
        if (attachLinearView != null) {
            attachLinearView.stopAudio();
        }
       
        String resId= String.valueOf(id);
        // The id may arrive as a decimal string such as "12.0". It is normalised to "12" for the
        // file URL; the image branch passes the raw resId on, and the handler normalises it too.
        String url=Constants.buildFileUrl(httpUtils.getHost(),strDoubleToStr(resId));
        // Only "image" and "audio" are handled; any other type does nothing.
        if(type.equals("image")){

            // The image request goes through mHandler, carrying both the built URL and the raw
            // resId.
            Message msg = new Message();
            Map<String, String> map = new HashMap<String, String>();
            map.put("url", url);
            map.put("resId", resId);
            msg.what = GO_SHOW_PIC;
            msg.obj = map;
            mHandler.sendMessage(msg);
            
        }else if(type.equals("audio")){
            // The loading dialog stays up until a download callback hides it. A non-empty
            // transPath means the transcoded file is fetched from its CDN URL with the given
            // suffix; otherwise the URL is built from the id exactly as received.
            showLoadingDialog();
            FoxMedia foxMedia = new FoxMedia();
            foxMedia.setFileName(name);
            foxMedia.setDownloadState(0);
            foxMedia.setId(id);
            foxMedia.obj = id;
            foxMedia.setFilePath(Constants.buildFilePath());
            if (!StringUtils.isEmpty(transPath)) {
                //有转码地址时使用cdn地址
                foxMedia.setUrl(Constants.getCDNUrl(transPath));
                foxMedia.setSuffix(suffix);
            } else {
                foxMedia.setUrl(Constants.buildFileUrl(httpUtils.getHost(), (String) foxMedia.obj));        
            }
            // The listener is set before the download starts, so it is in place when a result
            // comes back.
            mediaDownloadManager.setOnMediaDownloadListener(listener);
            mediaDownloadManager.download(foxMedia);
        }
        
    }
    /**
     * Both callbacks store the local file path and then move to the UI thread with runOnUiThread
     * to hide the loading dialog, show the player dialog and start playback; a new download and a
     * file already present are handled the same way.
     */
    private MediaDownloadManager.OnMediaDownloadListener listener = new MediaDownloadManager.OnMediaDownloadListener() {

        @Override
        public void onMediaDownloaded(Object foxMedia) {
            attachmentPath = ((FoxMedia) foxMedia).getUri();
            runOnUiThread(new Runnable() {
                public void run() {
                    hideLoadingDialog();
                    showAudioDialog();
                    playAudio();
                }
            });
        }

        @Override
        public void onMediaAlreadyExist(Object foxMedia) {
            Log.e("zs", "onMediaAlreadyExist()..");
            attachmentPath = ((FoxMedia) foxMedia).getUri();
            runOnUiThread(new Runnable() {
                public void run() {
                    hideLoadingDialog();
                    showAudioDialog();
                    playAudio();

                }
            });
        }
    };
    
    /**
     * The dialog is created once and reused, and its listeners are set again on every show.
     * Closing it by the stop button or by any dismissal stops playback.
     */
    private void showAudioDialog() {
        if (audioDialog == null) {
  
            audioDialog = new Dialog(this, R.style.Updatedialog);
            audioDialog.setContentView(R.layout.dialog_playing_attach_audio);
            audioDialog.setCanceledOnTouchOutside(false);
        }
        audioDialog.findViewById(R.id.btn_dialog_playing_audio_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopAudio();
                audioDialog.dismiss();
            }
        });
        audioDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
               stopAudio();
            }
        });
        audioDialog.show();
    }
 
    private void showLoadingDialog() {
        if (dialogLoading != null) {
            dialogLoading.show();
        }
        
    }
    
    private void hideLoadingDialog() {
        if (dialogLoading != null) {
            dialogLoading.hide();
        }
        
    }
    
    /**
     * Keeps one MediaPlayer. The first call creates it with its listeners, and later calls reset
     * it before loading attachmentPath again. On completion the dialog closes and playback stops.
     * On an error the dialog closes and false is returned, which lets MediaPlayer call the
     * completion listener as well.
     */
    private void playAudio() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (audioDialog != null) {
                        audioDialog.dismiss();
                    }
                    stopAudio();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (audioDialog != null) {
                        audioDialog.dismiss();
                    }
                    return false;
                }
            });
        } else {
            mediaPlayer.reset();
        }
        // If the player is playing, this call stops it instead of starting playback.
        if (mediaPlayer.isPlaying()) {
            stopAudio();
        } else {
            // Argument, security and state errors stop the player. An IOException shows a
            // broken-audio warning and, when the dialog exists, closes it and stops.
            try {
                PhoneUtils.playAudio(mediaPlayer, attachmentPath);
                
            } 
            catch (IllegalArgumentException e) {
                stopAudio();
                e.printStackTrace();
            } 
            catch (SecurityException e) {
                stopAudio();
                e.printStackTrace();
            } catch (IllegalStateException e) {
                stopAudio();
                e.printStackTrace();
            } catch (IOException e) {
                FoxToast.showWarning(appContext, R.string.ex_audio_is_broken, Toast.LENGTH_SHORT);
                if (audioDialog != null) {
                    audioDialog.dismiss();
                    stopAudio();
                }
                e.printStackTrace();
            }
           
        }
    }
    /**
     * Does nothing until playAudio has created the player.
     */
    private void stopAudio() {
       if (mediaPlayer != null) {
           mediaPlayer.stop();
       }
    }
    
    /**
     * Background submit. It first removes null or empty answers from the list it was given, which
     * is the activity's own answerDatas, walking backwards so removals do not shift indexes not
     * yet visited. If none remain it returns null without a request. Any exception is passed to
     * publishProgress wrapped in HttpConnectException and also gives null.
     */
    class RespondDatasTask extends BaseTask<String, String> {
        private  ArrayList<QuestionAnswerBean> answerDatas;
        public RespondDatasTask(ArrayList<QuestionAnswerBean> answerDatas) {
            this.answerDatas = answerDatas;
        }
        
        @Override
        protected String doInBackground(String... params) {
            String result;
            try {
                String uid = params[0];
                long examId = Long.parseLong(params[1]);
                for (int i = answerDatas.size() - 1; i > -1; i--) {
                    if (answerDatas.get(i).getAnswer() == null || "".equals(answerDatas.get(i).getAnswer())) {
                        answerDatas.remove(i);
                    }
                }
                if (answerDatas.size()==0) {
                    result = null;
                } else {
                    result = tweetService.submitAnswerDatas(uid ,answerDatas,examId , ExamQuestionView.this);
                }
                
            } 
            catch (Exception e) {
                e.printStackTrace();
                publishProgress(new HttpConnectException(e));
                result = null;
            }
            return result;
        }
    }
    
    /**
     * Takes the user id and the exam id as text. A TweetException or HttpException is passed to
     * publishProgress wrapped in HttpConnectException, and null is returned.
     */
    private class RequestQueContentTask extends BaseTask<String, ArrayList<ExamCourseDTO>>{

        @Override
        protected ArrayList<ExamCourseDTO> doInBackground(String... params) {
            try {
                String uid  = params[0];
                long examId= Long.parseLong(params[1]);
               return tweetService.loadExam(uid,examId,ExamQuestionView.this);
            } catch (TweetException e) {
                e.printStackTrace();
                publishProgress(new HttpConnectException(e));
            } catch (HttpException e) {
                e.printStackTrace();
                publishProgress(new HttpConnectException(e));
            }
            return null;
        }
    }

    /**
     * Dismisses any confirm dialog still referenced. It then unregisters the question list and
     * empties the application-wide exam views and the fill-in and matching lists, so a later exam
     * screen does not inherit them.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialogGiveUpAnswer != null) {
            dialogGiveUpAnswer.dismiss();
            dialogGiveUpAnswer = null;
        }
        if (dialogContinueAnswer != null) {
            dialogContinueAnswer.dismiss();
            dialogContinueAnswer = null;
        }
        if (dialogFinishedAnswer != null) {
            dialogFinishedAnswer.dismiss();
            dialogFinishedAnswer = null;
        }
        if (dialogSubmitAnswer != null) {
            dialogSubmitAnswer.dismiss();
            dialogSubmitAnswer = null;
        }
        examCourseDatas.clear();
        appContext.setExamItems(null);
        appContext.getExamViews().clear();
        appContext.getListblank().clear();
        appContext.getListmatcher().clear();
       
        if (attachLinearView != null) {
            attachLinearView.destroyDownload();
        }
    }

    /**
     * Confirming closes the screen. It sets result code 1 with the list position only when a
     * submit succeeded here and no earlier load found questions with a result; otherwise no result
     * is set. Cancelling resets answerednull and drops the reference.
     */
    private void showDialogGiveUpAnswer() {
        dialogGiveUpAnswer = new FoxConfirmDialog(this, R.string.sys_exit_title, R.string.dialog_giveup_content);
        dialogGiveUpAnswer.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isSubmitedFlag && !isAnsweredFlag) {
                    Intent intent = new Intent();
                    intent.putExtra("POSITION", examPosition);
                    setResult(1,intent);
                } 
                finish();
                dialogGiveUpAnswer.hide();
            }
        }).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                answerednull = 0;
                dialogGiveUpAnswer.hide();
            }
        }).setPositiveButtonText(R.string.sys_delete_now).setNegativeButtonText(R.string.sys_delete_cancel);

        dialogGiveUpAnswer.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                answerednull = 0;
                if (dialogGiveUpAnswer != null) {
                    dialogGiveUpAnswer = null;
                }
            }
        });
        dialogGiveUpAnswer.show();
    }
    
    /**
     * Single-button notice shown when the submit check finds nothing answered; it only closes and
     * resets answerednull.
     */
    private void showContinueAnswer() {
        dialogContinueAnswer = new FoxConfirmDialog(this, R.string.sys_exit_title, R.string.dialog_continue_content);
        dialogContinueAnswer.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                answerednull = 0;
                dialogContinueAnswer.hide();
            }
        }).setPositiveButtonText(R.string.btn_dialog_confirm);

        dialogContinueAnswer.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                answerednull = 0;
                if (dialogContinueAnswer != null) {
                    dialogContinueAnswer = null;
                }
            }
        });
        dialogContinueAnswer.show();
    }
    
    /**
     * Confirming submits without re-checking the counts, then resets answerednull.
     */
    private void showQueFinishDialog() {
        dialogFinishedAnswer = new FoxConfirmDialog(this, R.string.sys_exit_title, R.string.dialog_finished_content);
        dialogFinishedAnswer.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                respondDatas();
                answerednull = 0;
                dialogFinishedAnswer.hide();
            }
        }).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                answerednull = 0;
                dialogFinishedAnswer.hide();
            }
        }).setPositiveButtonText(R.string.sys_delete_now).setNegativeButtonText(R.string.sys_delete_cancel);

        dialogFinishedAnswer.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                answerednull = 0;
                if (dialogFinishedAnswer != null) {
                    dialogFinishedAnswer = null;
                }
            }
        });
        dialogFinishedAnswer.show();
    }
    
    /**
     * Back follows the same rule as the header's back arrow: confirm for a student with questions
     * still lacking a result, otherwise finish with code 2 after a successful submit.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (finishedFlag && isStudent) {
                showDialogGiveUpAnswer();
            } else {
                if (isSubmitedFlag && !finishedFlag) {
                    Intent intent = new Intent();
                    intent.putExtra("POSITION", examPosition);
                    setResult(2,intent);
                }
                finish();
            }
            return false;
            
        } else {
            return super.onKeyDown(keyCode, event);
        }
        
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Drops the fragment state the support library saved, so after recreation the pager's
        // pages are rebuilt from loaded data rather than restored.
        outState.remove("android:support:fragments");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("zs","onPause()...");
        // Stops this screen's playback and closes the player dialog. When an attachment view
        // exists, it also stops that view's audio and interrupts its download.
        stopAudio();
        if (audioDialog != null) {
            audioDialog.dismiss();
        }
        if (attachLinearView != null) {
            attachLinearView.stopAudio();  // 停止语音播放
            attachLinearView.interrupt(false);  // 停止下载文件
        }
    }
    
}
