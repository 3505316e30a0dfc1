/*
 * Backend stand-in for running and testing the app here (not the product's server): the calls of
 * the services (app store and the user's apps, learning beans and bills, a web page with the
 * app's JavaScript bridge), done for real on Backend.store(). It also registers the services'
 * "lexue" server (online disk, mail, teacher tree, property: ServicesLexue, ServicesDisk,
 * ServicesMail) and the activities (ServicesActivities).
 *
 * Routes (under services/lexin):
 *   GET  u/{uid}/new/web/apps            schoolId, role -> H5AppResult {success, token,
 *                                        schoolhost, districthost, list:[ClassApp]}: the user's
 *                                        apps (the school's system apps, the apps of the user's
 *                                        app codes, those the user added in the store). token is
 *                                        the user's platform token (the lexue server's
 *                                        Authorization); schoolhost and districthost are this
 *                                        server's base, the app adds /lexueserver and
 *                                        /cloudlexueserver
 *   GET  u/{uid}/uuid                    -> {success, data:{uuid}} the user's id for web apps
 *   POST appstore/{uid}/list             appName, appType, appScope, page, limit -> AppListResult
 *                                        {success, list:[ClassApp with appStatus -1 not opened
 *                                        for the school, 0 not added, 1 added]}
 *   POST appstore/{uid}/{scope}/category/list -> AppCategoryResult {success, list:[{appType, name}]}
 *   POST appstore/{uid}/{appid}/add      -> MsgResult; refused for a system app or one the school
 *   POST appstore/{uid}/{appid}/remove      has not opened
 *   POST appstore/{uid}/{appid}/details  -> AppDetailsResult {success, data:ClassApp}
 *   GET  learnbean/{uid}/config          -> {success, list:[{id, amount, gift, price}]} recharge items
 *   POST learnbean/{uid}/order           id, payBy -> {success, id (order), payId (trade number)}
 *   POST learnbean/{uid}/recharge/{id}   -> MsgResult: credits the beans of a paid order; an
 *                                        order nobody paid is refused ("订单未支付")
 *   GET  learnbean/{uid}/bills           latest (days), year, month, page, limit -> {success,
 *                                        list:[{count, dateline (s), flag 0 bought / 1 spent, name,
 *                                        title}]} newest first
 *   POST wxpay/{uid}/order               price, tradeNo, subject, body -> PayBean {code "200", msg:
 *                                        {appid, partnerid, prepayid, noncestr, timestamp,
 *                                        package}}: a prepay order, never signed (no key here)
 *   POST wxpay/{uid}/notify              tradeNo, resultCode -> MsgResult: the trade is marked
 *                                        with what the app learnt; nothing is paid by it
 *   GET  h5/page/{name}                  (not under services/lexin: /h5/page/{name}) the web
 *                                        pages of H5 apps: "shop" (buys a thing with learning
 *                                        beans through the app's mCall bridge), "hello" (calls
 *                                        mCall.message)
 *
 * Cloud schools: a school on the district's cloud platform (Configs.isCloudSchool, answered at
 * sign-in by AccountModule.configs through cloudSchool) has its users pick their apps in the
 * cloud's app store: Main's apps tab is then AppGroupListFragment (the school's system apps and
 * the user's own, "more" opening AppStoreActivity), otherwise H5AppsFragment (the school's list
 * of apps as it is). Every school here is served by this server's district (districthost, the
 * cloud apps of the catalog), so a school is a cloud school unless setCloudSchool turns it off;
 * a user of no school is in none.
 *
 * Data (store tables; tests use the static helpers):
 *   apps: the store's catalog (made on first use; addApp adds one); userApps: apps a user added;
 *   beans(uid)/setBeans: the user's learning beans; bills(uid): the user's bills (addBill);
 *   orders: recharge orders (paid stays false: no payment can be made here).
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ServicesModule implements Module {

    static final String APPS = "services.apps";
    static final String USER_APPS = "services.userApps";
    static final String UUIDS = "services.uuids";
    static final String BEANS = "services.beans";
    static final String BILLS = "services.bills";
    static final String ORDERS = "services.orders";
    static final String WX_TRADES = "services.wxTrades";
    static final String NOT_CLOUD_SCHOOLS = "services.notCloudSchools";

    /** Ids the app routes by (AppGroupListFragment / H5AppsFragment). */
    public static final String APP_SCHOOL_DISK = "00dd286646df4307977e728fb61cbe4f";
    public static final String APP_CLOUD_DISK = "40c3ff9bbf8a4099a8d91c8fe5ba3787";
    public static final String APP_SCHOOL_MAIL = "ca88c0a6ba1040bdb16fa71241b72beb";
    public static final String APP_CLOUD_MAIL = "9f24993a1401400f8302e857189b0b7d";
    public static final String APP_SCHOOL_CALENDAR = "cc8df4a31af140fdb0168ba682faa67e";
    public static final String APP_ANNOUNCEMENT = "3a388f0ed6c7456188866e4eedfe6fa8";
    public static final String APP_SCAN = "56bd366e279947a8aa2288f381a55b44";
    public static final String APP_SHOP = "h5shop";

    /** An app of the store's catalog. */
    public static class App {
        public String id;
        public String name;
        /** "android" (a screen of the app), "h5" (a web page) or null (an app of the app itself) */
        public String appTerminalType;
        /** "school" for the school's own apps, else the district's */
        public String type = "school";
        public String appType;
        public String appProperty = "school";
        public String url;
        public String description;
        public String devName = "Clover";
        public String appVersion = "1.0";
        public long appSize;
        public String contentClassify;
        /** every user has it and cannot remove it */
        public boolean sysApp;
        /** the school must have opened it (StartModule.authorizeApp) before it can be added */
        public boolean needAuth;
        /** for which roles (null: all) */
        public String roles;
        public String modifyDate = "2024-09-01";

        boolean forRole(String role) {
            return roles == null || role == null || ("," + roles + ",").contains("," + role + ",");
        }
    }

    private static final String[][] CATEGORIES = {
            {"office", "办公"}, {"study", "学习"}, {"life", "校园生活"}, {"tool", "工具"}};

    private final Store store = Backend.store();

    @Override
    public void register(Backend b) {
        String api = Backend.API;
        b.get(api + "/u/{uid}/new/web/apps", this::userApps);
        b.get(api + "/u/{uid}/uuid", this::uuid);
        b.post(api + "/appstore/{uid}/list", this::storeList);
        b.post(api + "/appstore/{uid}/{scope}/category/list", this::categories);
        b.post(api + "/appstore/{uid}/{appid}/add", this::addToMine);
        b.post(api + "/appstore/{uid}/{appid}/remove", this::removeFromMine);
        b.post(api + "/appstore/{uid}/{appid}/details", this::details);

        b.get(api + "/learnbean/{uid}/config", this::beanConfig);
        b.post(api + "/learnbean/{uid}/order", this::beanOrder);
        b.post(api + "/learnbean/{uid}/recharge/{id}", this::recharge);
        b.get(api + "/learnbean/{uid}/bills", this::bills);
        b.post(api + "/wxpay/{uid}/order", this::wxOrder);
        b.post(api + "/wxpay/{uid}/notify", this::wxNotify);

        b.get("/h5/page/{name}", this::h5Page);

        new ServicesLexue().register(b);
        new ServicesDisk().register(b);
        new ServicesMail().register(b);
        new ServicesActivities().register(b);
    }

    // ---------------------------------------------------------------- helpers

    /** The user of {uid} in the path, or null after answering "no such user". */
    static User pathUser(Call call, Store store) throws Exception {
        User u = store.user(call.pathParam("uid"));
        if (u == null) {
            call.json(Backend.fail(AccountModule.NO_USER));
        }
        return u;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new java.util.Date());
    }

    // ---------------------------------------------------------------- cloud schools

    /** Whether the school is a cloud school (see the top); false for no school. */
    public static boolean cloudSchool(String schoolId) {
        if (schoolId == null) {
            return false;
        }
        Store s = Backend.store();
        synchronized (s) {
            Map<String, Boolean> table = s.table(NOT_CLOUD_SCHOOLS);
            return !table.containsKey(schoolId);
        }
    }

    /** Makes the school a cloud school (the default) or one with its own list of apps. */
    public static void setCloudSchool(String schoolId, boolean cloud) {
        Store s = Backend.store();
        synchronized (s) {
            Map<String, Boolean> table = s.table(NOT_CLOUD_SCHOOLS);
            if (cloud) {
                table.remove(schoolId);
            } else {
                table.put(schoolId, Boolean.TRUE);
            }
        }
    }

    // ---------------------------------------------------------------- the app catalog

    /** The catalog, made with the built-in apps when empty; change it under the store lock. */
    public static Map<String, App> catalog() {
        Store s = Backend.store();
        synchronized (s) {
            Map<String, App> apps = s.table(APPS);
            if (apps.isEmpty()) {
                App disk = app(APP_SCHOOL_DISK, "学校云盘", "android", "office");
                disk.sysApp = true;
                disk.description = "学校网盘：上传、分享、接收文件";
                disk.roles = "teacher";
                App mail = app(APP_SCHOOL_MAIL, "学校邮件", "android", "office");
                mail.sysApp = true;
                mail.description = "学校内部邮件";
                mail.roles = "teacher";
                App cloudDisk = app(APP_CLOUD_DISK, "区域云盘", "android", "office");
                cloudDisk.type = "cloud";
                cloudDisk.appProperty = "cloud";
                cloudDisk.description = "区域云盘：区内共享文件";
                cloudDisk.roles = "teacher";
                App cloudMail = app(APP_CLOUD_MAIL, "区域邮件", "android", "office");
                cloudMail.type = "cloud";
                cloudMail.appProperty = "cloud";
                cloudMail.needAuth = true;
                cloudMail.description = "区内学校之间的邮件";
                cloudMail.roles = "teacher";
                App notice = app(APP_ANNOUNCEMENT, "通知公告", "android", "life");
                notice.description = "学校的通知公告";
                App scan = app(APP_SCAN, "扫一扫", "android", "tool");
                scan.description = "扫描二维码";
                App shop = app(APP_SHOP, "学豆商城", "h5", "study");
                shop.url = "/h5/page/shop";
                shop.appProperty = "web";
                shop.description = "用学豆兑换学习资料";
                for (App a : new App[]{disk, mail, cloudDisk, cloudMail, notice, scan, shop}) {
                    apps.put(a.id, a);
                }
            }
            return apps;
        }
    }

    private static App app(String id, String name, String terminal, String appType) {
        App a = new App();
        a.id = id;
        a.name = name;
        a.appTerminalType = terminal;
        a.appType = appType;
        a.contentClassify = categoryName(appType);
        a.appSize = 1024 * 1024;
        return a;
    }

    static String categoryName(String appType) {
        for (String[] c : CATEGORIES) {
            if (c[0].equals(appType)) {
                return c[1];
            }
        }
        return null;
    }

    /** Adds (or replaces) an app of the catalog. */
    public static App addApp(String id, String name, String terminal, String appType, boolean sysApp) {
        App a = app(id, name, terminal, appType);
        a.sysApp = sysApp;
        Store s = Backend.store();
        synchronized (s) {
            catalog().put(id, a);
        }
        return a;
    }

    /** The ids of the apps the user added in the store; change in place under the store lock. */
    public static List<String> userAppIds(String uid) {
        Store s = Backend.store();
        synchronized (s) {
            Map<String, List<String>> table = s.table(USER_APPS);
            List<String> ids = table.get(uid);
            if (ids == null) {
                ids = new ArrayList<String>();
                table.put(uid, ids);
            }
            return ids;
        }
    }

    /** Whether the user's school has opened the app (StartModule.authorizeApp). */
    static boolean schoolHas(User u, String appId) {
        Map<String, Set<String>> auth = Backend.store().table(StartModule.APP_AUTH);
        Set<String> apps = u.schoolId == null ? null : auth.get(u.schoolId);
        return apps != null && apps.contains(appId);
    }

    /** "-1" not opened for the school, "0" not added, "1" added (a system app: "1"). */
    static String statusOf(User u, App a) {
        if (a.sysApp) {
            return "1";
        }
        if (a.needAuth && !schoolHas(u, a.id)) {
            return "-1";
        }
        return userAppIds(u.id).contains(a.id) ? "1" : "0";
    }

    private Map<String, Object> appJson(Call call, User u, App a) {
        String url = a.url;
        if (url != null && url.startsWith("/")) {
            url = call.baseUrl() + url.substring(1) + "?uid=" + u.id;
        }
        return Backend.map("id", a.id, "name", a.name, "url", url, "type", a.type,
                "appProperty", a.appProperty, "appStatus", statusOf(u, a),
                "appTerminalType", a.appTerminalType, "appVersion", a.appVersion, "appSize", a.appSize,
                "contentClassify", a.contentClassify, "description", a.description, "devName", a.devName,
                "modifyDate", a.modifyDate, "sysApp", a.sysApp);
    }

    /** The apps of the app itself that the user's app codes (User.apps) stand for. */
    private static List<Map<String, Object>> codeApps(User u) {
        String[][] codes = {
                {"weike", "10012", "微课"},
                {"kebiao", "1009", "课程表"},
                {"chengjidan", "1022", "成绩单"},
                {"huodong", "1026", "校园活动"},
                {"xiaoyuanzixun", "1004", "校园资讯"},
                {"jiaoshipindao", "1007", "教师频道"},
                {"jiazhangpindao", "1008", "家长学校"}};
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        String apps = u.apps == null ? "" : "," + u.apps + ",";
        for (String[] c : codes) {
            if (!apps.contains("," + c[0] + ",")) {
                continue;
            }
            if ("1007".equals(c[1]) && !u.isTeacher()) {
                continue;
            }
            if ("1008".equals(c[1]) && u.isStudent()) {
                continue;
            }
            list.add(Backend.map("id", c[1], "name", c[2], "sysApp", true));
        }
        return list;
    }

    // ---------------------------------------------------------------- the user's apps

    private void userApps(Call call) throws Exception {
        synchronized (store) {
            User u = pathUser(call, store);
            if (u == null) {
                return;
            }
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(codeApps(u));
            for (App a : catalog().values()) {
                if (!a.forRole(u.role)) {
                    continue;
                }
                if (a.sysApp || userAppIds(u.id).contains(a.id) && !"-1".equals(statusOf(u, a))) {
                    list.add(appJson(call, u, a));
                }
            }
            String base = call.baseUrl().substring(0, call.baseUrl().length() - 1);
            call.json(Backend.map("success", true, "token", StartModule.token(u.id),
                    "schoolhost", base, "districthost", base, "list", list));
        }
    }

    private void uuid(Call call) throws Exception {
        synchronized (store) {
            User u = pathUser(call, store);
            if (u == null) {
                return;
            }
            Map<String, String> uuids = store.table(UUIDS);
            String uuid = uuids.get(u.id);
            if (uuid == null) {
                uuid = UUID.randomUUID().toString().replace("-", "");
                uuids.put(u.id, uuid);
            }
            call.json(Backend.map("success", true, "data", Backend.map("uuid", uuid)));
        }
    }

    // ---------------------------------------------------------------- the store

    private void storeList(Call call) throws Exception {
        String name = call.param("appName");
        String type = call.param("appType");
        String scope = call.param("appScope");
        int page = Math.max(1, call.intParam("page", 1));
        int limit = Math.max(1, call.intParam("limit", 15));
        synchronized (store) {
            User u = pathUser(call, store);
            if (u == null) {
                return;
            }
            List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
            for (App a : catalog().values()) {
                if (!a.forRole(scope == null ? u.role : scope)) {
                    continue;
                }
                if (type != null && !type.equals(a.appType)) {
                    continue;
                }
                if (name != null && !a.name.contains(name)) {
                    continue;
                }
                all.add(appJson(call, u, a));
            }
            int from = Math.min(all.size(), (page - 1) * limit);
            int to = Math.min(all.size(), from + limit);
            call.json(Backend.map("success", true, "list", all.subList(from, to)));
        }
    }

    private void categories(Call call) throws Exception {
        String scope = call.pathParam("scope");
        synchronized (store) {
            User u = pathUser(call, store);
            if (u == null) {
                return;
            }
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (String[] c : CATEGORIES) {
                boolean used = false;
                for (App a : catalog().values()) {
                    if (c[0].equals(a.appType) && a.forRole("null".equals(scope) ? u.role : scope)) {
                        used = true;
                    }
                }
                if (used) {
                    list.add(Backend.map("appType", c[0], "name", c[1]));
                }
            }
            call.json(Backend.map("success", true, "list", list));
        }
    }

    private void addToMine(Call call) throws Exception {
        synchronized (store) {
            User u = pathUser(call, store);
            if (u == null) {
                return;
            }
            App a = catalog().get(call.pathParam("appid"));
            if (a == null) {
                call.json(Backend.fail("应用不存在"));
                return;
            }
            if (a.sysApp) {
                call.json(Backend.fail("系统应用无需添加"));
                return;
            }
            if ("-1".equals(statusOf(u, a))) {
                call.json(Backend.fail("学校未开通该应用"));
                return;
            }
            List<String> mine = userAppIds(u.id);
            if (!mine.contains(a.id)) {
                mine.add(a.id);
            }
        }
        call.json(Backend.ok());
    }

    private void removeFromMine(Call call) throws Exception {
        synchronized (store) {
            User u = pathUser(call, store);
            if (u == null) {
                return;
            }
            App a = catalog().get(call.pathParam("appid"));
            if (a == null) {
                call.json(Backend.fail("应用不存在"));
                return;
            }
            if (a.sysApp) {
                call.json(Backend.fail("系统应用不能移除"));
                return;
            }
            userAppIds(u.id).remove(a.id);
        }
        call.json(Backend.ok());
    }

    private void details(Call call) throws Exception {
        synchronized (store) {
            User u = pathUser(call, store);
            if (u == null) {
                return;
            }
            App a = catalog().get(call.pathParam("appid"));
            if (a == null) {
                call.json(Backend.fail("应用不存在"));
                return;
            }
            call.json(Backend.map("success", true, "data", appJson(call, u, a)));
        }
    }

    // ---------------------------------------------------------------- learning beans

    /** The recharge items: beans bought, beans given, price in yuan. */
    private static final Object[][] RECHARGE = {{"r10", 100, 0, 10f}, {"r50", 500, 50, 50f}, {"r100", 1000, 150, 100f}};

    /** The user's learning beans. */
    public static float beans(String uid) {
        Store s = Backend.store();
        synchronized (s) {
            Float f = s.<Float>table(BEANS).get(uid);
            return f == null ? 0f : f;
        }
    }

    public static void setBeans(String uid, float beans) {
        Store s = Backend.store();
        synchronized (s) {
            s.<Float>table(BEANS).put(uid, beans);
        }
    }

    /** The user's bills, oldest first; change in place under the store lock. */
    public static List<Map<String, Object>> bills(String uid) {
        Store s = Backend.store();
        synchronized (s) {
            Map<String, List<Map<String, Object>>> table = s.table(BILLS);
            List<Map<String, Object>> list = table.get(uid);
            if (list == null) {
                list = new ArrayList<Map<String, Object>>();
                table.put(uid, list);
            }
            return list;
        }
    }

    /**
     * Adds a bill: beans bought (flag 0, added to the balance) or spent (flag 1, taken off it),
     * at time (ms).
     */
    public static Map<String, Object> addBill(String uid, String title, float count, boolean spent, long time) {
        Store s = Backend.store();
        synchronized (s) {
            User u = s.user(uid);
            Map<String, Object> bill = Backend.map("id", s.nextId(), "count", trim(count),
                    "dateline", time / 1000, "flag", spent ? 1 : 0, "name", u == null ? "" : u.name,
                    "title", title);
            bills(uid).add(bill);
            setBeans(uid, beans(uid) + (spent ? -count : count));
            return bill;
        }
    }

    private static String trim(float f) {
        return f == (long) f ? String.valueOf((long) f) : String.valueOf(f);
    }

    private void beanConfig(Call call) throws Exception {
        synchronized (store) {
            if (pathUser(call, store) == null) {
                return;
            }
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Object[] r : RECHARGE) {
            list.add(Backend.map("id", r[0], "amount", r[1], "gift", r[2], "price", r[3]));
        }
        call.json(Backend.map("success", true, "list", list));
    }

    private void beanOrder(Call call) throws Exception {
        String itemId = call.param("id");
        String payBy = call.param("payBy", "alipay");
        synchronized (store) {
            User u = pathUser(call, store);
            if (u == null) {
                return;
            }
            Object[] item = null;
            for (Object[] r : RECHARGE) {
                if (r[0].equals(itemId)) {
                    item = r;
                }
            }
            if (item == null) {
                call.json(Backend.fail("充值项不存在"));
                return;
            }
            String id = store.nextId();
            Map<String, Object> order = Backend.map("id", id, "uid", u.id, "item", itemId,
                    "beans", ((Integer) item[1]) + ((Integer) item[2]), "price", item[3], "payBy", payBy,
                    "payId", "T" + System.currentTimeMillis() + store.randomDigits(4), "paid", false,
                    "credited", false);
            store.<Map<String, Object>>table(ORDERS).put(id, order);
            call.json(Backend.map("success", true, "id", id, "payId", order.get("payId")));
        }
    }

    /** A recharge order (null when none). */
    public static Map<String, Object> order(String id) {
        Store s = Backend.store();
        synchronized (s) {
            return s.<Map<String, Object>>table(ORDERS).get(id);
        }
    }

    /** The recharge orders of the user, in the order made. */
    public static List<Map<String, Object>> orders(String uid) {
        Store s = Backend.store();
        synchronized (s) {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> o : s.<Map<String, Object>>table(ORDERS).values()) {
                if (uid.equals(o.get("uid"))) {
                    list.add(o);
                }
            }
            return list;
        }
    }

    private void recharge(Call call) throws Exception {
        synchronized (store) {
            User u = pathUser(call, store);
            if (u == null) {
                return;
            }
            Map<String, Object> order = store.<Map<String, Object>>table(ORDERS).get(call.pathParam("id"));
            if (order == null || !u.id.equals(order.get("uid"))) {
                call.json(Backend.fail("订单不存在"));
                return;
            }
            // No payment service answers here, so an order is never paid and nothing is credited.
            if (!Boolean.TRUE.equals(order.get("paid"))) {
                call.json(Backend.fail("订单未支付"));
                return;
            }
            if (!Boolean.TRUE.equals(order.get("credited"))) {
                order.put("credited", true);
                addBill(u.id, "学豆充值", ((Number) order.get("beans")).floatValue(), false,
                        System.currentTimeMillis());
            }
        }
        call.json(Backend.ok());
    }

    private void bills(Call call) throws Exception {
        int latest = call.intParam("latest", 0);
        int year = call.intParam("year", -1);
        int month = call.intParam("month", -1);
        int page = Math.max(1, call.intParam("page", 1));
        int limit = Math.max(1, call.intParam("limit", 12));
        synchronized (store) {
            User u = pathUser(call, store);
            if (u == null) {
                return;
            }
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            long since = latest > 0 ? System.currentTimeMillis() / 1000 - latest * 24L * 3600 : Long.MIN_VALUE;
            Calendar cal = Calendar.getInstance();
            for (Map<String, Object> bill : bills(u.id)) {
                long dateline = ((Number) bill.get("dateline")).longValue();
                if (dateline < since) {
                    continue;
                }
                if (year > 0 && month > 0) {
                    cal.setTimeInMillis(dateline * 1000);
                    if (cal.get(Calendar.YEAR) != year || cal.get(Calendar.MONTH) + 1 != month) {
                        continue;
                    }
                }
                list.add(bill);
            }
            Collections.sort(list, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> a, Map<String, Object> b) {
                    return Long.compare(((Number) b.get("dateline")).longValue(), ((Number) a.get("dateline")).longValue());
                }
            });
            int from = Math.min(list.size(), (page - 1) * limit);
            int to = Math.min(list.size(), from + limit);
            call.json(Backend.map("success", true, "list", new ArrayList<Map<String, Object>>(list.subList(from, to))));
        }
    }

    // ---------------------------------------------------------------- WeChat Pay

    private void wxOrder(Call call) throws Exception {
        String tradeNo = call.param("tradeNo");
        String price = call.param("price");
        synchronized (store) {
            User u = pathUser(call, store);
            if (u == null) {
                return;
            }
            if (tradeNo == null || tradeNo.isEmpty()) {
                call.json(Backend.map("code", "400", "message", "缺少交易号"));
                return;
            }
            try {
                if (Float.parseFloat(price) <= 0) {
                    throw new NumberFormatException();
                }
            } catch (Exception e) {
                call.json(Backend.map("code", "400", "message", "金额不正确"));
                return;
            }
            String prepayId = "wx" + System.currentTimeMillis() + store.randomDigits(6);
            Map<String, Object> trade = Backend.map("tradeNo", tradeNo, "uid", u.id, "price", price,
                    "subject", call.param("subject"), "prepayId", prepayId, "result", null);
            store.<Map<String, Object>>table(WX_TRADES).put(tradeNo, trade);
            // No merchant key is kept here, so the order carries no signature.
            Map<String, Object> msg = Backend.map("appid", "wx-stand-in", "partnerid", "stand-in",
                    "prepayid", prepayId, "noncestr", store.randomDigits(16),
                    "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "package", "Sign=WXPay");
            call.json(Backend.map("code", "200", "msg", msg));
        }
    }

    /** A WeChat trade (null when none): tradeNo, price, prepayId, result (what the app told). */
    public static Map<String, Object> wxTrade(String tradeNo) {
        Store s = Backend.store();
        synchronized (s) {
            return s.<Map<String, Object>>table(WX_TRADES).get(tradeNo);
        }
    }

    private void wxNotify(Call call) throws Exception {
        synchronized (store) {
            User u = pathUser(call, store);
            if (u == null) {
                return;
            }
            Map<String, Object> trade = store.<Map<String, Object>>table(WX_TRADES).get(call.param("tradeNo", ""));
            if (trade == null || !u.id.equals(trade.get("uid"))) {
                call.json(Backend.fail("交易不存在"));
                return;
            }
            trade.put("result", call.param("resultCode"));
        }
        call.json(Backend.ok());
    }

    // ---------------------------------------------------------------- web pages

    private void h5Page(Call call) throws Exception {
        String name = call.pathParam("name");
        String body;
        if ("shop".equals(name)) {
            body = "<h3>学豆商城</h3><p id='item'>《小学数学练习册》 10 元</p>"
                    + "<button id='alipay' onclick=\"buy('ai')\">支付宝支付</button>"
                    + "<button id='wxpay' onclick=\"buy('wx')\">微信支付</button>"
                    + "<script>"
                    + "function buy(by){ if(!window.mCall){ return; } var no='T'+new Date().getTime();"
                    + " if(by=='wx'){ mCall.wxPay('10',no,'小学数学练习册','学豆商城'); }"
                    + " else { mCall.aiPay('10',no,'小学数学练习册','学豆商城'); } }"
                    + "function payCallBack(r){ var o=JSON.parse(r);"
                    + " mCall.message(o.payState ? '支付成功' : '支付未完成'); }"
                    + "</script>";
        } else if ("hello".equals(name)) {
            body = "<h3>Hello</h3><script>if(window.mCall){ mCall.message('来自网页的问候'); }</script>";
        } else {
            call.notFound();
            return;
        }
        String html = "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + name + "</title></head><body>"
                + body + "</body></html>";
        call.send(200, "text/html; charset=UTF-8", html.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
}
