package cn.com.belterix.lechat.core.service;

import android.content.Context;

import cn.com.belterix.clover.entity.XmppDto;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.exception.HttpException;

import com.lidroid.xutils.http.callback.RequestCallBackHandler;

import java.io.FileNotFoundException;

/**
 * Sending side of the chat: uploads the file of a picture, voice or file message before the
 * message itself is sent.
 */
public interface ChatMessageService {

    /**
     * Uploads the file of the message, reporting the progress to the handler; the reply holds
     * what the server stored (source, thumbnail, size...).
     */
    XmppDto uploadAttachment(XmppMsg xMsg, Context context, RequestCallBackHandler callbackHandle)
            throws HttpException, FileNotFoundException;
}
