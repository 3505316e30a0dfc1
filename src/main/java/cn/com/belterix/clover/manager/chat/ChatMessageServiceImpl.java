/*
 * Uploads a chat message's local file to the server's per-user upload endpoint and turns the JSON
 * reply into an XmppDto. The HTTP helper is resolved on the first call and then reused. The
 * message type decides what is sent: type 2 attaches the file plus a duration parameter, types 1
 * and 3 attach the file alone, and any other type posts with no attachment.
 */
package cn.com.belterix.clover.manager.chat;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.entity.XmppDto;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.lechat.core.service.ChatMessageService;

import com.google.gson.Gson;
import com.lidroid.xutils.http.callback.RequestCallBackHandler;
import com.tools.HttpUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

public class ChatMessageServiceImpl implements ChatMessageService {
    
    private HttpUtils httpUtils;
    
    private void initBeans() {
        if (httpUtils == null) {
            httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
        }
    }
    
    public XmppDto uploadAttachment(XmppMsg xMsg, Context context, RequestCallBackHandler callbackHandle) 
            throws HttpException,FileNotFoundException {
        initBeans();
        // The host string is joined straight onto "services/lexin/resource/user/{uid}/upload", so
        // it must already end with a slash.
        String uid = AppContext.getInstance().getHost().getId();
        String url = new StringBuilder(String.valueOf(httpUtils.getHost()))
        .append("services/lexin/resource/user/")
        .append(uid)
        .append("/upload")
        .toString();
        Map<String, File> attachments = new HashMap<String, File>();
        Map<String, Object> parameters = new HashMap<String, Object>();
        switch (xMsg.getMessageType()) {
        case 2:
            String voicePath = xMsg.getLocalPath();
            File file = new File(voicePath);
            // A missing file aborts with a localized FileNotFoundException before any request is
            // made.
            if (!file.exists()) {
                throw new FileNotFoundException(context.getString(R.string.ex_file_not_found));
            }
            // The attachment is keyed by its own local path.
            attachments.put(voicePath, file);
            parameters.put("duration", xMsg.getLength());
            break;
        case 1:
        case 3:
            String filePath = xMsg.getLocalPath();
            File picfile = new File(filePath);
            if (!picfile.exists()) {
                throw new FileNotFoundException(context.getString(R.string.ex_file_not_found));
            }
            attachments.put(filePath, picfile);
            break;
        default:
            break;
        }
        // The caller's callback handler is passed through to the post. Gson returns null when the
        // reply is null or empty.
        String result = httpUtils.httpPostForString(context, url, parameters, attachments, callbackHandle);
        Gson gson = new Gson();
        return gson.fromJson(result, XmppDto.class);
    }
}
