/*
 * Searches contacts by name for a key, first loading the contact groups from the network when
 * AppContext has none cached. Matching users come from DBContactsHelper; duplicates are dropped,
 * each name is matched again to place the highlight, and users whose names yield no range are left
 * out. When searching all types, the first three distinct users form the short list, and if three
 * were found, the remaining users are matched into the full list. Teacher accounts also merge an
 * organization list into their second contact group before the groups are cached and saved.
 */
package cn.com.belterix.search.task;

import android.text.TextUtils;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.DBContactsHelper;
import cn.com.belterix.contact.ContactCacheManager;
import cn.com.belterix.contact.api.ContactApi;
import cn.com.belterix.contact.api.ContactApiImpl;
import cn.com.belterix.contact.bean.ContactGroup;
import cn.com.belterix.contact.bean.ConversionContact;
import cn.com.belterix.contact.bean.Organization;
import cn.com.belterix.contact.bean.User;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.groupcenter.api.GroupApiImpl;
import cn.com.belterix.search.bean.Location;
import cn.com.belterix.search.bean.ResponseValue;
import cn.com.belterix.search.bean.ResultType;
import cn.com.belterix.search.bean.SearchResult;
import cn.com.belterix.search.utils.SearchHelper;
import cn.com.belterix.util.PinYinUtils;
import cn.com.belterix.util.StringUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class SearchContactTask extends BaseTask<String, ResponseValue> {
    private AppContext appContext;
    private ResultType type;

    public SearchContactTask(ResultType type) {
        this.type = type;
        appContext = AppContext.getInstance();
    }

    @Override
    protected ResponseValue doInBackground(String... params) {
        String key = params[0];
        if (TextUtils.isEmpty(key)) return null;
        // When AppContext holds no groups, they are loaded from the network here, and any failure
        // during that load returns null.
        List<ContactGroup> contactGroups = appContext.getGroupList();

        if (contactGroups.size() == 0) {
            try {
                contactGroups = loadContactsFromNet();
                // Teachers save their groups through cacheGroups in loadOrgList; other roles were
                // already saved to the database inside loadContactsFromNet, so only the cache and
                // AppContext still need updating.
                if (appContext.getHost().isTeacher()) {
                    loadOrgList(contactGroups);
                } else {
                    ContactCacheManager.INSTANCE.get().init();
                    appContext.setGroupList(contactGroups);
                }
            } catch (Exception e) {
                return null;
            }
        }
        boolean isEnglish = StringUtils.isEnglish(key);
        List<User> userList = DBContactsHelper.getInstance().findUserByName(key, isEnglish);
        if (userList == null) return null;

        // Duplicates are removed using User equality; under ALL the loop stops at three distinct
        // users, while other types keep every distinct user.
        List<User> t = new ArrayList<>(3);
        for (User user : userList) {
            if (!t.contains(user)) {
                t.add(user);
            }
            if (type == ResultType.ALL && t.size() == 3) break;
        }
        List<SearchResult> resultList = new ArrayList<>(t.size());
        for (User user : t) {
            SearchResult result = new SearchResult(ResultType.CONTACT);
            if (isEnglish) {
                // Pinyin match: the range is the first character whose pinyin contains the
                // lowercased key.
                for (int i = 0; i < user.getName().length(); i++) {
                    String s1 = user.getName().substring(i, i + 1);
                    String s2 = PinYinUtils.getPingYin(s1);
                    if (s2.contains(key.toLowerCase())) {
                        result.setLocation(i, i + 1);
                        break;
                    }
                }
            } else {
                int index = user.getName().indexOf(key);
                if (index != -1) result.setLocation(index, key.length() + index);
            }
            // A user is kept only when a range was found; a database hit whose name yields no
            // pinyin or substring match is dropped.
            if (result.getLocation() != null) {
                result.getLocation().level = Location.LEVEL_TITLE;
                result.setTitle(user.getName());
                result.setKey(key);
                result.setId(String.valueOf(user.getUserId()));
                result.setIcon(Constants.buildAvatarUrl(SettingManager.getBaseUrl(),
                        String.valueOf(user.getUserId())));
                resultList.add(result);
            }

        }
        // This branch runs only under ALL with three distinct users, so more matches may remain;
        // with two or fewer, the short list already holds every match.
        if (!(t.size() < 3) && type == ResultType.ALL) {
            List<SearchResult> originalList = new ArrayList<>(userList.size());
            originalList.addAll(resultList);
            // Removing the preview users from the database list means the loop below adds only the
            // rest, so no user appears twice in the full list.
            userList.removeAll(t);
            for (User user : userList) {
                SearchResult result = new SearchResult(ResultType.CONTACT);
                if (isEnglish) {
                    for (int i = 0; i < user.getName().length(); i++) {
                        String s1 = user.getName().substring(i, i + 1);
                        String s2 = PinYinUtils.getPingYin(s1);
                        if (s2.contains(key.toLowerCase())) {
                            result.setLocation(i, i + 1);
                            break;
                        }
                    }
                } else {
                    int index = user.getName().indexOf(key);
                    if (index != -1) result.setLocation(index, key.length() + index);
                }
                if (result.getLocation() != null) {
                    result.getLocation().level = Location.LEVEL_TITLE;
                    result.setKey(key);
                    result.setTitle(user.getName());
                    result.setId(String.valueOf(user.getUserId()));
                    result.setIcon(Constants.buildAvatarUrl(SettingManager.getBaseUrl(),
                            String.valueOf(user.getUserId())));
                    originalList.add(result);
                }
            }

            // The two lists are sorted separately, so the preview is the sorted first three users
            // found, not the first three entries of the sorted full list.
            SearchHelper.sort(originalList);
            SearchHelper.sort(resultList);
            return new ResponseValue(originalList, resultList);
        } else {
            SearchHelper.sort(resultList);
            return new ResponseValue(resultList, resultList);
        }
    }

    /**
     * Parses the contact reply with the class for the host's role; a role matching none of the
     * three leaves the list null. Non-teachers replace the database contents here, while teachers
     * are saved later in cacheGroups.
     */
    private List<ContactGroup> loadContactsFromNet() throws HttpException {
        ContactApi baseService = new ContactApiImpl();
        String response = baseService.loadContacts();
        Gson gson = new Gson();
        List<ContactGroup> list = null;
        if (appContext.getHost().isTeacher()) {
            ConversionContact.TeacherContact tc = gson.fromJson(response,
                    ConversionContact.TeacherContact.class);
            list = tc.getExGroups();
        } else if (appContext.getHost().isParent()) {
            ConversionContact.ParentContact pc = gson.fromJson(response,
                    ConversionContact.ParentContact.class);
            list = pc.getExGroups();
        } else if (appContext.getHost().isStudent()) {
            ConversionContact.StudentContact sc = gson.fromJson(response,
                    ConversionContact.StudentContact.class);
            list = sc.getExGroups();
        }
        if (list != null) {
            if (!appContext.getHost().isTeacher()) {
                DBContactsHelper.getInstance().deleteAll();
                DBContactsHelper.getInstance().saveAll(list);
            }
        }
        return list;
    }

    private void loadOrgList(List<ContactGroup> list) throws Exception {
        // The organization data is merged into the second group, so the list needs at least two
        // entries; otherwise get throws and doInBackground returns null.
        final ContactGroup group = list.get(1);
        GroupApiImpl baseService = new GroupApiImpl();
        String respose = baseService.getOrganization();
        Organization result = new Gson().fromJson(respose, Organization.class);
        // A missing or failed reply skips the merge; the group list is still cached and saved.
        if (result == null || !result.isSuccess()) {
            cacheGroups(list);
            return;
        }
        boolean isTree = result.isTree();
        // A tree reply with a non-null message skips the merge and only caches the groups.
        if (isTree) {
            if (result.getMessage() != null) {
                cacheGroups(list);
                return;
            }
            List<ContactGroup> tempGroupList = new ArrayList<>();
            List<User> tempUserList = new ArrayList<>();

            // Tree items that are users become User objects; the rest become subgroups reparented
            // under the target group.
            for (ContactGroup item : result.getList()) {
                if (item.isUser()) {
                    User user = new User();
                    user.setName(item.getName());
                    user.setUserId(item.getId());
                    user.setPlatuserid(item.getPlatuserid());
                    tempUserList.add(user);
                } else {
                    item.setParent(group);
                    item.setParentId(group.getId());
                    tempGroupList.add(item);
                }

            }
            List<ContactGroup> children = group.getChilds();
            if (children == null) {
                children = new ArrayList<>();
                group.setChilds(children);
                children.addAll(tempGroupList);
            } else {
                // New subgroups go before the existing children, while new users are appended
                // after the existing ones.
                children.addAll(0, tempGroupList);
            }
            List<User> userList = group.getList();
            if (userList == null) {
                group.setList(tempUserList);
            } else {
                userList.addAll(tempUserList);
            }
        } else {
            // In a flat reply, the teacher list replaces a leaf group's users, or is added to a
            // non-leaf group as a new colleague subgroup.
            if (group.isLeaf()) {
                group.setList(result.getTeacher());
            } else {
                ContactGroup colleagoeGroup = new ContactGroup(appContext.getString(R.string.friends_colleagoe));
                colleagoeGroup.setList(result.getTeacher());
                group.addChild(colleagoeGroup);
            }
        }

        cacheGroups(list);
    }

    /**
     * Refreshes the contact cache, stores the list in AppContext, and replaces all database
     * contacts with it.
     */
    private void cacheGroups(List<ContactGroup> list) {
        ContactCacheManager.INSTANCE.get().init();
        appContext.setGroupList(list);
        DBContactsHelper.getInstance().deleteAll();
        DBContactsHelper.getInstance().saveAll(list);
    }
}
