/*
 * Lets the user choose between email and SMS for recovering the passcode. A PasscodeRetrieve
 * arrives in the intent extras. Each option row is shown only when its matching field, email or
 * mobile, is non-empty. Tapping a row passes the same object, under the same "PasscodeRetrieve"
 * key, to EmailPatternActivity or SmsPatternActivity.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.belterix.clover.model.PasscodeRetrieve;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.daxing.clover.R;

import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import cn.com.belterix.util.StringUtils;

/**
 * 找回密保 界面
 */
public class ResetPatternActivity extends FoxIocActivity {

    private HeaderView headerView;

    @ViewInject(id = R.id.id_passcode_reset_pattern_email)
    private LinearLayout llPatternEmail;

    @ViewInject(id = R.id.id_passcode_reset_pattern_sms)
    private LinearLayout llPatternSms;

    /**
     * Stays null when the intent has no extras. In that case the visibility checks are skipped,
     * and both rows keep whatever visibility the layout gives them.
     */
    private PasscodeRetrieve retrieve;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_pattern_layout);
        initHeaderView(savedInstanceState);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            retrieve = (PasscodeRetrieve) b.getSerializable("PasscodeRetrieve");
        }

        // Each row is decided separately, so one, both or neither option can be offered. For
        // example, an email with an empty mobile shows only the email row.
        if (retrieve != null) {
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

        // Forwards the retrieve object unchanged. If it was never set, null is put into the
        // bundle.
        llPatternSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle b = new Bundle();
                b.putSerializable("PasscodeRetrieve", retrieve);
                intent.putExtras(b);
                // The target activity is started with the application context rather than the
                // activity.
                intent.setClass(ResetPatternActivity.this.getApplicationContext(), SmsPatternActivity.class);
                startActivity(intent);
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
                startActivity(intent);
            }
        });
    }

    /**
     * A plain header titled with the passcode-reset string. The default HeaderView constructor is
     * used.
     */
    private void initHeaderView(Bundle bundle) {
        headerView = new HeaderView(this);
        headerView.onCreate(bundle);
        headerView.setTitle(R.string.account_passcode_reset);
    }



}
