/*
 * Holds a process-wide list of forum groups behind a Singleton holder. Readers get the live list,
 * filled on first read from the setting manager's stored copy. A refresh fetches the forum config
 * from the server, parses it with Gson, replaces the list, then rebuilds the contact cache's
 * groups and calls the setting manager's saveGroupInfos.
 */
package cn.com.belterix.clover.common;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.api.SettingApiImpl;
import cn.com.belterix.clover.bean.PreloadBean;
import cn.com.belterix.clover.utils.Singleton;
import cn.com.belterix.contact.ContactCacheManager;
import cn.com.belterix.contact.bean.ForumDTO;
import cn.com.belterix.util.CollectionUtils;

import com.google.gson.Gson;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 分组信息列表
 */
public class GroupInfoModel  implements Runnable{

    private boolean needLoadCache = true;
    private final CopyOnWriteArrayList<ForumDTO> groupInfos = new CopyOnWriteArrayList<>();
    public static final Singleton<GroupInfoModel> sInstance = new Singleton<GroupInfoModel>() {
        @Override
        protected GroupInfoModel create() {
            return new GroupInfoModel();
        }
    };

	private GroupInfoModel(){
	}

    public List<ForumDTO> getGroupInfos(){
        // The stored copy is consulted only once: needLoadCache is cleared even when that copy was
        // empty, so later empty reads wait for a refresh.
        if(groupInfos.size() == 0 && needLoadCache){
            List<ForumDTO> groupInfos1 = AppContext.getInstance().getSettingManager().getGroupInfos();
            if(!CollectionUtils.isEmpty(groupInfos1)){
                groupInfos.clear();
                groupInfos.addAll(groupInfos1);
            }
            needLoadCache = false;
        }
        return groupInfos;
    }

	/**
	 * With sync true the fetch blocks the caller's thread; otherwise it is queued on the app
	 * executor.
	 */
	public void refresh(boolean sync){
        if(sync){
            this.run();
        }else {
            AppContext.getInstance().getExecutor().execute(this);
        }
	}

	@Override
	public void run() {
        // Locking the list serializes overlapping refreshes; a failed fetch or parse is swallowed
        // and leaves the list as it was.
        synchronized (groupInfos) {
            SettingApiImpl settingService = new SettingApiImpl();
            try {
                String result = settingService.preLoadConfig("forum");
                PreloadBean configs = new Gson().fromJson(result, PreloadBean.class);
                if(configs != null && configs.getForumList() != null){
                    groupInfos.clear();
                    groupInfos.addAll(configs.getForumList());
                    ContactCacheManager.INSTANCE.get().initGroup();
                    AppContext.getInstance().getSettingManager().saveGroupInfos();
                }
            } catch (Exception e) {
            }
        }
	}

}
