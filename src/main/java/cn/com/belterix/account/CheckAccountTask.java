/*
 * Logs in with a username and password on a background thread and turns the outcome into a Boolean
 * for the task listener. When an account comes back, the credentials are copied onto it, it is
 * stored as the default account, and a new splash image may be fetched. An invalid-credentials
 * error yields false with getMsg set. Other login errors and network errors are published as
 * progress, and the task then still returns true.
 */
package cn.com.belterix.account;

import cn.com.belterix.account.api.AccountApi;
import cn.com.belterix.account.api.AccountApiImpl;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.api.TweetApi;
import cn.com.belterix.clover.album.api.TweetApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.lechat.core.exception.ContactLoginException;
import cn.com.belterix.util.SharedPreferenceUtils;

public class CheckAccountTask extends BaseTask<String, Boolean> {
    private String msg;

    private AccountApi contactService = new AccountApiImpl();
    private SettingManager setting = AppContext.getInstance().getSettingManager();

    @Override
    protected Boolean doInBackground(String... params) {
        // Cleared first so that getMsg reports only this run's outcome.
        msg = null;
        // Callers must pass at least two strings: username first, then password.
        String username = params[0];
        String password = params[1];
        SharedPreferenceUtils prefer = AppContext.getSharedPreferenceUtils();
        AppContext app = AppContext.getInstance();
        try {
            Account account = contactService.login(username, password, mContext);
            if (account == null) {
                // No account in the answer: the null result reaches the listener as a failure.
                return null;
            }
            account.setUsername(username);
            account.setPassword(password);
            app.setHost(null);
            app.setDefaultAccount(prefer, account);

            if (Constants.isLoadServerSplash()) {
                long latestTime = account.getLoadingLatestTime();
                if (setting.isSwitchSplash(latestTime)) {
                    TweetApi service = new TweetApiImpl();
                    // The latest time is passed as text, so 1500 becomes "1500".
                    service.getSplashImage(mContext, latestTime + "");
                }
            }
        } catch (ContactLoginException e) {
            String exceptionStr = mContext.getString(R.string.ex_login_failed_username_or_password_invalide);
            // This error is told apart from other login errors only by comparing its message with
            // the localized invalid-credentials text.
            if (exceptionStr.equals(e.getMessage())) {
                msg = exceptionStr;
                return false;
            } else
                publishProgress(new HttpConnectException(e.getMessage()));
        } catch (HttpConnectException e) {
            publishProgress(new HttpConnectException(mContext.getString(R.string.ex_login_failed_server_not_response)));
        }

        return true;
    }

    public String getMsg() {
        return msg;
    }

}
