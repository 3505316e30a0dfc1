/*
 * Shows a string passed in the intent under a header titled with the QR code label. onCreate sets
 * up the header, then puts the "text" extra into the bound tv view.
 */
package cn.com.belterix.clover.view;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.HeaderView;

import com.torrevio.view.BaseActivity;

public class QRScanActivity extends BaseActivity {


	AppContext appContext;
	private HeaderView mHeaderView;
	@Bind(R.id.tv)
	TextView tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_scan_activity);
		appContext = AppContext.getInstance();
		mHeaderView = new HeaderView(this);
		mHeaderView.onCreate(savedInstanceState);
		mHeaderView.setTitle(R.string.qr_code_text);
		// getStringExtra returns null when the extra is absent, and TextView shows null as empty
		// text.
		String text = getIntent().getStringExtra("text");
		tv.setText(text);
	}

}
