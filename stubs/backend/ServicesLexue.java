/*
 * Backend stand-in for running and testing the app here (not the product's server): the school's
 * "lexue" server as the services reach it, at <base>/lexueserver (the school) and
 * <base>/cloudlexueserver (the district): who the signed-in user is (by the platform token the
 * app sends as Authorization, see ServicesModule u/{uid}/new/web/apps), the school's teachers as
 * a tree (mail receivers, sharing), and the property (asset) look-up. The online disk and the
 * mail of the same server are ServicesDisk and ServicesMail.
 *
 * Routes (each under /lexueserver and /cloudlexueserver):
 *   POST authentication/who.do              -> PlatUserInfo {schoolId, schoolName, userId, name}
 *   POST lexue/common/getGroupAndTeacherTree.do -> {treeList:[{id, text, leaf false, children:
 *                                           [{id = user id, userId, text, name, leaf true,
 *                                           type "0"}]}], teacherList:[{teacherId, userId}],
 *                                           friend:[]}: the teachers of the user's school (the
 *                                           user too)
 *   (and POST /cloudrs/lexue/common/getGroupAndTeacherTreeToCloud.do, not under the two: the
 *                                           same tree, which the DAXING build asks)
 *   POST department/list.do, department/school.do -> {success} (the district's lists: none here)
 *   POST zc/queryAssetInfo.do               lsh (a code), page -> a room ("fj": {name "fj",
 *                                           roomInfo, value:[equipment of that page]}) or an asset
 *                                           ("zc": {name "zc", value: equipment}); {} when none
 * A call without a known token is answered 401 {success:false}.
 *
 * Property data: addRoom(code, name, building) and addEquipment(roomCode, lsh, name, ...) for
 * tests and the demo.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ServicesLexue implements Module {

    static final String[] CONTEXTS = {"/lexueserver", "/cloudlexueserver"};
    static final String ROOMS = "services.rooms";
    static final String EQUIPMENT = "services.equipment";
    /** equipment a page of a room lists */
    static final int ROOM_PAGE = 10;

    private final Store store = Backend.store();

    @Override
    public void register(Backend b) {
        for (String ctx : CONTEXTS) {
            b.any(ctx + "/authentication/who.do", this::who);
            b.any(ctx + "/lexue/common/getGroupAndTeacherTree.do", this::teacherTree);
            b.any(ctx + "/department/list.do", this::emptyOk);
            b.any(ctx + "/department/school.do", this::emptyOk);
            b.any(ctx + "/zc/queryAssetInfo.do", this::asset);
        }
        // the DAXING build asks the district's tree of the school (MailApiImpl)
        b.any("/cloudrs/lexue/common/getGroupAndTeacherTreeToCloud.do", this::teacherTree);
    }

    /** The user whose platform token the call carries, or null after answering 401. */
    static User user(Call call) throws Exception {
        String auth = call.header("Authorization");
        Store s = Backend.store();
        User found = null;
        if (auth != null && auth.length() > 0) {
            synchronized (s) {
                Map<String, String> tokens = s.table(StartModule.TOKENS);
                for (Map.Entry<String, String> e : tokens.entrySet()) {
                    String token = e.getValue();
                    if (auth.equals(token) || auth.endsWith(" " + token) || auth.endsWith("=" + token)) {
                        found = s.user(e.getKey());
                        break;
                    }
                }
            }
        }
        if (found == null) {
            call.json(401, Backend.fail("未登录"));
        }
        return found;
    }

    /** Whether the call is to the district's server (/cloudlexueserver). */
    static boolean cloud(Call call) {
        return call.path().startsWith("/cloudlexueserver");
    }

    private void who(Call call) throws Exception {
        User u = user(call);
        if (u == null) {
            return;
        }
        synchronized (store) {
            School school = store.school(u.schoolId);
            call.json(Backend.map("success", true, "schoolId", u.schoolId,
                    "schoolName", school == null ? null : school.name, "userId", u.id, "name", u.name));
        }
    }

    /** The teachers of the school, each {id (user id), userId, text, name, leaf, type "0"}. */
    static List<Map<String, Object>> teacherNodes(String schoolId) {
        Store s = Backend.store();
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        synchronized (s) {
            for (User t : s.users()) {
                if (t.isTeacher() && schoolId != null && schoolId.equals(t.schoolId)) {
                    list.add(Backend.map("id", t.id, "userId", t.id, "text", t.name, "name", t.name,
                            "username", t.username, "leaf", true, "type", "0", "schoolId", schoolId));
                }
            }
        }
        return list;
    }

    private void teacherTree(Call call) throws Exception {
        User u = user(call);
        if (u == null) {
            return;
        }
        synchronized (store) {
            List<Map<String, Object>> teachers = teacherNodes(u.schoolId);
            List<Map<String, Object>> teacherList = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> t : teachers) {
                teacherList.add(Backend.map("teacherId", t.get("id"), "userId", t.get("userId")));
            }
            School school = store.school(u.schoolId);
            Map<String, Object> group = Backend.map("id", "g" + u.schoolId, "text",
                    (school == null ? "" : school.name) + "教师", "leaf", false, "type", "1",
                    "children", teachers);
            List<Map<String, Object>> tree = new ArrayList<Map<String, Object>>();
            tree.add(group);
            call.json(Backend.map("treeList", tree, "teacherList", teacherList,
                    "friend", new ArrayList<Object>()));
        }
    }

    private void emptyOk(Call call) throws Exception {
        if (user(call) == null) {
            return;
        }
        call.json(Backend.ok());
    }

    // ---------------------------------------------------------------- property

    /** Adds a room (its code is what its QR code holds). */
    public static Map<String, Object> addRoom(String code, String name, String building) {
        Store s = Backend.store();
        synchronized (s) {
            Map<String, Object> room = Backend.map("fjbh", code, "roomName", name, "roomFatherName", building);
            s.<Map<String, Object>>table(ROOMS).put(code, room);
            return room;
        }
    }

    /** Adds a piece of equipment to a room: its serial code (lsh), name and the rest as pairs. */
    public static Map<String, Object> addEquipment(String roomCode, String lsh, String name, Object... more) {
        Store s = Backend.store();
        synchronized (s) {
            Map<String, Object> room = s.<Map<String, Object>>table(ROOMS).get(roomCode);
            Map<String, Object> e = Backend.map("lsh", lsh, "sbmc", name, "roomId", roomCode,
                    "roomName", room == null ? null : room.get("roomName"));
            e.putAll(Backend.map(more));
            s.<Map<String, Object>>table(EQUIPMENT).put(lsh, e);
            return e;
        }
    }

    private void asset(Call call) throws Exception {
        if (user(call) == null) {
            return;
        }
        String code = call.param("lsh", "");
        int page = Math.max(1, call.intParam("page", 1));
        synchronized (store) {
            Map<String, Object> room = store.<Map<String, Object>>table(ROOMS).get(code);
            if (room != null) {
                List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> e : store.<Map<String, Object>>table(EQUIPMENT).values()) {
                    if (code.equals(e.get("roomId"))) {
                        all.add(e);
                    }
                }
                int from = Math.min(all.size(), (page - 1) * ROOM_PAGE);
                int to = Math.min(all.size(), from + ROOM_PAGE);
                call.json(Backend.map("name", "fj", "roomInfo", room,
                        "value", new ArrayList<Map<String, Object>>(all.subList(from, to))));
                return;
            }
            Map<String, Object> equipment = store.<Map<String, Object>>table(EQUIPMENT).get(code);
            if (equipment != null) {
                call.json(Backend.map("name", "zc", "value", equipment));
                return;
            }
        }
        // Neither a room nor an asset: an empty answer, which the app shows as no data.
        call.json(new LinkedHashMap<String, Object>());
    }
}
