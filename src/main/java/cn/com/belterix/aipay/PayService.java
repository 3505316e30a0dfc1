/*
 * An IntentService that, on its worker thread, sends a recharge request for the intent's "id"
 * extra through AiPayImpl. A non-null JSON reply is parsed into a MsgResult with Gson. Any
 * exception is printed.
 */
package cn.com.belterix.aipay;

import android.app.IntentService;
import android.content.Intent;

import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.pay.api.AiPayApi;
import cn.com.belterix.pay.api.AiPayImpl;

import com.google.gson.Gson;

public class PayService extends IntentService {

	public PayService() {
		super("recharge service");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		String id = intent.getStringExtra("id");
		AiPayApi service = new AiPayImpl();
		try {
			String json = service.recharge(id);
			if(json != null){
				MsgResult result = new Gson().fromJson(json, MsgResult.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

}
