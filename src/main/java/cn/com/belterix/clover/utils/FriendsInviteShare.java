/*
 * Sends a friend-invite link built by Constants, either to WeChat as a web page through
 * FleafShareUtils or through the device's SMS app.
 */
package cn.com.belterix.clover.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;

import com.tencent.mm.sdk.openapi.IWXAPI;

public class FriendsInviteShare {
    private Context mContext;
    private Handler mHandler;
    
    public static final int VIEW_SHARE_SUCCESS	= -143;
	public static final int VIEW_SHARE_FAIL		= -144;

    public FriendsInviteShare(Context c, Handler handler) {
        mContext = c;
        mHandler = handler;
    }

    

	/**
	 * Uses the default launcher bitmap path as the shared image, with the given title and
	 * description attached to the invite URL.
	 */
	public void sharePlat(IWXAPI wxApi, String shareTitle, String description) {		
		String sharepath 	= Constants.getDefaultLanucherBitmapPath(mContext);
		String url 			= Constants.buildFriendInviteUrl();
		FleafShareUtils shareUtils = new FleafShareUtils(mContext, wxApi);
		shareUtils.WebPage(wxApi, 
						   0, 
						   url, 
						   shareTitle,
						   description, 
						   sharepath);
	}

	/**
	 * "smsto:" with no number opens an empty compose screen. The body is the message, a space,
	 * then the invite URL, and a warning toast is shown if no app can handle the intent.
	 */
	public void shareSMS(String msg) {
		Uri uri = Uri.parse("smsto:");
		final Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		intent.putExtra("sms_body", msg + " " + Constants.buildFriendInviteUrl());
		try{
			mContext.startActivity(intent);
		}catch (ActivityNotFoundException e){
			FoxToast.showWarning(mContext, R.string.ex_not_found_sms, Toast.LENGTH_SHORT);
		}
	}
}
