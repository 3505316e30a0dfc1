/*
 * IntentService that either sends a chat message over XMPP or logs in to the XMPP server. For
 * "send_norm_msg" and "send_receipt_msg" it fails the message at once when there is no network.
 * Otherwise it runs a LoginTask inline if not logged in, then hands the Intent to a SendMsgTask on
 * the application executor. Any other action only logs in, or reports success to LoginObservable.
 * A failed send sets the stored message's status to 1 and broadcasts SEND_MESSAGE_FAIL with the
 * message UUID, limited to this app's package.
 */
package cn.com.belterix.chat.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import cn.com.belterix.chat.ChatUtils;
import cn.com.belterix.chat.bean.XmppMsg;
import cn.com.belterix.chat.db.XmppDbTool;
import cn.com.belterix.chat.manager.ChatModel;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.service.xmpp.LoginObservable;
import cn.com.belterix.clover.service.xmpp.LoginTask;
import cn.com.belterix.clover.service.xmpp.XmppConnectTool;
import cn.com.belterix.clover.utils.NativeUtils;
import cn.com.belterix.contact.bean.ContactItem;
import cn.com.belterix.util.LogUtils;
import cn.com.belterix.util.NetWorkUtils;
import cn.com.belterix.util.StringUtils;

import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;

/**
 * 消息服务
 */
public class XmppChatService extends IntentService {
    public static final String INVALID_CREDENTIALS_ERROR_CODE = "401";
    /**
     * Same action string as ChatModel.SEND_MESSAGE_FAIL, so a receiver can use either constant.
     */
    public static final String SEND_MESSAGE_FAIL =  "cn.com.belterix.clover.xm.send.fail"; //发送消息失败
    /**
     * A new LoginTask is created for each login and run synchronously on the worker thread, so the
     * step after it waits for login to finish.
     */
    protected LoginTask loginTask;

    public XmppChatService(String name) {
        super(name);
    }

    /**
     * No-argument constructor that Android uses to create the service; the name is given to the
     * IntentService worker thread.
     */
    public XmppChatService(){
        super("xmppService");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.e("XmppService onStartCommand"+this);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        //不做处理
    }

    /**
     * 发送消息失败
     * @param id 消息id
     */
    private void sendFail(String id) {
        //如果服务中断，网络中断，或者服务不可用
        XmppDbTool.getInstance(null).updateSendMessageStatus(id,null,1);
        // Status 1 passed to updateSendMessageStatus marks the failure. setPackage keeps the
        // broadcast inside this app.
        Intent intent1 = new Intent(SEND_MESSAGE_FAIL);
        intent1.putExtra("uuid",id);
        intent1.setPackage(getPackageName());
        sendBroadcast(intent1);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        LogUtils.e("XmppService onHandleIntent");
        // Both send actions share the network and login checks. With no network, the message in
        // extra "m" is marked failed; if there is no "m" extra, nothing is marked.
        if("send_norm_msg".equals(intent.getAction()) || "send_receipt_msg".equals(intent.getAction())){ //发送消息操作
            if(!NetWorkUtils.hasNet(this)){  //网络不可用
                XmppMsg msg = (XmppMsg) intent.getSerializableExtra("m");
                if(null != msg){
                    sendFail(msg.getUuid());
                }
                return;
            }
            // Logs in before queuing the send. If login does not succeed, SendMsgTask's own login
            // check fails the message.
            if(!XmppConnectTool.getInstance(this).isXmppLogin()){
                loginTask = new LoginTask(this);
                loginTask.run();
            }
            sendMsg(intent);
        }else{  //显示上线或者登录操作
            if(NetWorkUtils.hasNet(this)){
            	// A cancelled login status stops this path from logging in again.
            	if (LoginObservable.getInstance().getCurStatus() == LoginObservable.LoginStatus.CANCELD) {
            		return;
            	}
                ContactItem host = NativeUtils.getInstance(this).getHost();
                // No login is attempted unless the host exists and has a non-empty id.
                if(null == host || StringUtils.isEmpty(host.getId())){
                    LogUtils.e("[host:为空]XmppService不做任何处理");
                    return;
                }
                if(!XmppConnectTool.getInstance(this).isXmppLogin()){
                    loginTask = new LoginTask(this);
                    loginTask.run();
                }else{
                    // Already logged in, so SUCCESS is republished for LoginObservable listeners.
                    LoginObservable.getInstance().updateLoginStatus(LoginObservable.LoginStatus.SUCCESS);
                }
            }
        }
    }

    /**
     * 发送消息
     *
     * @param intent
     */
    private void sendMsg(final Intent intent) {
        // The send runs on the application executor, so the IntentService thread is not held
        // during up to 30 seconds of retries.
        AppContext.getInstance().getExecutor()
        .execute(new SendMsgTask(intent));
    }

    /**
     * Static nested class that keeps no reference to the service; it uses the application context
     * for the database, broadcasts and the connection.
     */
    private static class SendMsgTask implements Runnable {

        AppContext context = AppContext.getInstance();
        Intent intent;

        public SendMsgTask(Intent intent) {
            this.intent = intent;
        }

        private void sendFail(String id) {
            //如果服务中断，网络中断，或者服务不可用
        	XmppDbTool.getInstance(null)
                    .updateSendMessageStatus(id,null,1);
            // Same failure handling as the service's sendFail, but it broadcasts through the
            // application context.
            Intent intent1 = new Intent(SEND_MESSAGE_FAIL);
            intent1.putExtra("uuid",id);
            intent1.setPackage(context.getPackageName());
            context.sendBroadcast(intent1);
        }

        /**
         * Opens a new Chat to fid on every attempt and puts the UUID and send type into message
         * properties. Without a ChatManager nothing is sent and no exception is raised, so the
         * retry loop sees it only as an unchanged status.
         */
        private void sendMessage(String body, String fid, String uuid,
                                 int sendType) throws XMPPException {
            Message message = new Message();
            message.setBody(body);
            message.setProperty("id", uuid);
            message.setProperty("type", sendType);
            ChatManager chatManager = XmppConnectTool.getInstance(context).getChatManager();
            if(null != chatManager){
                Chat chat = chatManager.createChat(fid, null);
                chat.sendMessage(message);
            }
        }

        @Override
        public void run() {
            String body;
            String uuid;
            int sendType;
            String fid;
            String uuids = "";
            String action = intent.getAction();
            boolean isSendReceipt = false;

            // Receipt path: "message" is a comma-separated UUID list, wrapped as JSON with "msg"
            // and "sys" = SYSTEM_TYPE (2). A fresh UUID names this send, and a record with status
            // -1 is inserted so the retry loop has something to poll.
            if("send_receipt_msg".equals(action)){
                isSendReceipt = true;
                uuids = intent.getStringExtra("message");
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("msg",uuids);
                jsonObject.addProperty("sys", ChatModel.SYSTEM_TYPE);
                body = jsonObject.toString();
                uuid = StringUtils.getUUID();
                sendType = intent.getIntExtra("type",0);
                fid = intent.getStringExtra("fid");
                XmppMsg msg = new XmppMsg();
                msg.setUuid(uuid);
                msg.setSendStatus(-1);
                XmppDbTool.getInstance(null).insertInnerMessage(msg);
            }else{
                // Normal path: ChatUtils builds the body from the message, and the message's own
                // UUID is the key polled for status.
                XmppMsg msg = (XmppMsg) intent.getSerializableExtra("m");
                fid = intent.getStringExtra("f");
                sendType = intent.getIntExtra("s",0);
                uuid = msg.getUuid();

                ChatUtils sb = new ChatUtils();
                body = sb.buildMessage(msg);
            }


            // Checked again because login in onHandleIntent may have failed, or the connection may
            // have dropped since. Receipts are dropped without a failure mark.
            if(!XmppConnectTool.getInstance(AppContext.getInstance()).isXmppLogin()){ //防止出现登录的状况
                if(!isSendReceipt){
                    sendFail(uuid);
                }
                return;
            }
            try {
                // 每次发送后等待10秒查询发送状态，最多尝试3次
                int tryCount = 1;
                int status;
                // Example: attempt 1 sends, sleeps 10 s and reads the status. A status still at -1
                // raises tryCount to 2, then 3, then 4 after the third read, which ends the loop.
                // That gives at most three sends over about 30 s, each with the same body and
                // UUID. Any status other than -1 stops the retries.
                do{
                    sendMessage(body, fid, uuid, sendType);
                    try {
                        TimeUnit.SECONDS.sleep(10);
                    } catch (InterruptedException e) {
                        // An interrupt while waiting counts as a failure for normal messages.
                        if(!isSendReceipt){
                            sendFail(uuid);
                        }
                        return;
                    }
                    status = XmppDbTool.getInstance(null).selectMessageSendStatus(uuid);
                    ++tryCount;
                }while(status == -1 && tryCount<4);
                // Receipts update the receipt status of every listed UUID whether or not the send
                // was confirmed.
                if(isSendReceipt){
                    XmppDbTool.getInstance(null).updateReceiptStatus(uuids.split(","));
                    return;
                }
                // A status still at -1 after three tries means failure; any other status is left
                // as it is.
                if(status == -1){
                    sendFail(uuid);
                }
            } catch (Exception e) {
                // Any exception, including XMPPException from a send, counts as a failure for
                // normal messages.
                LogUtils.e("Exception:send_norm_msg" + e.getMessage());
                if(!isSendReceipt){
                    sendFail(uuid);
                }
            }
        }
    }
}
