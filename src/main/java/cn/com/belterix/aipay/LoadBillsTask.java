/*
 * Runs in the background to fetch bill records with the integers given to execute, parses the JSON
 * into a BillList with Gson, and returns its list. When the response cannot be parsed or is not
 * successful, the result is null. Exceptions are published as progress in an
 * AlbumConnectException.
 */
package cn.com.belterix.aipay;

import android.content.Context;

import cn.com.belterix.aipay.BillList.BillBean;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassRoomApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;

import com.google.gson.Gson;

import java.util.ArrayList;

public class LoadBillsTask extends BaseTask<Integer, ArrayList<BillList.BillBean>> {

	public LoadBillsTask(Context mContext) {
		super(mContext);
	}

	@Override
	protected ArrayList<BillBean> doInBackground(Integer... params) {
		ClassRoomApiImpl service = new ClassRoomApiImpl();
		try {
			String result = service.loadBillRecord(mContext, params);
			BillList billList = new Gson().fromJson(result, BillList.class);
			// A null parse result or a failed response falls through to return null.
			if(billList != null && billList.isSuccess()){
				return (ArrayList<BillBean>) billList.list;
			}
		} catch (Exception e) {
			publishProgress(new AlbumConnectException(e.getMessage()));
		}
		return null;
	}

}
