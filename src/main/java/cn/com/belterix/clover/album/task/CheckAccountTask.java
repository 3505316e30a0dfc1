/*
 * Logs a user in off the main thread and reports the outcome as a Boolean. doInBackground passes
 * the username and password to the contact service and stores the returned account as the default.
 * It may then request a splash image. A rejected username or password yields false. Other login or
 * album errors are published as progress and still end in true.
 */
package cn.com.belterix.clover.album.task;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.api.TweetApi;
import cn.com.belterix.clover.album.api.TweetApiImpl;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.entity.Account;
import cn.com.belterix.clover.manager.chat.ContactServiceImpl;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.lechat.core.exception.ContactLoginException;
import cn.com.belterix.lechat.core.service.ContactService;

import cn.com.belterix.util.SharedPreferenceUtils;

public class CheckAccountTask extends BaseTask<String, Boolean>{

	private String username;
	private String password;

	/**
	 * Created in the constructor, so each task owns its own ContactServiceImpl.
	 */
	private ContactService contactService;
	private SettingManager   setting;

	public CheckAccountTask() {
		this.contactService = new ContactServiceImpl();
		setting = AppContext.getInstance().getSettingManager();
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		// params needs at least two entries, username then password; with fewer, this line throws
		// ArrayIndexOutOfBoundsException.
		username = params[0];
		password = params[1];
		SharedPreferenceUtils prefer = AppContext.getSharedPreferenceUtils();
		AppContext app = AppContext.getInstance();
		try {
			Account account = contactService.login(username, password,mContext);
			
			// No account in the answer: the null result reaches the listener as a failure.
			if (account == null) {
				return null;
			}
			account.setUsername(username);
			account.setPassword(password);
			//重置host
			app.setHost(null);
			app.setDefaultAccount(prefer,account);
			
			//闪屏图片
			long latestTime = account.getLoadingLatestTime();
			
			// Asks for a splash image only when the setting manager accepts the account's latest
			// loading time; the school id comes from app.getHost(), read after the default account
			// is stored.
			if (setting.isSwitchSplash(latestTime)) {
				TweetApi tweetApi = new TweetApiImpl();
				String schoolId  = app.getHost().getSchoolId();
				String width	= String.valueOf(UIhelper.getScreenWidth());
				String height = String.valueOf(UIhelper.getScreenHeight());
				String latest =  latestTime + "";
				
				// The value this call returns is not used here.
				tweetApi.getSplashImage(mContext, schoolId, width, height, latest); 	
			}
			
		} catch (ContactLoginException e) {
			// Only a message exactly equal to the localized invalid-credentials string becomes
			// false; any other message is treated as a connection error.
			if(mContext.getString(R.string.ex_login_failed_username_or_password_invalide).equals(e.getMessage())){
				return false;
			}
			
			// Wraps only the message, then falls through to return true.
			publishProgress(new HttpConnectException(e.getMessage()));
			
		} catch (AlbumConnectException e) {
			publishProgress(new HttpConnectException(e.getMessage(), e));
		}
		return true;
	}
}
