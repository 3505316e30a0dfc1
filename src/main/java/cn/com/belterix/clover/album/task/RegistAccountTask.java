/*
 * Registers an account in the background: it sends the parameters to the register service, parses
 * the JSON reply into a ContactDTO and, when the reply carries a user id, stores profile values in
 * shared preferences. It then makes the returned contact the app's host, saves an Account row to
 * the local database and sets that account as the default before marking the DTO successful. Any
 * exception is published as an HttpConnectException progress update, and the task then returns
 * null.
 */
package cn.com.belterix.clover.album.task;

import cn.com.belterix.account.Account;
import cn.com.belterix.account.api.RegisterApi;
import cn.com.belterix.account.api.RegisterApiImpl;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.contact.bean.ContactDTO;
import cn.com.belterix.contact.bean.ContactItem;
import cn.com.belterix.util.SharedPreferenceUtils;
import cn.com.belterix.util.StringUtils;

import com.google.gson.Gson;
import com.lidroid.xutils.db.DbManager;

public class RegistAccountTask extends BaseTask<String, ContactDTO> {
	
	/**
	 * Passed unchanged to registerAccout with every request; the inline note says it picks parent
	 * registration or another kind.
	 */
	private boolean registParent;//注册家长还是其它
	
	public boolean isRegistParent() {
		return registParent;
	}

	@Override
	protected ContactDTO doInBackground(String... params) {
		RegisterApi service = new RegisterApiImpl();
		ContactDTO register = null;
		try {
			String result = service.registerAccout(
					mContext, registParent, params);
			Gson gson = new Gson();
			register = gson.fromJson(result, ContactDTO.class);
			// With an empty user id nothing is stored and the DTO is returned without setting
			// success; a reply that parses to null throws here and ends in the catch below.
			if(!StringUtils.isEmpty(register.getUserId())){
				SharedPreferenceUtils prefer = AppContext.getSharedPreferenceUtils();
				//保存个人信息
				prefer.put("key_vfsUrl", register.getVfsUrl());
				prefer.put("key_creditGet", register.getCreditGet());
				prefer.put("key_creditLast", register.getCreditLast());
				prefer.put("key_creditLevel", register.getCreditLevel());
				prefer.put("key_mobile", register.getMobile());
				prefer.put("key_email", register.getEmail());
				prefer.put("confirmEmail", register.getNeedConfirmEmail());
				
				ContactItem host = register.toContact();
				AppContext appContext = AppContext.getInstance();
				// params[1] serves as the login user name and params[2] as the password, so
				// callers must pass at least three strings.
				host.setUserName(params[1]);
				appContext.setHost(host);
				
				//自动登录
				Account account = new Account();
				account.setUserId(host.getId());
				account.setPassword(params[2]);
				account.setUsername(params[1]);
				account.setName(host.getName());
				account.setRole(host.getType());
				account.setOwenerId(host.getId());
				account.setDirector(host.isDirector() ? 1 : 0);
				account.setSchoolId(host.getSchoolId());
				account.setStatus(host.getStatus());
				account.setEcampus(host.isEcampus() ? 1 : 0);
				account.setApps(register.getApps());
				account.setClassId(host.getClassId());
				account.setServerUsername(register.getUsername());
				account.setCurrDate(register.getCurrDate());
				
				// Persists the auto-login account locally, and setDefaultAccount then records it
				// through the same preferences object.
				DbManager.getCloverDbUtils(mContext).save(account);
				
				appContext.setDefaultAccount(prefer, account);
				
				register.setSuccess(true);
			}			
		} catch (Exception e) {
			// Network and parsing failures alike are reported as an HttpConnectException carrying
			// the message, and null is returned.
			publishProgress(new HttpConnectException(e.getMessage()));
			register = null;
		}
		return register;
	}

}
