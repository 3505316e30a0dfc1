/*
 * Keeps in-memory lists of contact items built from the app's group tree and forum list. init
 * walks each top-level group recursively and stores that group's items, children included, in
 * subArray. It also gathers every item into the flat userCache. initGroup builds groupCache from
 * GroupInfoModel's forums. The AtomicBoolean flags make a second call return at once while a build
 * is marked running.
 */
package cn.com.belterix.contact;

import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.common.GroupInfoModel;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.utils.Singleton;
import cn.com.belterix.contact.bean.ContactGroup;
import cn.com.belterix.contact.bean.ContactItem;
import cn.com.belterix.contact.bean.ForumDTO;
import cn.com.belterix.contact.bean.User;
import cn.com.belterix.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class ContactCacheManager {
	/**
	 * Shared instance reached through INSTANCE.get(); create() supplies the single
	 * ContactCacheManager.
	 */
	public static final Singleton<ContactCacheManager> INSTANCE = new Singleton<ContactCacheManager>() {
		@Override
		protected ContactCacheManager create() {
			return new ContactCacheManager();
		}
	};

	private AtomicBoolean running = new AtomicBoolean(false);
	private AtomicBoolean groupRunning = new AtomicBoolean(false);
    private List<ContactItem> userCache;
    private List<ContactItem> groupCache;
	private LongSparseArray<List<ContactItem>> subArray;

	private ContactCacheManager() {
		// A CopyOnWriteArrayList hands iterators a snapshot, so a reader walking userCache does
		// not see init's clear and refill mid-iteration.
		userCache = new CopyOnWriteArrayList<>();
		groupCache = new ArrayList<>();
		subArray = new LongSparseArray<>();
	}

	public void init() {
		if (running.get())
			return;

		String userId = AppContext.getInstance().getHost().getId();
		// Without a host id nothing is rebuilt, and the caches keep whatever they held before.
		if (TextUtils.isEmpty(userId))
			return;

		running.set(true);
		userCache.clear();
		subArray.clear();
		List<ContactGroup> list = AppContext.getInstance().getGroupList();
		for (ContactGroup group : list) {
			List<ContactItem> l = new ArrayList<>();
			StringBuilder sb = new StringBuilder();
			fillContactCache(sb, group, l);
			subArray.append(group.getId(), l);
			userCache.addAll(l);
		}
		// groupCache is built only while empty, so later init calls do not refresh forums; call
		// initGroup or clear() for that.
		if (groupCache.size() == 0)
			initGroup();

		running.set(false);
	}

	public void initGroup() {
		if (groupRunning.get()) {
			return;
		}
		groupRunning.set(true);

		groupCache.clear();
		List<ForumDTO> list = GroupInfoModel.sInstance.get().getGroupInfos();
		if(!CollectionUtils.isEmpty(list)) {
			for(ForumDTO f : list) {
				// Forum items get a null path label, unlike user items.
				ContactItem item = new ContactItem(f.toUser(), SettingManager.getBaseUrl(), null);
				item.setTotal(f.getTotal());
				// Copies the pinyin forms that ContactItem derived back onto the ForumDTO.
				f.setNameQuanPin(item.getNameQuanPin());
				f.setNamePinYin(item.getNamePinyin());
				groupCache.add(item);
			}
		}

		groupRunning.set(false);
	}
	
	private void fillContactCache(StringBuilder sb, ContactGroup group, List<ContactItem> cache) {
		// Groups with id above 6 get a ">" separator first. For example, root id 3 "Teachers"
		// gives label "Teachers", and its child id 12 "Math" gives "Teachers>Math".
		if (group.getId() > 6L)
			sb.append(">");
		sb.append(group.getName());

		List<User> users = group.getList();
		if (users != null && users.size() > 0) {
			for (User user : users) {
				// Each user object is stamped with the group it was found in. A user listed in
				// several groups keeps the last one's id, yet is added once per group.
				user.setForumId(group.getId());
				ContactItem item = new ContactItem(user, SettingManager.getBaseUrl(), sb.toString());
				item.setUser(user);
				cache.add(item);
			}
		}

		if (!group.isLeaf()) {
			List<ContactGroup> childs = group.getChilds();
			for (ContactGroup child : childs) {
				// Each child works on its own copy of the prefix, so siblings' names never pile up
				// in one label.
				StringBuilder sb1 = new StringBuilder(sb.toString());
				fillContactCache(sb1, child, cache);
			}
		}
	}
	
	public static enum FilterType {
	    GROUP, USER, ALL
	}
	
    public List<ContactItem> getCache(FilterType type) {
        // Lazy build: if the host id is empty, init returns early and userCache stays empty.
        if(userCache.size() == 0) {
            init();
        }
        List<ContactItem> cache = null;
        switch(type) {
        case GROUP:
            // GROUP and USER hand back the live cache lists, while ALL builds a new combined copy.
            cache = groupCache;
            break;
        case USER:
            cache = userCache;
            break;
        case ALL:
            cache = new ArrayList<>(userCache.size() + groupCache.size());
            cache.addAll(userCache);
            cache.addAll(groupCache);
            break;
        }
        return cache;
    }

	public List<ContactItem> getCache(long groupId) {
		// Returns null for an id that init never added, including before the first init.
		return subArray.get(groupId);
	}

	/**
	 * The running flags are left as they are.
	 */
	public void clear() {
		userCache.clear();
		groupCache.clear();
		subArray.clear();
	}
}
