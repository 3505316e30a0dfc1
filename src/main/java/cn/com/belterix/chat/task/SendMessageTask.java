/*
 * Delivers queued chat messages one at a time on a worker thread, writes each outcome to the
 * t_message table, and reports progress, FINISHED or ERRED to the manager's observers. run takes a
 * message into the shared field item and picks a path. Type 99 uploads a photo's source, then its
 * thumbnail, then sends the message. A message with a content map syncs local files to a group
 * album or file area. Any other message uploads its attachment and then sends. sendCallback reads
 * item and mProgress while an upload runs.
 */
package cn.com.belterix.chat.task;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.com.belterix.chat.api.ChatApi;
import cn.com.belterix.chat.api.ChatApiImpl;
import cn.com.belterix.chat.bean.SysType;
import cn.com.belterix.chat.bean.XmppBean;
import cn.com.belterix.chat.bean.XmppDto;
import cn.com.belterix.chat.bean.XmppMsg;
import cn.com.belterix.chat.manager.ChatModel;
import cn.com.belterix.chat.manager.MessageManager;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.utils.NativeUtils;
import cn.com.belterix.clover.utils.upload.OperatingStatus;
import cn.com.belterix.groupcenter.api.GroupApi;
import cn.com.belterix.groupcenter.api.GroupApiImpl;
import cn.com.belterix.groupcenter.bean.GroupNoticePubModel;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.LogUtils;
import cn.com.belterix.util.NetWorkUtils;
import cn.com.belterix.util.StringUtils;

import com.google.gson.Gson;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;

import http.WebCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;

public class SendMessageTask implements Runnable {
    
    private Context cxt;
    private BlockingQueue<XmppMsg> sendQueue;
    private MessageManager<XmppMsg> manager;
    /**
     * Set by run before each send path and read by sendCallback during uploads.
     */
    private volatile XmppMsg item;
    private int mProgress;
    private ChatApi service = new ChatApiImpl();
    private DbUtils db = DbManager.getChatDbUtils(null);
    private WebCallback<Object> sendCallback = new WebCallback.SimpleCallback<Object>() {
        public boolean onProgress(long total, long current) {
            int oldProgress = mProgress;
            // The percent is computed in long, so current * 100 cannot overflow on large files;
            // for example, 500 of 2000 bytes gives 25.
            mProgress = (int)(current * 100 / total);
            // Observers are told only when the whole percent changes and the message is type 3.
            if(mProgress != oldProgress && item.getMessageType() == 3) {
                manager.notifyObservers(OperatingStatus.RUNNING, item, mProgress);
            }
            return true;
        }
    };

    private ChatModel chatModel;
    
    public SendMessageTask(Context cxt, MessageManager<XmppMsg> manager) {
        this.cxt = cxt;
        this.manager = manager;
        sendQueue = manager.getSendMsgQueue();
    }

    @Override
    public void run() {
        try {
            while(!Thread.interrupted()) {
                item = sendQueue.take();
                // With no network, the message is marked failed in memory and reported, and the
                // loop moves on without retrying it.
                if (!NetWorkUtils.hasNet(cxt)) {
                    item.setSendStatus(1);
                    manager.notifyObservers(OperatingStatus.ERRED, item); 
                    continue;
                }
                // Type 99 is checked before content; a content map means a group sync, and
                // anything else is an attachment upload.
                if(item.getMessageType() == 99) {//拍照发送
                    uploadShootFiles();         
                } else if(item.getContent() != null) {
                    syncFromServer();
                } else {
                    uploadAttachment();
                }
            }
        } catch (InterruptedException e) {
            LogUtils.d("SendMessageTask is interrupted");
        }
    }
    
    private void uploadShootFiles() {
        XmppDto dto = null;
        try {
            dto = service.uploadAttachment(item, cxt, sendCallback);
        } catch (Exception e) {
            update(item, null, 1, -1);
            manager.notifyObservers(OperatingStatus.ERRED, item); 
        }
        // Only the first resource in the reply is used.
        if(dto != null && !CollectionUtils.isEmpty(dto.getResourceList())) {
            XmppBean xb = dto.getResourceList().get(0);
            // The first pass stores the source and recurses once for the thumbnail; only the inner
            // call runs sendMessage and notifies FINISHED or ERRED.
            if(StringUtils.isBlank(item.getSource())) {
                //下一次上传缩略图
                item.setSource(xb.getSource());
                uploadShootFiles();
                return;
            }
            // On the second pass the source is already set, so this reply supplies the thumbnail.
            item.setThumb(xb.getThumb());
            item.setMessageType(3);   //附件已经上传到服务器，进行消息本身的上传
            // Status -2 with progress 100 records the finished upload before the message itself
            // goes out.
            update(item, null, -2, 100);
            //上传基本信息
            sendMessage();
            manager.notifyObservers(OperatingStatus.FINISHED, item);
        } else {
            update(item, null, 1, -1);
            manager.notifyObservers(OperatingStatus.ERRED, item); 
        }
    }
    
    /**
     * 更新本地消息记录的名称、发送状态和进度
     */
    private void update(XmppMsg item, String name, int sendStatus, int progress) {
        // Writes straight to t_message, matching the uuid and the current account; sendStatus -1
        // leaves that column unchanged and a null name keeps the stored name.
        SQLiteDatabase sqlDb = db.getDatabase();
        ContentValues values = new ContentValues();
        if(name != null)
            values.put("name", name);
        values.put("progress", progress);
        if(sendStatus != -1) {
            values.put("sendStatus", sendStatus);
        }
        // Only content-bearing sync messages get their transtime reset to now.
        if(item.getContent() != null) {
            values.put("transtime", new Date().getTime());
        }
        // Source and thumb are written only when non-blank, so a later update never clears values
        // stored by an earlier pass.
        if(StringUtils.isNotBlank(item.getSource())) {
            values.put("source", item.getSource());
        }
        if(StringUtils.isNotBlank(item.getThumb())) {
            values.put("thumb", item.getThumb());
        }
        String userId = NativeUtils.getInstance(cxt).getXmppAccountId();
        String whereClause = "uuid = ? and userid = ?";
        String[] whereArgs = {item.getUuid(), userId};
        sqlDb.update("t_message", values, whereClause, whereArgs);
    }
    
    private void uploadAttachment() {
        XmppDto dto = null;
        try {
            dto = service.uploadAttachment(item, cxt, sendCallback);
        } catch (Exception e) {
            update(item, null, 1, -1);
            manager.notifyObservers(OperatingStatus.ERRED, item);
        }
        // The first resource bean is attached to the message, which sendMessage then sends.
        if(dto != null && !CollectionUtils.isEmpty(dto.getResourceList())) {
            XmppBean xb = dto.getResourceList().get(0);
            item.setXmppBean(xb);
            update(item, null, -2, 100);
            sendMessage();
            manager.notifyObservers(OperatingStatus.FINISHED, item);
        } else {
            update(item, null, 1, -1);
            manager.notifyObservers(OperatingStatus.ERRED, item);
        }
    }
    
    private void syncFromServer() { 
        item.getContent();
        // A PICTURE sysType goes to the group album; every other type, such as document or video,
        // goes to the group file sync.
        if(SysType.PICTURE.getSysTypeValue().equals(item.getSysType())) {
            syncGroupAlbum();
        } else {
            syncGroupFile();
        }
    }
    
    private void syncGroupFile() {
        ChatApi service = new ChatApiImpl();
        try {
            // The content map must hold forumId, fieldId and localPaths; a missing key throws and
            // ends in the failure branch.
            HashMap<String, Object> values = item.getContent();
            String forumId = values.get("forumId").toString();
            String fieldId = values.get("fieldId").toString();
            List<File> attachments = new ArrayList<File>();
            fill(attachments);
            service.syncGroupFile(cxt, forumId, fieldId, attachments, sendCallback);
            String name;
            // The result name includes the file count; for example, 3 paths give the document or
            // video success text formatted with 3.
            if(SysType.DOCUMENT.getSysTypeValue().equals(item.getSysType()))
                name = cxt.getString(R.string.doc_syn_success, attachments.size());
            else
                name = cxt.getString(R.string.video_syn_success, attachments.size());
            update(item, name, -2, 100);
            item.setName(name);
            manager.notifyObservers(OperatingStatus.FINISHED, item);
        } catch (Exception e) {
            // On failure the row gets status 1, progress -1 and the upload-failed text as its
            // name.
            update(item, cxt.getString(R.string.class_pictures_upload_fail), 1, -1);
            manager.notifyObservers(OperatingStatus.ERRED, item);
        }
    }
    
    private void syncGroupAlbum(){
        GroupApi service = new GroupApiImpl();
        Gson gson = new Gson();
        try {
            // albumId and name are required like forumId and fieldId; only description may be
            // absent, and it is then passed as null.
            HashMap<String, Object> values = item.getContent();
            String forumId = values.get("forumId").toString();
            String fieldId = values.get("fieldId").toString();
            String albumId = values.get("albumId").toString();
            String name = values.get("name").toString();
            Object  arg = values.get("description");
            String description = null;
            if(arg != null) {
                description = arg.toString();
            }
            List<File> attachments = new ArrayList<File>();
            fill(attachments);
            String result = service.groupUpPicture(cxt, forumId, fieldId, albumId, name, description, attachments, sendCallback);
            // Gson yields null for an empty reply, which is treated like a reply whose success
            // flag is false.
            GroupNoticePubModel model = gson.fromJson(result, GroupNoticePubModel.class);
            if (model != null && model.isSuccess()){
                // The success text combines the album name from the content map with the file
                // count.
                name = cxt.getString(R.string.album_syn_success, item.getContent().get("name"), attachments.size());
                update(item, name, -2, 100);
                item.setName(name);
                manager.notifyObservers(OperatingStatus.FINISHED, item);
            } else {
                item.setSendStatus(1);
                manager.notifyObservers(OperatingStatus.ERRED, item);
            }
        } catch (Exception e) {
            update(item, cxt.getString(R.string.class_pictures_upload_fail), 1, -1);
            manager.notifyObservers(OperatingStatus.ERRED, item);
        }
    }
    
    /**
     * Every path is checked before any upload, so one missing file aborts the whole sync with
     * FileNotFoundException, which the callers' catch turns into the failure path.
     */
    private void fill(List<File> attachments) throws FileNotFoundException {
        ArrayList<String> paths = (ArrayList<String>) item.getContent().get("localPaths");
        for(String filePath : paths) {
            File file = new File(filePath);
            if(!file.exists())
                throw new FileNotFoundException(cxt.getString(R.string.ex_file_not_found));
            attachments.add(file);
        }
    }
    
    /**
     * Only messages without a content map are sent over chat; group syncs end after their upload.
     */
    private void sendMessage() {
        if(item.getContent() == null) {
            // ChatModel is created on first use and reused for later messages.
            if(chatModel == null)
                chatModel = new ChatModel(cxt);
            // A teacher's one-to-one message gets R set to -1 before it is sent.
            if(AppContext.getInstance().getHost().isTeacher()
                    && item.getGroupId() == null && item.getContent() == null)//老师发送的单聊消息
                item.setR(-1);
            chatModel.sendMessage(item, item.getFriendid(), 0);
        }
    }

}
