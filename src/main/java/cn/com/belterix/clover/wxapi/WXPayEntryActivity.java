/*
 * Starts a WeChat payment from a PayReq that the caller packs as a Bundle under
 * Intent.EXTRA_STREAM, then returns an Intent with a "payState" extra to the caller before
 * finishing. onCreate rebuilds the request, creates the API for the request's appId, registers the
 * app once per process and sends the request. When WeChat comes back, onNewIntent passes the new
 * intent to handleIntent, which calls onResp. onResp turns payment responses into the result.
 */
package cn.com.belterix.clover.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;

import com.torrevio.view.BaseActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler{

    /**
     * Static, so it is shared by every instance and registerApp runs only in the first onCreate of
     * the process.
     */
    private static boolean isRegister;
	private IWXAPI api; 
	
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The starting intent must carry extras with the PayReq bundle under EXTRA_STREAM, since
        // getExtras() is dereferenced directly.
        Bundle bundle = (Bundle) intent.getExtras().get(Intent.EXTRA_STREAM);
        PayReq req = new PayReq();
		req.fromBundle(bundle);
		
        api = WXAPIFactory.createWXAPI(AppContext.getInstance(), req.appId);
        // If this intent already carries a WeChat reply, handleIntent dispatches it to onReq or
        // onResp.
        api.handleIntent(getIntent(), this);
        if(!isRegister) {
            api.registerApp(req.appId);
        }
        isRegister = true;
        // sendReq answers false when the request cannot reach WeChat (not installed): nothing is
        // paid, and the caller is told so at once.
        if (!api.sendReq(req)) {
            Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
            Intent data = new Intent();
            data.putExtra("payState", false);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }
    
    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() current, so later reads see WeChat's reply rather than the
		// original request.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
	    
		// Only payment responses are handled; any other type leaves the activity open with no
		// result set.
		if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
		    Intent data = new Intent();
			// An errCode other than 0, 1 or 2 matches no case, so the result is still RESULT_OK
			// but carries no "payState" extra.
			switch (resp.errCode) {
			case 0:
				data.putExtra("payState", true);
				// getExtras() returns a copy, so the response is written to a new bundle and added back
				Bundle respBundle = new Bundle();
			    resp.toBundle(respBundle);
			    data.putExtras(respBundle);
				break;
			case 1:
				Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
				data.putExtra("payState", true);
				finish();
				break;
			case 2:
				Toast.makeText(this, "取消支付", Toast.LENGTH_SHORT).show();
                data.putExtra("payState", true);
				finish();
				break;
			}
			
			//通过setResult方法设置Intent对象，返回启动该Activity的Activity。
	    	this.setResult(Activity.RESULT_OK, data);
	    	finish();
		}
	}
    
}
