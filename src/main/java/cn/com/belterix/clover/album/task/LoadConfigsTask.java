/*
 * Fetches several server config sections in one request and applies them to local state on a
 * background thread. Notice settings go to the database and the native layer, the forum list goes
 * to the group info store, notice-center data goes to auth config and the message store, and
 * pinned chat ids go to shared preferences. Only the advertisement list is returned. Any exception
 * is swallowed, so a failure shows up only as a null result, which BaseTask reports through
 * onFailed when a TaskListener is set.
 */
package cn.com.belterix.clover.album.task;

import cn.com.belterix.account.AccountConfig;
import cn.com.belterix.chat.ChatUtils;
import cn.com.belterix.chat.db.XmppDbTool;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.api.SettingApiImpl;
import cn.com.belterix.clover.bean.Advertisement;
import cn.com.belterix.clover.bean.PreloadBean;
import cn.com.belterix.clover.common.GroupInfoModel;
import cn.com.belterix.clover.model.NativeSetting;
import cn.com.belterix.clover.pushnotification.PushUtils;
import cn.com.belterix.clover.utils.NativeUtils;
import cn.com.belterix.contact.bean.ForumDTO;
import cn.com.belterix.lechat.core.model.XmppMsgController;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.LogUtils;
import cn.com.belterix.util.SharedPreferenceUtils;

import com.google.gson.Gson;
import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.db.DbManager;

import java.util.List;

public class LoadConfigsTask extends BaseTask<Void, List<Advertisement>> {
	private AppContext	app         = AppContext.getInstance();
	private ChatUtils	chatUtils   = new ChatUtils();

	@Override
	protected List<Advertisement> doInBackground(Void... params) {
		SettingApiImpl impl = new SettingApiImpl();
		List<Advertisement> list = null;
		try {
			String json = impl.preLoadConfig("ad,forum,notice_config,notice_center,chat_top");
			PreloadBean configs = new Gson().fromJson(json, PreloadBean.class);
			if (configs != null) {
				if(configs.isSuccess()){
					initSettings(configs.getNoticeConfig());
                    if(configs.getForumList() != null){
                        List<ForumDTO> fList = GroupInfoModel.sInstance.get().getGroupInfos();
                        // The shared forum list is cleared and refilled in place and then
                        // persisted, so anything holding that list sees the new entries.
                        fList.clear();
                        fList.addAll(configs.getForumList());
                        AppContext.getInstance().getSettingManager().saveGroupInfos();
                    }
					PreloadBean.NoticeCenterBean nb=configs.getNoticeCenterMap();
					if(nb!=null){
						AccountConfig.INSTANCE.putAuthConfig(nb.getToken(), nb.getSchoolhost(), nb.getDistricthost());
						if(nb.getMessage()!=null){
							// The unread counter grows only when updateXmppMsg returns true.
							if(XmppDbTool.getInstance(mContext).updateXmppMsg(nb.getMessage().convert()))
								XmppMsgController.appMsgCounter.incrementAndGet();
						}
					}else{
						AccountConfig.INSTANCE.init();
					}
					String key = app.getHost().getId()+"_top_news_record";
					SharedPreferenceUtils prefer = AppContext.getSharedPreferenceUtils();
					// The old pinned list is removed first, so an empty or missing chat-top
					// section leaves no stale ids behind.
					prefer.remove(key);
					if (!CollectionUtils.isEmpty(configs.getChatTopList())) {
					    StringBuilder idBuilder = new StringBuilder();
						boolean first=true;
					    for (PreloadBean.ChatTopBean bean : configs.getChatTopList()) {
							if(!first)
								idBuilder.append(",");
							first=false;
					        // Example: a person entry with id 5 followed by an entry with id 9
					        // gives buildFriendAccount(5) + ",9"; the first flag keeps a comma off
					        // the front.
					        if ("person".equals(bean.chat_type)) {
					            idBuilder.append(chatUtils.buildFriendAccount(bean.getId()));
					        } else {
					            idBuilder.append(bean.getId());
							}
					    }
					    prefer.put(key, idBuilder.toString());
					}
					// Assigned last, so an exception in any earlier step returns null even when
					// ads were sent.
					list = configs.getAdsList();
				}
			}
		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * Copies nine notice flags into a fresh NativeSetting for the current user and saves it. It
	 * then updates the in-memory copy and the push notification type even if the save failed.
	 */
	private void initSettings(NativeSetting configs) {
		NativeSetting nativeSetting = new NativeSetting();
		nativeSetting.setUserId(app.getHost().getId());
		nativeSetting.setIsSoundRemind(configs.isSoundRemind());
		nativeSetting.setIsVibrationRemind(configs.isVibrationRemind());
		nativeSetting.setIsTweet(configs.isTweenNotice());
		nativeSetting.setInfoNotice(configs.isInfoNotice());
		nativeSetting.setGroupNotice(configs.isGroupNotice());
		nativeSetting.setWeiKeNotice(configs.isWeiKeNotice());
		nativeSetting.setHomeWorkNotice(configs.isHomeWorkNotice());
		nativeSetting.setExamNotice(configs.isExamNotice());
		nativeSetting.setAtMeNotice(configs.isAtMeNotice());
		try {
			DbManager.getCloverDbUtils(mContext).saveOrUpdate(nativeSetting);
		} catch (DbException e) {
			LogUtils.e(e.getMessage());
		}
		NativeUtils.getInstance(app).setNativeSetting(nativeSetting);
		PushUtils.setLocalNotificationType();
	}
}
