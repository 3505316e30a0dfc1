/*
 * Declares the account operations the app performs against its server: changing the password,
 * mobile number or email, requesting captchas, retrieving a password by SMS or mail, push logout,
 * login and fetching password-retrieval info. Most calls return a parsed Result and report
 * transport problems as HttpConnectException. Login returns an Account and reports every failure
 * as ContactLoginException.
 */
package cn.com.belterix.account.api;

import android.content.Context;

import cn.com.belterix.account.Account;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.entity.Result;
import cn.com.belterix.clover.model.PasscodeRetrieve;
import cn.com.belterix.lechat.core.exception.ContactLoginException;

public interface AccountApi {
	public abstract Result updatePassword(String oldPsw, String newPsw)
			throws HttpConnectException;

	public abstract Result requestCaptcha(String flag, String userId, String mobile)
			throws HttpConnectException;

	public abstract Result updateMobile(String mobile, String captcha, String shielding)
			throws HttpConnectException;

	public abstract Result updateEmail(String email) throws HttpConnectException;

	public abstract Result retrievePasswordBySms(String userId, String mobile, String captcha)
			throws HttpConnectException;

	public abstract Result retrievePasswordByMail(String userId, String email)
			throws HttpConnectException;

	public abstract Result logoutPush(String uid) throws HttpConnectException;

	public abstract Account login(String username, String password,
			Context context) throws ContactLoginException ;

	public abstract PasscodeRetrieve getRetrieveInfo(String username, String role)
			throws HttpConnectException;

}
