/*
 * Consumer thread that takes messages from the manager's send queue one at a time. A message with
 * a content map is synced to group storage: pictures to a group album, anything else as group
 * files, using the local paths in the map. A message without content has its attachment uploaded
 * and takes the first returned bean. Results reach observers as FINISHED or ERRED, with send
 * status 1 set on errors. The task also passes itself as the progress callback for these transfers
 * and reports RUNNING percentages for file messages.
 */
package cn.com.belterix.clover.chat;

import android.content.Context;

import cn.com.belterix.clover.album.api.ClassRoomApi;
import cn.com.belterix.clover.album.api.ClassRoomApiImpl;
import cn.com.belterix.clover.album.api.GroupApi;
import cn.com.belterix.clover.album.api.GroupApiImpl;
import cn.com.belterix.groupcenter.bean.GroupNoticePubModel;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.chat.bean.XmppBean;
import cn.com.belterix.clover.entity.XmppDto;
import cn.com.belterix.clover.manager.chat.ChatMessageServiceImpl;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.clover.utils.upload.OperatingStatus;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.lechat.core.service.ChatMessageService;

import com.google.gson.Gson;
import com.lidroid.xutils.http.callback.RequestCallBackHandler;
import cn.com.belterix.util.LogUtils;
import cn.com.belterix.util.CollectionUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;

/**
 * Description:从发送队列中取出消息并发送
 */
public class SendMessageTask implements Runnable, RequestCallBackHandler{

	private final static String TAG = "SendMessageTask";
	
	private BlockingQueue<XmppMsg> sendQueue;
	
	private Context cxt;
	
	/**
	 * The message being processed; updateProgress reads it, and volatile keeps it visible if
	 * progress callbacks arrive on another thread.
	 */
	private volatile XmppMsg item;
	
	private int mProgress;
	
	private MessageManager<XmppMsg> manager;
	
	private ChatMessageService service = new ChatMessageServiceImpl();
	
	public SendMessageTask(Context cxt,MessageManager<XmppMsg> manager){
		this.cxt = cxt;
		this.manager = manager;
		this.sendQueue = manager.getSendMsgQueue();
	}

	@Override
	public void run() {
		try {
			while(!Thread.interrupted()){
				// take blocks until a message is queued; an interrupt while blocked ends the loop
				// through the catch.
				item = sendQueue.take();
				if(item.getContent()!=null){
					syncFromServer();
				}else{
					uploadAttachment();
				} 
			}
		} catch (InterruptedException e) {
			LogUtils.d("SendMessageTask is interrupted");
		}
	}
	
	private void uploadAttachment() {
		XmppDto xmppDto = null;
		try {
			// Any exception leaves xmppDto null, so the check below treats it the same as an empty
			// result.
			xmppDto = service.uploadAttachment(item,cxt, this);
		} catch (Exception e) {
			item.setSendStatus(1);
			manager.notifyObservers(OperatingStatus.ERRED, item);
		}
		if(xmppDto == null || CollectionUtils.isEmpty(xmppDto.getResourceList())){
			item.setSendStatus(1);
			manager.notifyObservers(OperatingStatus.ERRED, item);
		}else{
			// Only the first resource in the returned list is attached to the message.
			XmppBean xb = xmppDto.getResourceList().get(0);
			item.setXmppBean(xb);
		}
		manager.notifyObservers(OperatingStatus.FINISHED, item);
	}
	
	private void syncFromServer(){
		// The constant is on the left of equals, so a null sysType takes the group-file branch
		// without an exception.
		if(SysType.PICTURE.getSysTypeValue().equals(item.getSysType())){
			syncGroupAlbum();
		}else{
			syncGroupFile();
		}
	}
	
	private void syncGroupFile(){
		ClassRoomApi service = new ClassRoomApiImpl();
		String groupId = "";
		String categoryId = "";
		try {
			HashMap<String, Object> map = item.getContent();
			// forumId and fieldId must be stored as Long. A missing key or another numeric type
			// throws, which the catch below reports as ERRED.
			groupId = ((Long)map.get("forumId")).toString();
			categoryId = ((Long)map.get("fieldId")).toString();
			List<File> list = new ArrayList<File>();
			fill(list);
			service.syncGroupFile(cxt, groupId, categoryId, list, this);
			// FINISHED is sent once syncGroupFile returns without throwing; its result is never
			// checked.
			manager.notifyObservers(OperatingStatus.FINISHED, item);
		} catch (Exception e) {
			item.setSendStatus(1);
			manager.notifyObservers(OperatingStatus.ERRED, item);
		}
	}
	
	private void syncGroupAlbum(){
		GroupApi service = new GroupApiImpl();
		String groupId = "";
		String albumId = "";
		String categoryId = "";
		String albumName = "";
		String albumDesc = "";
		Gson gson = new Gson();
		try {
			HashMap<String, Object> map = item.getContent();
			groupId = ((Long)map.get("forumId")).toString();
			categoryId = ((Long)map.get("fieldId")).toString();
			albumId = ((Long)map.get("albumId")).toString();
			albumName = map.get("name").toString();
			albumDesc = map.get("description").toString();
			List<File> list = new ArrayList<File>();
			fill(list);
			String result = service.groupUpPicture(cxt, groupId, categoryId, albumId, albumName, albumDesc, list, this);
			GroupNoticePubModel model = gson.fromJson(result, GroupNoticePubModel.class);
			// A null result gives a null model under Gson, so both an empty response and an
			// unsuccessful model report ERRED.
			if(model != null && model.isSuccess()){
				manager.notifyObservers(OperatingStatus.FINISHED, item);
			}else{
				item.setSendStatus(1);
				manager.notifyObservers(OperatingStatus.ERRED, item);
			}
		} catch (Exception e) {
			item.setSendStatus(1);
			manager.notifyObservers(OperatingStatus.ERRED, item);
		}
		
	}

	/**
	 * localPaths must be an ArrayList of String. The first missing file throws before any upload
	 * starts, so the whole batch fails rather than sending only part of it.
	 */
	private void fill(List<File> files) throws FileNotFoundException{
		@SuppressWarnings("unchecked")
		ArrayList<String> list = (ArrayList<String>) item.getContent().get("localPaths");
		for(String localPath : list){
			File file = new File(localPath);
			if (!file.exists()) {
				throw new FileNotFoundException(cxt.getString(R.string.ex_file_not_found));
			}
			files.add(file);
		}
	}
	
	@Override
	public boolean updateProgress(long total, long current, boolean forceUpdateUI) {
		LogUtils.e("updateProgress" + total +"|" + current);
		int oldProgress = mProgress;
		// The long product is divided before the cast, so total 2048 and current 512 give
		// 100*512/2048 = 25. Only a change from the last percentage is reported, and only for
		// TYPE_FILE messages.
		mProgress = (int) (100 * current / total);
		if(mProgress != oldProgress){
			if(item.getMessageType() == ChatModel.TYPE_FILE){//传文件时需要显示进度
				manager.notifyObservers(OperatingStatus.RUNNING, item,mProgress);
			}
		}
		return true;
	}

}
