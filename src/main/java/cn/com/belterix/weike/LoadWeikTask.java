/*
 * Runs in the background to fetch weike items through ClassRoomApi and parse them into
 * TweetWeiKeDTO objects. The app-wide course-structure flag decides which JSON shape the response
 * is read as.
 */
package cn.com.belterix.weike;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.api.ClassRoomApi;
import cn.com.belterix.clover.album.api.ClassRoomApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.weike.bean.TweetWeiKeDTO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadWeikTask extends BaseTask<String, ArrayList<TweetWeiKeDTO>> {
    public LoadWeikTask(Context mContext) {
        super(mContext);
    }

    @Override
    protected ArrayList<TweetWeiKeDTO> doInBackground(String... params) {
        ClassRoomApi service = new ClassRoomApiImpl();
        try {
            String json = service.loadTaWeiKeItems(mContext, params);
            if (json != null) {
                // Under the new course structure the response is an object that holds the items in
                // a "list" array; otherwise the whole body is the array.
                if (AppContext.getInstance().isNewStructCourse()) {
                    JSONObject jo = new JSONObject(json);
                    if (jo.has("list")) {
                        JSONArray ja = jo.optJSONArray("list");

                        if (ja != null && ja.length() > 0) {
                            return TweetWeiKeDTO.getData(ja.toString());
                        }
                    }
                } else {
                    JSONArray ja = new JSONArray(json);
                    if (ja != null && ja.length() > 0) {
                        return TweetWeiKeDTO.getData(ja.toString());
                    }
                }
            }
        } catch (Exception e) {
            // Network or JSON errors are not thrown; they are passed to publishProgress as an
            // HttpConnectException, and the method then returns an empty list.
            publishProgress(new HttpConnectException(e.getMessage()));
        }
        // Reached on a null response, a missing or empty array, or a caught exception, so these
        // cases give an empty list instead of null.
        return new ArrayList<>();
    }
}
