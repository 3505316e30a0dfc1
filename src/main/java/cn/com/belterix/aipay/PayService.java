package cn.com.belterix.aipay;

import android.app.IntentService;
import android.content.Intent;

import cn.com.belterix.clover.album.api.ClassRoomApi;
import cn.com.belterix.clover.album.api.ClassRoomApiImpl;
import cn.com.belterix.clover.entity.MsgResult;

import com.google.gson.Gson;

/**
 * Handles each recharge intent on the IntentService worker thread, one at a time, using the "id"
 * extra.
 */
public class PayService extends IntentService {

	public PayService() {
		super("recharge service");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		String id = intent.getStringExtra("id");
		ClassRoomApi service = new ClassRoomApiImpl();
		try {
			String json = service.recharge(this, id);
			if(json != null){
				// The parsed result is not read afterwards; exceptions are only printed.
				MsgResult result = new Gson().fromJson(json, MsgResult.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

}
