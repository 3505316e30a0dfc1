/*
 * Shows a timetable web page for the signed-in user and today's date, with a horizontal row of
 * class-name tabs above it. onCreateView binds the views, starts FindClassesTask, and loads the
 * page with no class id. When the task returns classes, they are stored, one tab per class is
 * built with the first selected, and the page is reloaded for the first class. Tapping a tab
 * reloads the page for that class. A WebViewClient holding the fragment weakly shows the loading
 * box while a page loads and hides it when it finishes.
 */
package cn.com.belterix.classcenter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.belterix.classcenter.task.FindClassesTask;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.schoolreport.ClassModel;

import com.torrevio.view.BaseFragment;
import com.tools.HttpUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ClassTimetableFragment extends BaseFragment {

    TextView attachName;
    AppContext app;
    @Bind(R.id.ll_class_container_box) HorizontalScrollView ll_class_container_box;
    @Bind(R.id.ll_class_container) LinearLayout llClassContainer;
    @Bind(R.id.webview) WebView mWebView;
    @Bind(R.id.loading) ImageView ivLoading;
    @Bind(R.id.loading_box) View vLoading;
    
    /**
     * Id of the selected class; stays 0 until the class task succeeds.
     */
    private long classId;
    /**
     * Refreshed on each getDate() call; mMonth holds Calendar's zero-based month.
     */
    private int mYear=0,mMonth=0,mDay=0;      //日期时间
    private List<ClassModel> listClass = new ArrayList<>();
    private Animation animCircle;  //动画
    private HttpUtils httpUtils;
    private String uid;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = AppContext.getInstance();
        // getUrl reads the host from this bean, so it must be set before any page loads.
        httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
    }

    @Override
    public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_class_timetable,null);
        ButterKnife.bind(this,view);

        // getUrl also needs uid, which initWebview sets, so the task's success callback relies on
        // initWebview having run by the time it fires.
        loadMyClasses();
        initWebview();

        return view;
    }

    private void loadMyClasses() {
        FindClassesTask mTask = new FindClassesTask(getContext());
        mTask.setTaskListener(new BaseTask.TaskListener<List<ClassModel>>() {
            @Override
            public void onSuccess(List<ClassModel> result) {
                // The callback can arrive after onDestroyView has unbound the views, leaving
                // mWebView null, so it stops here.
                if (mWebView == null) {
                    return;
                }
                // A null or empty result hides the tab row and its scroller, and the page stays
                // loaded without a class id.
                if (result != null && result.size() > 0) {
                    listClass.clear();
                    listClass.addAll(result);
                    // The first class returned becomes the default; init marks its tab selected to
                    // match.
                    classId = result.get(0).getId();
                    init();

                    mWebView.loadUrl(getUrl(getDate(),classId+""));
                    mWebView.setVisibility(View.VISIBLE);
                    ll_class_container_box.setVisibility(View.VISIBLE);
                } else {
                    llClassContainer.setVisibility(View.GONE);
                    ll_class_container_box.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                // On failure the message is shown as a warning and the web view is hidden, guarded
                // the same way against an unbound view.
                FoxToast.showWarning(getActivity(), exception.getMessage(), Toast.LENGTH_SHORT);
                if(mWebView!=null){
                    mWebView.setVisibility(View.GONE);
                }
            }
        });
        mTask.execute(new String[]{AppContext.getInstance().getHost().getId(),""});
    }

    private void initWebview() {
        uid = app.getHost().getId();

        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.setWebViewClient(new MyWebViewClient(this));
        mWebView.getSettings().setSavePassword(false);

        animCircle = AnimationUtils.loadAnimation(app, R.anim.circle);
        //设置刷新转动图标的动画
        ivLoading.setAnimation(animCircle);
        vLoading.setVisibility(View.VISIBLE);
        // This first load passes a null class id, so the page shows before the class list arrives.
        mWebView.loadUrl(getUrl(getDate(),null));
    }
    
    private void init(){
        // Read as a pixel size and later applied with COMPLEX_UNIT_PX, so the text size is not
        // scaled a second time.
        float textSize16sp = getResources().getDimensionPixelSize(R.dimen.font_h4);
        int paddingSmall = getResources().getDimensionPixelSize(R.dimen.padding_small);
        int paddingMedium = getResources().getDimensionPixelSize(R.dimen.padding_medium);

        for(int i=0;i<listClass.size();i++){
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Margins per tab: the first gets a medium left margin, the last a small left and a
            // medium right margin, and the rest a small left margin; with three classes, tabs 0, 1
            // and 2 get medium-left, small-left, and small-left plus medium-right. With a single
            // class only the first branch runs, so it gets no right margin.
            if(i == 0){
                lp.setMargins(paddingMedium,paddingSmall,0,0);
            }else if(i == listClass.size()-1){
                lp.setMargins(paddingSmall,paddingSmall,paddingMedium,0);
            }else{
                lp.setMargins(paddingSmall,paddingSmall,0,0);
            }
            TextView tv = new TextView(getActivity());
            tv.setGravity(Gravity.CENTER);
            tv.setLayoutParams(lp);
            tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_underline));
            tv.setTextColor(getResources().getColor(R.color.main_text));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize16sp);
            tv.setPadding(paddingMedium,0,paddingMedium,0);
            tv.setText(listClass.get(i).getName());
            // The tag is the tab's index into listClass, and the click handler uses it to find the
            // class.
            tv.setTag(i);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (int) view.getTag();
                    int count = llClassContainer.getChildCount();

                    // Both branches set the same text color, so only setSelected distinguishes the
                    // chosen tab; the page reloads only for the tab whose tag matches.
                    for (int i=0; i<count; i++) {

                        TextView child = (TextView) llClassContainer.getChildAt(i);
                        int t = (int) child.getTag();
                        if (position == t) {
                            child.setSelected(true);
                            child.setTextColor(getResources().getColor(R.color.main_text));
                            classId = listClass.get(position).getId();
                            mWebView.loadUrl(getUrl(getDate(),classId+""));
                        } else {
                            child.setSelected(false);
                            child.setTextColor(getResources().getColor(R.color.main_text));
                        }
                    }
                }
            });
            if (i == 0) {
                tv.setSelected(true);
                tv.setTextColor(getResources().getColor(R.color.main_text));
            }
            llClassContainer.addView(tv);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound views, which the task callbacks and MyWebViewClient check
        // before using them.
        ButterKnife.unbind(this);
    }

    /**
     * Static and holding only a WeakReference, so the WebView's client does not keep the fragment
     * from being collected; each callback checks the reference first.
     */
    private static class MyWebViewClient extends WebViewClient{
        WeakReference<ClassTimetableFragment> reference;

        MyWebViewClient(ClassTimetableFragment fragment){
            reference = new WeakReference<>(fragment);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Both the fragment and its vLoading view may be gone by the time a page finishes
            // loading, so both are checked.
            if(reference.get()!=null && reference.get().vLoading!=null){
                reference.get().vLoading.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if(reference.get()!=null && reference.get().vLoading!=null){
                reference.get().vLoading.setVisibility(View.VISIBLE);
            }
        }
    }

    private String getUrl(String date,String classId){
        // Combines the HTTP host, the user id, the date and the class id (null or a number as
        // text) into the timetable page address.
        return Constants.buildLoadTimeWebUrl(httpUtils.getHost(),uid,date,classId);
    }
    private String getDate(){
        // Always today's date from the device clock; the fields are set as a side effect.
        Calendar calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        return getDate(mYear,mMonth,mDay);
    }

    private String getDate(int year,int month,int day){
        // Calendar months start at 0; with month index 2 and day 5, the result is the year
        // followed by "-03-05".
        month = month+1;
        String sM = month + "";
        String sD = day + "";
        if(month<10){
            sM = "0" + month;
        }
        if(day<10){
            sD = "0" + day;
        }
        return year + "-" + sM + "-" + sD;
    }
}
