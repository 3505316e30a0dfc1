/*
 * Lets the user pick how to reset a passcode pattern, by SMS or by email. The PasscodeRetrieve in
 * the starting intent decides which options show: each appears only when its email or mobile value
 * is non-empty. Tapping an option starts SmsPatternActivity or EmailPatternActivity with the same
 * PasscodeRetrieve in its extras.
 */
package cn.com.belterix.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Bind;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.model.PasscodeRetrieve;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.util.StringUtils;

import com.torrevio.view.BaseActivity;

public class ResetPatternActivity extends BaseActivity {
    private HeaderView headerView;
    /**
     * Left package-visible so the matching ViewBinder in this package can assign them.
     */
    @Bind(R.id.id_passcode_reset_pattern_sms) LinearLayout llPatternSms;
    @Bind(R.id.id_passcode_reset_pattern_email) LinearLayout llPatternEmail;
    private PasscodeRetrieve retrieve;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_pattern_layout);
        initHeaderView(savedInstanceState);
        Bundle b = getIntent().getExtras();
        if(b!=null) {
            retrieve = (PasscodeRetrieve)b.getSerializable("PasscodeRetrieve");
        }
        // Without a PasscodeRetrieve extra, both options keep the visibility the layout gives
        // them, and the click handlers then forward a null object.
        if(retrieve!=null){
            if(!StringUtils.isEmpty(retrieve.getEmail())) {
                llPatternEmail.setVisibility(View.VISIBLE);
            } else {
                llPatternEmail.setVisibility(View.GONE);
            }
            if(!StringUtils.isEmpty(retrieve.getMobile())) {
                llPatternSms.setVisibility(View.VISIBLE);
            } else {
                llPatternSms.setVisibility(View.GONE);
            }
        }
        llPatternSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle b = new Bundle();
                // Passed on unchanged under the same key this activity reads, so the next screen
                // can look it up the same way.
                b.putSerializable("PasscodeRetrieve", retrieve);
                intent.putExtras(b);
                intent.setClass(ResetPatternActivity.this.getApplicationContext(), SmsPatternActivity.class);
                ResetPatternActivity.this.startActivity(intent);
            }
        });
        llPatternEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle b = new Bundle();
                b.putSerializable("PasscodeRetrieve", retrieve);
                intent.putExtras(b);
                intent.setClass(ResetPatternActivity.this.getApplicationContext(), EmailPatternActivity.class);
                ResetPatternActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * Sets up the header from the saved state and gives it the reset title.
     */
    private void initHeaderView(Bundle bundle){
        headerView = new HeaderView(this);
        headerView.onCreate(bundle);
        headerView.setTitle(R.string.account_passcode_reset);
    }
}
