/*
 * Fetches a list of TweetWeiKeDTO items on a background thread, accepting either a bare JSON array
 * or an object that wraps the array under "list", as chosen by AppContext.isNewStructCourse. It
 * never returns null: no data, an empty array or any error all produce an empty list, and errors
 * are also published as progress.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassRoomApi;
import cn.com.belterix.clover.album.api.ClassRoomApiImpl;
import cn.com.belterix.weike.bean.TweetWeiKeDTO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadWeikTask extends BaseTask<String, ArrayList<TweetWeiKeDTO>>{

	public LoadWeikTask(Context mContext) {
		super(mContext);
	}

	@Override
	protected ArrayList<TweetWeiKeDTO> doInBackground(String... params) {
		ClassRoomApi service = new ClassRoomApiImpl();
		try {
			String data = service.loadTaWeiKeItems(mContext, params);
			if (data != null) {
			    JSONArray array;
			    // In the newer format, for example {"list":[...]}, the array is taken from the
			    // "list" key, and a missing key leaves it null.
			    if(AppContext.getInstance().isNewStructCourse()){
			        JSONObject json = new JSONObject(data);
			        if(json.has("list")){
                        array = json.optJSONArray("list");
                    }else{
                        array = null;
                    }
			    }else{
			        array = new JSONArray(data);
			    }
				if (array != null && array.length() > 0) {
					// The array is turned back into text and handed to TweetWeiKeDTO.getData; with
					// "[]" the length check fails and the empty list below is returned.
					return TweetWeiKeDTO.getData(array.toString());
				}
			}
		} catch (Exception e) {
			publishProgress(new AlbumConnectException(e.getMessage()));
		}
		return new ArrayList<TweetWeiKeDTO>();
	}

}
