/*
 * Shows the activity rules screen with its own header. Both the enter text and the header's back
 * button only finish the activity, which returns to whichever screen opened it.
 */
package cn.com.belterix.clover.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.belterix.daxing.clover.R;

import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;

//家校互动 活力课堂 活动说明
public class ActivenessActivityRulesView extends FoxIocActivity {
	
	@ViewInject(id=R.id.enter_activeness_tv)
	private TextView enter_activeness_tv;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// The layout must be set before initHeader, which looks up the header views inside it.
		setContentView(R.layout.view_activeness_intro);
		initHeader();
		enter_activeness_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivenessActivityRulesView.this.finish();
			}
		});
	}
	
	private void initHeader() {
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivenessActivityRulesView.this.finish();
			}
		});
		findViewById(R.id.activeness_intro_header).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.header_title)).setText(R.string.activity_rule);
	}
	
}
