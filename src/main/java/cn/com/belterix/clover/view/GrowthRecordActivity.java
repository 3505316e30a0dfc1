/*
 * Shows one year's growth record counts and lets the user pick another year. onCreate sets up the
 * header and loads the spinning animation, then initData sets mYear to the current year, labels
 * tvYear and fires the first request. Tapping tvYear opens a year picker, and a chosen year
 * replaces mYear and triggers a new request. requestData shows the loading overlay and runs
 * GrowthRecordTask in the background with the year. Its listener hides the overlay again after
 * success, after an unsuccessful reply and after failure.
 */
package cn.com.belterix.clover.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.api.ClassRoomApi;
import cn.com.belterix.clover.album.api.ClassRoomApiImpl;
import cn.com.belterix.clover.album.model.GrowthRecordModel;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.dialog.MDatePickerPop;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.GrowthRecordView;
import cn.com.belterix.clover.widget.HeaderView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrevio.view.BaseActivity;

import java.util.Calendar;

public class GrowthRecordActivity extends BaseActivity {

    @Bind(R.id.view_growth_record)
    GrowthRecordView growthRecordView;
    @Bind(R.id.loading_box)
    View vLoading;
    @Bind(R.id.loading)
    ImageView ivLoading;
    @Bind(R.id.tv_year)
    TextView tvYear;
    private HeaderView mHeaderView;
    private MDatePickerPop mDatePickerDiaolg;
    /**
     * Year shown in tvYear and sent with each request; it starts at the current calendar year and
     * changes only through the picker.
     */
    private int mYear;
    /**
     * Shared by every request: each one starts it on ivLoading, and it is cleared when the
     * listener gets an answer.
     */
    private Animation animCircle ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_growth_record);
        mHeaderView = new HeaderView(this);
        mHeaderView.onCreate(savedInstanceState);
        mHeaderView.setTitle(getString(R.string.Growth_record));
        animCircle = AnimationUtils.loadAnimation(this, R.anim.circle);
        initData();
    }

    private void initData() {
        Calendar calendar  = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        final String format = getString(R.string.growth_year);
        tvYear.setText(String.format(format,mYear));
        tvYear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker and its listener are built on the first tap only and reused
                // afterwards.
                if(mDatePickerDiaolg==null) {
                    mDatePickerDiaolg = new MDatePickerPop(GrowthRecordActivity.this, tvYear);
                    mDatePickerDiaolg.setOnDateChangeListener(new MDatePickerPop.OnDateChangeListener() {
                        @Override
                        public void onChange(int year, int month, int day) {
                           mYear  = year;
                            tvYear.setText(String.format(format,mYear));
                            requestData();
                        }
                    });
                }
                // Passed the current mYear on every show, since a previous choice may have changed
                // it after the picker was built.
                mDatePickerDiaolg.setOnlyShowYear(mYear);
                mDatePickerDiaolg.setTitle(getString(R.string.growth_select_year));
                mDatePickerDiaolg.show();
            }
        });
        requestData();
    }

    private void requestData() {
        vLoading.setVisibility(View.VISIBLE);
        ivLoading.startAnimation(animCircle);
        GrowthRecordTask mTask = new GrowthRecordTask(this);
        mTask.setTaskListener(new BaseTask.TaskListener<GrowthRecordModel>() {
            @Override
            public void onSuccess(GrowthRecordModel result) {
                  if(!result.isSuccess()){
                      FoxToast.showWarning(GrowthRecordActivity.this,result.getMsg(), 2000);
                  }else {
                      // Prefixing "" turns each value into its string form, e.g. a count of 3
                      // becomes "3", because setText takes the five counts as strings.
                      growthRecordView.setText(""+result.getExam(),""+result.getHomework(),""+result.getMicro(),""+result.getActivity(),""+result.getEssay());
                  }
                // Runs after both success and an unsuccessful reply, so the overlay never stays up
                // once an answer arrives.
                ivLoading.clearAnimation();
                vLoading.setVisibility(View.GONE);
            }
            @Override
            public void onFailed(HttpConnectException exception) {
                FoxToast.showException(GrowthRecordActivity.this,exception.getMessage(), 2000);
                ivLoading.clearAnimation();
                vLoading.setVisibility(View.GONE);

            }
        });
        // The year goes as its decimal string, which doInBackground reads as params[0].
        mTask.execute(mYear+"");
    }

    private class GrowthRecordTask extends BaseTask<String,GrowthRecordModel>{

        public GrowthRecordTask(Context mContext) {
            super(mContext);
        }

        /**
         * Any exception from the call or from JSON parsing is published, so onFailed shows its
         * message; an empty reply yields null, which BaseTask reports through onFailed.
         */
        @Override
        protected GrowthRecordModel doInBackground(String... params) {
            // A fresh API object and Gson are created for every run, and the reply is parsed
            // straight into GrowthRecordModel.
            ClassRoomApi service = new ClassRoomApiImpl();
            Gson gson = new Gson();
            GrowthRecordModel mGrowthRecord = null;
           try {
               String result = service.getGrowthRecord(mContext, params[0]);
               mGrowthRecord = gson.fromJson(result, new TypeToken<GrowthRecordModel>(){}.getType());
           }catch (Exception e){
               publishProgress(new HttpConnectException(e.getMessage()));
           }
            return mGrowthRecord;
        }
    }
}
