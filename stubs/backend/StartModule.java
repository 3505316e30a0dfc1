/*
 * Backend stand-in for running and testing the app here (not the product's server): the calls
 * the start and Main make once a user is signed in (the preload of ads and settings, the version
 * check, the school's footer html, the state of the built-in apps), done for real on
 * Backend.store().
 *
 * Routes (under services/lexin):
 *   POST preload/{uid}              paramArr = the sections asked for, comma separated, of
 *                                   ad, forum, notice_config, notice_center, chat_top ->
 *                                   PreloadBean {success, adsList, forumList, noticeConfig,
 *                                   noticeCenterMap, chatTopList}, each section only when asked
 *   GET  config/xx-footer-html      schoolId -> the school's footer html, empty when it has none
 *   GET  config/android[-parent][-<build>]-version
 *                                   -> Update {versionCode, versionName, info, url, force} of the
 *                                   newest version published for that channel, {} when none
 *   GET appstore/{uid}/auth         appIds (comma separated) -> AppBean {success, list:[{id,
 *                                   auth}]}: whether the user's school has each app
 *   GET  pm/get/{uid}/list          page, limit, readed (0/1, absent: all) -> LetterList
 *                                   {success, list:[LetterBean]}: the user's letters, newest first
 *   GET  msgcenter/{uid}/list       page, limit, appid, query -> AppMsgList {success, count,
 *                                   list:[AppMsg]}: the user's app messages, newest first, of one
 *                                   app (appid) or those whose app name or text holds query (sent
 *                                   encoded twice); count is how many match in all
 *   GET  msgcenter/{uid}/category/list
 *                                   -> {success, list:[Category {id (the app type), text, count,
 *                                   orderno, sys, deletable}]}: the types of the apps the user's
 *                                   messages come from (the store's catalog, "other" for an app
 *                                   not in it), the type of the newest message first
 *   GET  msgcenter/{uid}/type/list  typeid -> {success, list:[{id (appId), NAME, appType}]}: the
 *                                   apps of that type (none: all) the messages come from
 *   POST msgcenter/{uid}/change/readed
 *                                   messageId -> MsgResult: the message is read (isRead 1)
 *
 * Its data, kept in store tables (what the other modules' calls change lands here too):
 *   addAd(...): an ad for one school or all (schoolId null); preload sends the ones of the
 *          user's school, newest first, and the app picks them by role and picture size
 *   forums(uid): the chat groups the user is in, as ForumDTO JSON (the contacts' groups)
 *   appMessages(uid): the app message center's messages to the user (AppMsg JSON), the newest
 *          goes with the notice center
 *   token(uid): the user's platform token, made on first use (notice center, AccountConfig)
 *   addAppMessage(...): an app message to a user (unread, sent now)
 *   sendLetter(...): a letter (private message of the school or district) to a user
 *   publishVersion(...), setFooterHtml(...), authorizeApp(...) for the rest.
 * It also reads the notice switches the settings keep (AccountModule.noticeConfig: isSoundRemind,
 * isVibrationRemind, isTweenNotice, isInfoNotice, isGroupNotice, isWeiKeNotice, isHomeWorkNotice,
 * isExamNotice, isAtMeNotice; on until turned off) and the pinned chats (ChatModule.pinned).
 */
package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StartModule implements Module {

    static final String ADS = "start.ads";
    static final String FORUMS = "start.forums";
    static final String APP_MESSAGES = "start.appMessages";
    static final String TOKENS = "start.tokens";
    static final String VERSIONS = "start.versions";
    static final String FOOTER_HTML = "start.footerHtml";
    static final String APP_AUTH = "start.appAuth";
    static final String LETTERS = "start.letters";

    /** The notice switches and their value until the user changes them. */
    static final List<String> NOTICE_KEYS = Arrays.asList("isSoundRemind", "isVibrationRemind",
            "isTweenNotice", "isInfoNotice", "isGroupNotice", "isWeiKeNotice", "isHomeWorkNotice",
            "isExamNotice", "isAtMeNotice");

    private final Store store = Backend.store();

    @Override
    public void register(Backend b) {
        String api = Backend.API;
        b.post(api + "/preload/{uid}", this::preload);
        b.get(api + "/config/xx-footer-html", this::footerHtml);
        b.get("^" + api + "/config/(?<channel>android(-[a-z]+)*-version)$", this::version);
        b.any(api + "/appstore/{uid}/auth", this::appAuth);
        b.get(api + "/pm/get/{uid}/list", this::letters);
        b.get(api + "/msgcenter/{uid}/list", this::appMessageList);
        b.get(api + "/msgcenter/{uid}/category/list", this::appMessageCategories);
        b.get(api + "/msgcenter/{uid}/type/list", this::appMessageApps);
        b.post(api + "/msgcenter/{uid}/change/readed", this::appMessageRead);
    }

    // ---------------------------------------------------------------- data

    /** Adds an ad (schoolId null: every school) and returns it. */
    public static Map<String, Object> addAd(String schoolId, String title, String url,
            long pictureId, int picSize, int role) {
        Store s = Backend.store();
        synchronized (s) {
            Map<String, Object> ad = Backend.map("id", s.nextId(), "schoolId", schoolId,
                    "title", title, "url", url, "resourceModuleId", pictureId,
                    "isMobileClient", 1, "picSize", picSize, "role", role);
            s.<Map<String, Object>>table(ADS).put((String) ad.get("id"), ad);
            return ad;
        }
    }

    /** The chat groups the user is in (ForumDTO JSON); change in place under the store lock. */
    public static List<Map<String, Object>> forums(String uid) {
        return listOf(FORUMS, uid);
    }

    /** The app message center's messages to the user (AppMsg JSON), oldest first. */
    public static List<Map<String, Object>> appMessages(String uid) {
        return listOf(APP_MESSAGES, uid);
    }

    /**
     * Sends an app message to a user (unread, sent now) and returns it (AppMsg JSON). appProperty
     * is the app's (the store's catalog), "school" for an app not in it.
     */
    public static Map<String, Object> addAppMessage(String uid, String appId, String appName,
            String message, String url) {
        Store s = Backend.store();
        synchronized (s) {
            ServicesModule.App app = ServicesModule.catalog().get(appId);
            Map<String, Object> msg = Backend.map("id", s.nextId(), "appId", appId,
                    "appName", appName, "appProperty", app == null ? "school" : app.appProperty,
                    "appStatus", 0, "url", url, "message", message,
                    "sendTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.CHINA)
                            .format(new java.util.Date()),
                    "isRead", 0);
            appMessages(uid).add(msg);
            return msg;
        }
    }

    /** The user's platform token, made on first use. */
    public static String token(String uid) {
        Store s = Backend.store();
        synchronized (s) {
            Map<String, String> tokens = s.table(TOKENS);
            String token = tokens.get(uid);
            if (token == null) {
                token = "t" + uid + s.randomDigits(12);
                tokens.put(uid, token);
            }
            return token;
        }
    }

    /**
     * Publishes a version for a channel ("android-daxing-version"...): the version check answers
     * the newest (highest versionCode) one.
     */
    public static void publishVersion(String channel, int versionCode, String versionName,
            String info, String url, boolean force) {
        Store s = Backend.store();
        synchronized (s) {
            Map<String, Map<String, Object>> versions = s.table(VERSIONS);
            Map<String, Object> current = versions.get(channel);
            if (current == null || ((Integer) current.get("versionCode")) < versionCode) {
                versions.put(channel, Backend.map("versionCode", versionCode,
                        "version", versionName, "versionName", versionName, "info", info,
                        "url", url, "force", force));
            }
        }
    }

    public static void setFooterHtml(String schoolId, String html) {
        Store s = Backend.store();
        synchronized (s) {
            s.<String>table(FOOTER_HTML).put(schoolId, html);
        }
    }

    /** Gives (or takes) a built-in app to a school. */
    public static void authorizeApp(String schoolId, String appId, boolean auth) {
        Store s = Backend.store();
        synchronized (s) {
            Map<String, Set<String>> table = s.table(APP_AUTH);
            Set<String> apps = table.get(schoolId);
            if (apps == null) {
                apps = new HashSet<String>();
                table.put(schoolId, apps);
            }
            if (auth)
                apps.add(appId);
            else
                apps.remove(appId);
        }
    }

    /** Sends a letter to a user (unread, sent now) and returns it (LetterBean JSON). */
    public static Map<String, Object> sendLetter(String toUid, String fromUid, String fromName,
            String title, String content) {
        Store s = Backend.store();
        synchronized (s) {
            Map<String, Object> letter = Backend.map("id", s.nextId(), "title", title,
                    "content", content, "fromUid", fromUid, "fromName", fromName,
                    "sendTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.CHINA)
                            .format(new java.util.Date()),
                    "readed", 0);
            listOf(LETTERS, toUid).add(letter);
            return letter;
        }
    }

    private static List<Map<String, Object>> listOf(String tableName, String uid) {
        Store s = Backend.store();
        synchronized (s) {
            Map<String, List<Map<String, Object>>> table = s.table(tableName);
            List<Map<String, Object>> list = table.get(uid);
            if (list == null) {
                list = new ArrayList<Map<String, Object>>();
                table.put(uid, list);
            }
            return list;
        }
    }

    // ---------------------------------------------------------------- calls

    private void preload(Call call) throws Exception {
        Set<String> sections = new HashSet<String>();
        for (String section : call.param("paramArr", "").split(",")) {
            sections.add(section.trim());
        }
        Map<String, Object> reply = Backend.ok();
        synchronized (store) {
            User user = store.user(call.pathParam("uid"));
            if (user == null) {
                call.json(Backend.fail(AccountModule.NO_USER));
                return;
            }
            if (sections.contains("ad")) {
                List<Map<String, Object>> ads = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> ad : store.<Map<String, Object>>table(ADS).values()) {
                    Object school = ad.get("schoolId");
                    if (school == null || school.equals(user.schoolId)) {
                        Map<String, Object> copy = new LinkedHashMap<String, Object>(ad);
                        copy.remove("schoolId");
                        ads.add(copy);
                    }
                }
                Collections.reverse(ads);
                reply.put("adsList", ads);
            }
            if (sections.contains("notice_config")) {
                Map<String, Boolean> config = new LinkedHashMap<String, Boolean>();
                Map<String, String> set = AccountModule.noticeConfig(user.id);
                for (String key : NOTICE_KEYS) {
                    config.put(key, !"false".equals(set.get(key)));
                }
                reply.put("noticeConfig", config);
            }
            if (sections.contains("forum")) {
                reply.put("forumList", new ArrayList<Map<String, Object>>(forums(user.id)));
            }
            if (sections.contains("chat_top")) {
                List<Map<String, Object>> tops = new ArrayList<Map<String, Object>>();
                for (String pinned : ChatModule.pinned(user.id)) {
                    int colon = pinned.indexOf(':');
                    tops.add(Backend.map("id", pinned.substring(colon + 1),
                            "chat_type", pinned.substring(0, colon)));
                }
                reply.put("chatTopList", tops);
            }
            if (sections.contains("notice_center")) {
                String host = call.baseUrl().replaceAll("/+$", "");
                Map<String, Object> center = Backend.map("token", token(user.id),
                        "schoolhost", host, "districthost", host);
                List<Map<String, Object>> messages = appMessages(user.id);
                if (!messages.isEmpty()) {
                    center.put("message", messages.get(messages.size() - 1));
                }
                reply.put("noticeCenterMap", center);
            }
        }
        call.json(reply);
    }

    private void footerHtml(Call call) throws Exception {
        String html;
        synchronized (store) {
            html = store.<String>table(FOOTER_HTML).get(call.param("schoolId", ""));
        }
        call.text(200, html == null ? "" : html);
    }

    private void version(Call call) throws Exception {
        Map<String, Object> version;
        synchronized (store) {
            version = store.<Map<String, Object>>table(VERSIONS).get(call.pathParam("channel"));
        }
        call.json(version == null ? new LinkedHashMap<String, Object>() : version);
    }

    private void letters(Call call) throws Exception {
        int page = Math.max(1, call.intParam("page", 1));
        int limit = Math.max(1, call.intParam("limit", 20));
        int readed = call.intParam("readed", -1);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        synchronized (store) {
            if (store.user(call.pathParam("uid")) == null) {
                call.json(Backend.fail(AccountModule.NO_USER));
                return;
            }
            List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> letter : listOf(LETTERS, call.pathParam("uid"))) {
                if (readed < 0 || ((Integer) letter.get("readed")) == readed) {
                    all.add(letter);
                }
            }
            Collections.reverse(all);
            for (int i = (page - 1) * limit; i < all.size() && i < page * limit; i++) {
                list.add(new LinkedHashMap<String, Object>(all.get(i)));
            }
        }
        Map<String, Object> reply = Backend.ok();
        reply.put("list", list);
        call.json(reply);
    }

    private void appAuth(Call call) throws Exception {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        synchronized (store) {
            User user = store.user(call.pathParam("uid"));
            if (user == null) {
                call.json(Backend.fail(AccountModule.NO_USER));
                return;
            }
            Set<String> apps = user.schoolId == null ? null
                    : store.<Set<String>>table(APP_AUTH).get(user.schoolId);
            for (String id : call.param("appIds", "").split(",")) {
                if (!id.trim().isEmpty()) {
                    list.add(Backend.map("id", id.trim(), "auth", apps != null && apps.contains(id.trim())));
                }
            }
        }
        Map<String, Object> reply = Backend.ok();
        reply.put("list", list);
        call.json(reply);
    }

    // ---------------------------------------------------------------- app message center

    /** The type of the app a message comes from: its type in the catalog, "other" when not there. */
    private static String appTypeOf(Map<String, Object> msg) {
        ServicesModule.App app = ServicesModule.catalog().get((String) msg.get("appId"));
        return app == null || app.appType == null ? "other" : app.appType;
    }

    /** The user's app messages newest first, or null after answering "no such user". */
    private List<Map<String, Object>> newestFirst(Call call) throws Exception {
        if (store.user(call.pathParam("uid")) == null) {
            call.json(Backend.fail(AccountModule.NO_USER));
            return null;
        }
        List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(appMessages(call.pathParam("uid")));
        Collections.reverse(all);
        return all;
    }

    private void appMessageList(Call call) throws Exception {
        int page = Math.max(1, call.intParam("page", 1));
        int limit = Math.max(1, call.intParam("limit", 20));
        String appId = call.param("appid", "");
        // The app encodes the query twice (CourseApiImpl.getAppMsgs); Call undid the outer one.
        String query = java.net.URLDecoder.decode(call.param("query", ""), "UTF-8");
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        int count = 0;
        synchronized (store) {
            List<Map<String, Object>> all = newestFirst(call);
            if (all == null) {
                return;
            }
            User user = store.user(call.pathParam("uid"));
            for (Map<String, Object> msg : all) {
                if (!appId.isEmpty() && !appId.equals(msg.get("appId"))) {
                    continue;
                }
                if (!query.isEmpty() && !String.valueOf(msg.get("appName")).contains(query)
                        && !String.valueOf(msg.get("message")).contains(query)) {
                    continue;
                }
                if (count >= (page - 1) * limit && count < page * limit) {
                    Map<String, Object> copy = new LinkedHashMap<String, Object>(msg);
                    // The user may not open an app the school has not opened for them.
                    ServicesModule.App app = ServicesModule.catalog().get((String) msg.get("appId"));
                    if (app != null && "-1".equals(ServicesModule.statusOf(user, app))) {
                        copy.put("appStatus", -1);
                    }
                    list.add(copy);
                }
                count++;
            }
        }
        Map<String, Object> reply = Backend.ok();
        reply.put("count", count);
        reply.put("list", list);
        call.json(reply);
    }

    private void appMessageCategories(Call call) throws Exception {
        Map<String, Map<String, Object>> types = new LinkedHashMap<String, Map<String, Object>>();
        synchronized (store) {
            List<Map<String, Object>> all = newestFirst(call);
            if (all == null) {
                return;
            }
            for (Map<String, Object> msg : all) {
                String type = appTypeOf(msg);
                Map<String, Object> category = types.get(type);
                if (category == null) {
                    String name = ServicesModule.categoryName(type);
                    category = Backend.map("id", type, "text", name == null ? "其他" : name,
                            "count", 0, "orderno", types.size(), "sys", true, "deletable", false);
                    types.put(type, category);
                }
                category.put("count", (Integer) category.get("count") + 1);
            }
        }
        Map<String, Object> reply = Backend.ok();
        reply.put("list", new ArrayList<Map<String, Object>>(types.values()));
        call.json(reply);
    }

    private void appMessageApps(Call call) throws Exception {
        String typeId = call.param("typeid", "");
        Map<String, Map<String, Object>> apps = new LinkedHashMap<String, Map<String, Object>>();
        synchronized (store) {
            List<Map<String, Object>> all = newestFirst(call);
            if (all == null) {
                return;
            }
            for (Map<String, Object> msg : all) {
                String type = appTypeOf(msg);
                String appId = (String) msg.get("appId");
                if ((typeId.isEmpty() || typeId.equals(type)) && appId != null && !apps.containsKey(appId)) {
                    apps.put(appId, Backend.map("id", appId, "NAME", msg.get("appName"), "appType", type));
                }
            }
        }
        Map<String, Object> reply = Backend.ok();
        reply.put("list", new ArrayList<Map<String, Object>>(apps.values()));
        call.json(reply);
    }

    private void appMessageRead(Call call) throws Exception {
        String id = call.param("messageId", "");
        synchronized (store) {
            List<Map<String, Object>> all = newestFirst(call);
            if (all == null) {
                return;
            }
            for (Map<String, Object> msg : all) {
                if (id.equals(msg.get("id"))) {
                    msg.put("isRead", 1);
                    call.json(Backend.ok());
                    return;
                }
            }
        }
        call.json(Backend.fail("消息不存在"));
    }
}
