/*
 * Background task that fetches bill records with the caller's integer arguments, parses the JSON
 * reply into BillList with Gson, and returns its list only when the reply reports success;
 * otherwise it returns null.
 */
package cn.com.belterix.pay;

import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.pay.api.AiPayApi;
import cn.com.belterix.pay.api.AiPayImpl;

import com.google.gson.Gson;

import java.util.ArrayList;

class LoadBillsTask extends BaseTask<Integer, ArrayList<BillList.BillBean>> {

	@Override
	protected ArrayList<BillList.BillBean> doInBackground(Integer... params) {
		AiPayApi service = new AiPayImpl();
		try {
			String result = service.loadBillRecord(params);
			BillList billList = new Gson().fromJson(result, BillList.class);
			if(billList != null && billList.isSuccess()) {
				return (ArrayList) billList.list;
			}
		} catch (Exception e) {
			// Any exception, including a parse error, is reported as progress carrying its
			// message, and the task then returns null.
			publishProgress(new HttpConnectException(e.getMessage()));
		}
		return null;
	}

}
