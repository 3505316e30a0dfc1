/*
 * Asks the server to join a school, passing all string arguments, and parses the reply into a
 * JoinSchoolResult. When the server reports success, the school id in args[0] is also written to
 * the current user's locally stored Account row.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.account.Account;
import cn.com.belterix.account.api.RegisterApi;
import cn.com.belterix.account.api.RegisterApiImpl;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.api.builder.JoinSchoolResultBuilder;
import cn.com.belterix.clover.entity.JoinSchoolResult;

import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

public class JoinSchoolTask extends BaseTask<String, JoinSchoolResult>{
	
	public JoinSchoolTask(Context context){
		super(context);
	}

	@Override
	protected JoinSchoolResult doInBackground(String... args) {
		RegisterApi api = new RegisterApiImpl(); 
        JoinSchoolResult result = null; 
       try{
           String json = api.joinSchoolById(mContext,args);
           result = new JoinSchoolResultBuilder().build(json);
           if(result.isSuccess()){
        	   saveSchoolId(args[0]);
           }
       }catch(HttpConnectException e){ 
           publishProgress(e); 
       }
       return result;
	}

	/**
	 * Updates only the first Account row whose userId matches the host. With no host id or no
	 * stored row, nothing is written. A DbException is printed and swallowed, so the join result
	 * returned to the caller is unaffected.
	 */
	private void saveSchoolId(String schoolId){
		String userId = AppContext.getInstance().getHost().getId();
		if(userId != null){
		    DbUtils db = DbManager.getCloverDbUtils(mContext);
		    WhereBuilder whereBuilder = WhereBuilder.b("userId", "=", userId);
					try {
						Account dbAccount = db.findFirst(Account.class, whereBuilder);
						if(dbAccount != null){
							dbAccount.setSchoolId(schoolId);
							db.update(dbAccount);
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
		}
	}
}
