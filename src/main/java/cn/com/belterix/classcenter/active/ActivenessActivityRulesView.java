/*
 * Shows the activity rules screen, and every way out of it just finishes the activity. onCreate
 * sets the layout first, then initHeader wires the header, then a click listener goes on
 * enter_activeness_tv, which must already be bound at that point.
 */
package cn.com.belterix.classcenter.active;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.R;

import com.torrevio.view.BaseActivity;

public class ActivenessActivityRulesView extends BaseActivity {
	@Bind(R.id.enter_activeness_tv)
	TextView enter_activeness_tv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_activeness_intro);
		initHeader();
		enter_activeness_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initHeader() {
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The header container is made visible here and its title set to the rules string, all
		// after setContentView so the ids resolve.
		findViewById(R.id.activeness_intro_header).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.header_title)).setText(R.string.activity_rule);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen explicitly, and the key event is still passed on to the
		// superclass afterwards.
		if(keyCode == KeyEvent.KEYCODE_BACK)
			finish();
		return super.onKeyDown(keyCode, event);
	}

}
