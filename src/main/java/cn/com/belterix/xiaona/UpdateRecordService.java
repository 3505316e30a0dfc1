/*
 * Background service that sends bookCode and chaptersCode from its intent to
 * XiaoNaApi.updateCourse, and makes no request if either is missing. When the server reports
 * success, it broadcasts a String array of the book code and the returned complete count through
 * MsgObservable, and BookListFragment then raises that book's count. When the request fails, it
 * removes the intent's code from the record string saved in SettingManager under the host id
 * joined with the book code.
 */
package cn.com.belterix.xiaona;

import android.app.IntentService;
import android.content.Intent;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.xiaona.api.XiaoNaApi;
import cn.com.belterix.xiaona.api.XiaoNaApiImpl;

import com.google.gson.Gson;

import http.WebCallback;

import okhttp3.Response;

public class UpdateRecordService extends IntentService {

    private XiaoNaApi service = new XiaoNaApiImpl();

    public UpdateRecordService() {
        // IntentService uses this name for its worker thread.
        super("update_record");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String bookCode = intent.getStringExtra("bookCode");
        String chaptersCode = intent.getStringExtra("chaptersCode");
        final String code = intent.getStringExtra("code");

        if (bookCode == null || chaptersCode == null)
            return;
        service.updateCourse(bookCode, chaptersCode, new WebCallback.SimpleCallback<MsgResult>() {
            @Override
            public MsgResult parseNetworkResponse(Response response) throws Exception {
                String json = response.body().source().readUtf8();
                return new Gson().fromJson(json, Result.class);
            }

            @Override
            public void onSuccess(MsgResult result) {
                // A response that parses but does not report success is ignored, and nothing is
                // broadcast.
                if (result.isSuccess()) {
                    String[] ary = {bookCode, String.valueOf(((Result)result).completeCount)};
                    MsgObservable.getInstance().sendObjectResult(ary);
                }
            }

            @Override
            public void onFailure(Exception e) {
                SettingManager settingManager = AppContext
                        .getInstance().getSettingManager();
                // The key is the host id followed by the book code, e.g. id 42 and code B7 give
                // 42B7.
                String key = AppContext.getInstance().getHost().getId() + bookCode;
                String record = settingManager.getString(key);
                // Removes every occurrence of code, e.g. a record of c1c2 with code c2 becomes c1.
                record = record.replace(code, "");
                settingManager.putConfig(key, record);
            }
        });
    }

    /**
     * Gson target adding completeCount; onSuccess can cast to it because parseNetworkResponse
     * always builds this type.
     */
    class Result extends MsgResult {
        int completeCount;
    }
}
