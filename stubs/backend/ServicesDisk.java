/*
 * Backend stand-in for running and testing the app here (not the product's server): the online
 * disk of the services' lexue server (see ServicesLexue), one disk a user at the school
 * (/lexueserver) and one at the district (/cloudlexueserver), done for real on Backend.store():
 * folders and files (their bytes in the store's files, "disk/<id>"), the recycle bin, sharing
 * with other users and what they received.
 *
 * Routes (each under /lexueserver and /cloudlexueserver; the user is the one of the token):
 *   resource/personal/folder/content.do   folderId ("document" the root), page, limit ->
 *                                         {totalPages, folders:[{id, folderName, scrq}],
 *                                         files:[{id, fileName, fileType, fileSize, scrq}]}
 *   resource/personal/search.do           searchParam, page, limit -> files whose name has it
 *   resource/type/{type}/file/list.do     page, limit -> files of a kind (image, document,
 *                                         video, music, other)
 *   resource/personal/client/uploadFolder.do  parentId, folderName -> {status "1", msg}; "0" with
 *                                         the reason (empty name, a folder of that name there)
 *   resource/personal/client/renameFolder.do  folderId, folderName;  renameFile.do  fileId, fileName
 *   resource/personal/client/doUploadFile.do  multipart "attach", folderId -> {status "1"}; refused
 *                                         when the disk is full
 *   resource/personal/client/fileOperate.do   objectType file|folder, srcId, targetId -> moves it
 *                                         (a folder not into itself or below it)
 *   resource/personal/client/getSpace.do  -> {useSpace, maxSpace} (bytes; files in the bin count)
 *   resource/personal/file/delete.do      fileIds, direct (1: for good) -> to the recycle bin
 *   resource/personal/folder/delete.do    folderIds -> to the recycle bin, with what they hold
 *   resource/recycler/file/list.do        page, limit -> what is in the bin (folders, files)
 *   resource/recycler/file/recover.do     fileIds (files or folders) -> back where they were (the
 *                                         root when that folder is gone)
 *   resource/recycler/file/remove.do      fileIds -> gone for good;  clear.do -> the bin emptied
 *   resource/share.do                     fileIds, folderIds, uids (JSON array of user ids),
 *                                         remark -> shared with those users
 *   resource/share/list.do                page, limit -> what the user shared
 *   resource/share/cancel.do              fileIds, folderIds -> the user's shares of them ended
 *   resource/rcvd/list.do                 page, limit -> what others shared with the user
 *                                         (username the sharer), newest first
 *   resource/rcvd/delete.do               fileIds, folderIds -> off the user's received list
 *   resource/shift.do                     fileIds, folderIds, folderId -> received items copied
 *                                         into the user's folder
 *   desktop/resource/getDesktopShareDetail.do  fileId | folderId -> {receivePersonList:[{name,
 *                                         downLoadState}], remark}
 *   resource/outer/share.do               fileId -> {status "1", url} a link to the file
 *   resource/personal/trans/info.do       fileId -> {status "1", url} where it can be seen
 *   resource/file/download.do?fileId=     the file's bytes (no token: the download manager sends
 *                                         none); marks it downloaded for a receiver with a token
 * and the thumbnails /zy/pan/view/thumb.do?fileId= and /cloudzy/pan/view/thumb.do?fileId=.
 * Replies: status "1" done, "0" refused with msg (Chinese, as the app's own messages are).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ServicesDisk implements Module {

    static final String NODES = "services.diskNodes";
    static final String SHARES = "services.diskShares";
    public static final String ROOT = "document";
    /** Room of a disk: 1 GB. */
    public static final long MAX_SPACE = 1024L * 1024 * 1024;

    /** A folder or a file of a user's disk. */
    public static class Node {
        public String id;
        public String uid;
        /** "school" or "cloud" */
        public String disk;
        public boolean folder;
        public String name;
        public String parentId = ROOT;
        public long size;
        public String created;
        public long time;
        /** in the recycle bin (with what it holds) */
        public boolean deleted;
        /** put in the bin by itself (not with its folder) */
        public boolean deletedTop;

        public String suffix() {
            int dot = name.lastIndexOf('.');
            return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
        }
    }

    /** A share of a file or folder with one user. */
    public static class Share {
        public String id;
        public String ownerUid;
        public String nodeId;
        public String toUid;
        public String remark;
        public long time;
        /** off the receiver's list */
        public boolean removed;
        public boolean downloaded;
    }

    private final Store store = Backend.store();

    @Override
    public void register(Backend b) {
        for (String ctx : ServicesLexue.CONTEXTS) {
            String r = ctx + "/resource";
            b.any(r + "/personal/folder/content.do", this::content);
            b.any(r + "/personal/search.do", this::search);
            b.any(r + "/type/{type}/file/list.do", this::byType);
            b.any(r + "/personal/client/uploadFolder.do", this::newFolder);
            b.any(r + "/personal/client/renameFolder.do", this::renameFolder);
            b.any(r + "/personal/client/renameFile.do", this::renameFile);
            b.any(r + "/personal/client/doUploadFile.do", this::upload);
            b.any(r + "/personal/client/fileOperate.do", this::move);
            b.any(r + "/personal/client/getSpace.do", this::space);
            b.any(r + "/personal/file/delete.do", this::deleteFiles);
            b.any(r + "/personal/folder/delete.do", this::deleteFolders);
            b.any(r + "/recycler/file/list.do", this::recycler);
            b.any(r + "/recycler/file/recover.do", this::recover);
            b.any(r + "/recycler/file/remove.do", this::remove);
            b.any(r + "/recycler/file/clear.do", this::clear);
            b.any(r + "/share.do", this::share);
            b.any(r + "/share/list.do", this::shareList);
            b.any(r + "/share/cancel.do", this::shareCancel);
            b.any(r + "/rcvd/list.do", this::received);
            b.any(r + "/rcvd/delete.do", this::receivedDelete);
            b.any(r + "/shift.do", this::saveReceived);
            b.any(r + "/outer/share.do", this::link);
            b.any(r + "/personal/trans/info.do", this::link);
            b.any(r + "/file/download.do", this::download);
            b.any(ctx + "/desktop/resource/getDesktopShareDetail.do", this::shareDetail);
        }
        b.get("/zy/pan/view/thumb.do", this::download);
        b.get("/cloudzy/pan/view/thumb.do", this::download);
    }

    // ---------------------------------------------------------------- data

    static Map<String, Node> nodes() {
        return Backend.store().table(NODES);
    }

    static Map<String, Share> shares() {
        return Backend.store().table(SHARES);
    }

    /** Adds a file to a user's disk (school or cloud) in a folder (ROOT for the root). */
    public static Node addFile(String uid, boolean cloud, String parentId, String name, byte[] data) {
        Store s = Backend.store();
        synchronized (s) {
            Node n = newNode(uid, cloud ? "cloud" : "school", false, name, parentId);
            n.size = data.length;
            s.putFile("disk/" + n.id, data, "application/octet-stream");
            return n;
        }
    }

    /** Adds a folder. */
    public static Node addFolder(String uid, boolean cloud, String parentId, String name) {
        Store s = Backend.store();
        synchronized (s) {
            return newNode(uid, cloud ? "cloud" : "school", true, name, parentId);
        }
    }

    /** The folders and files of a user's disk, the bin's too. */
    public static List<Node> nodesOf(String uid, boolean cloud) {
        Store s = Backend.store();
        synchronized (s) {
            List<Node> list = new ArrayList<Node>();
            for (Node n : nodes().values()) {
                if (n.uid.equals(uid) && n.disk.equals(cloud ? "cloud" : "school")) {
                    list.add(n);
                }
            }
            return list;
        }
    }

    /** The node of that id (null when none). */
    public static Node node(String id) {
        Store s = Backend.store();
        synchronized (s) {
            return id == null ? null : nodes().get(id);
        }
    }

    /** The shares of a node. */
    public static List<Share> sharesOf(String nodeId) {
        Store s = Backend.store();
        synchronized (s) {
            List<Share> list = new ArrayList<Share>();
            for (Share sh : shares().values()) {
                if (sh.nodeId.equals(nodeId)) {
                    list.add(sh);
                }
            }
            return list;
        }
    }

    private static Node newNode(String uid, String disk, boolean folder, String name, String parentId) {
        Store s = Backend.store();
        Node n = new Node();
        n.id = s.nextId();
        n.uid = uid;
        n.disk = disk;
        n.folder = folder;
        n.name = name;
        n.parentId = parentId == null || parentId.isEmpty() ? ROOT : parentId;
        n.created = ServicesModule.now();
        n.time = System.currentTimeMillis();
        nodes().put(n.id, n);
        return n;
    }

    private static String diskOf(Call call) {
        return ServicesLexue.cloud(call) ? "cloud" : "school";
    }

    /** The user's node of that id on this disk, or null. */
    private Node own(User u, Call call, String id) {
        Node n = id == null ? null : nodes().get(id.trim());
        return n != null && n.uid.equals(u.id) && n.disk.equals(diskOf(call)) ? n : null;
    }

    private List<Node> children(Node folder) {
        List<Node> list = new ArrayList<Node>();
        for (Node n : nodes().values()) {
            if (n.parentId.equals(folder.id) && n.uid.equals(folder.uid) && n.disk.equals(folder.disk)) {
                list.add(n);
            }
        }
        return list;
    }

    /** The node and all below it. */
    private List<Node> subtree(Node n) {
        List<Node> list = new ArrayList<Node>();
        list.add(n);
        if (n.folder) {
            for (Node c : children(n)) {
                list.addAll(subtree(c));
            }
        }
        return list;
    }

    private static List<String> ids(String csv) {
        List<String> list = new ArrayList<String>();
        if (csv != null) {
            for (String id : csv.split(",")) {
                if (!id.trim().isEmpty()) {
                    list.add(id.trim());
                }
            }
        }
        return list;
    }

    private static Map<String, Object> done(String msg) {
        return Backend.map("status", "1", "msg", msg, "success", true);
    }

    private static Map<String, Object> refused(String msg) {
        return Backend.map("status", "0", "msg", msg, "success", false);
    }

    private Map<String, Object> json(Node n, String sharer, String remark) {
        if (n.folder) {
            return Backend.map("id", n.id, "folderName", n.name, "scrq", n.created, "username", sharer,
                    "remark", remark);
        }
        return Backend.map("id", n.id, "fileName", n.name, "fileType", n.suffix(), "fileSize", n.size,
                "scrq", n.created, "username", sharer, "remark", remark);
    }

    /** A page of folders and files: {totalPages, folders, files} (folders first in the paging). */
    private Map<String, Object> page(List<Node> list, int page, int limit, Map<String, String[]> extra) {
        int from = Math.min(list.size(), (page - 1) * limit);
        int to = Math.min(list.size(), from + limit);
        List<Map<String, Object>> folders = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> files = new ArrayList<Map<String, Object>>();
        for (Node n : list.subList(from, to)) {
            String[] e = extra == null ? null : extra.get(n.id);
            Map<String, Object> j = json(n, e == null ? null : e[0], e == null ? null : e[1]);
            (n.folder ? folders : files).add(j);
        }
        int totalPages = (list.size() + limit - 1) / limit;
        return Backend.map("totalPages", totalPages, "folders", folders, "files", files);
    }

    private static void sortFoldersFirst(List<Node> list) {
        Collections.sort(list, new Comparator<Node>() {
            @Override
            public int compare(Node a, Node b) {
                if (a.folder != b.folder) {
                    return a.folder ? -1 : 1;
                }
                return Long.compare(b.time, a.time);
            }
        });
    }

    // ---------------------------------------------------------------- my files

    private void content(Call call) throws Exception {
        User u = ServicesLexue.user(call);
        if (u == null) {
            return;
        }
        String folderId = call.param("folderId", ROOT);
        int page = Math.max(1, call.intParam("page", 1));
        int limit = Math.max(1, call.intParam("limit", 15));
        synchronized (store) {
            if (!ROOT.equals(folderId)) {
                Node folder = own(u, call, folderId);
                if (folder == null || !folder.folder || folder.deleted) {
                    call.json(refused("文件夹不存在"));
                    return;
                }
            }
            List<Node> list = new ArrayList<Node>();
            for (Node n : nodes().values()) {
                if (n.uid.equals(u.id) && n.disk.equals(diskOf(call)) && n.parentId.equals(folderId) && !n.deleted) {
                    list.add(n);
                }
            }
            sortFoldersFirst(list);
            call.json(page(list, page, limit, null));
        }
    }

    private void search(Call call) throws Exception {
        User u = ServicesLexue.user(call);
        if (u == null) {
            return;
        }
        String key = call.param("searchParam", "");
        synchronized (store) {
            List<Node> list = new ArrayList<Node>();
            for (Node n : nodes().values()) {
                if (n.uid.equals(u.id) && n.disk.equals(diskOf(call)) && !n.deleted && !key.isEmpty()
                        && n.name.contains(key)) {
                    list.add(n);
                }
            }
            sortFoldersFirst(list);
            call.json(page(list, Math.max(1, call.intParam("page", 1)), Math.max(1, call.intParam("limit", 15)), null));
        }
    }

    /** The kind of a file by its suffix: image, document, video, music or other. */
    static String kind(String suffix) {
        String s = "," + suffix + ",";
        if (",jpg,jpeg,png,gif,bmp,".contains(s)) {
            return "image";
        } else if (",doc,docx,ppt,pptx,xls,xlsx,pdf,txt,wps,".contains(s)) {
            return "document";
        } else if (",mp4,3gp,avi,rm,rmvb,flv,mov,wmv,mkv,".contains(s)) {
            return "video";
        } else if (",mp3,wav,wma,amr,aac,m4a,".contains(s)) {
            return "music";
        }
        return "other";
    }

    private void byType(Call call) throws Exception {
        User u = ServicesLexue.user(call);
        if (u == null) {
            return;
        }
        String type = call.pathParam("type");
        synchronized (store) {
            List<Node> list = new ArrayList<Node>();
            for (Node n : nodes().values()) {
                if (n.uid.equals(u.id) && n.disk.equals(diskOf(call)) && !n.deleted && !n.folder
                        && kind(n.suffix()).equals(type)) {
                    list.add(n);
                }
            }
            sortFoldersFirst(list);
            call.json(page(list, Math.max(1, call.intParam("page", 1)), Math.max(1, call.intParam("limit", 15)), null));
        }
    }

    private boolean nameTaken(User u, Call call, String parentId, String name, boolean folder, String except) {
        for (Node n : nodes().values()) {
            if (n.uid.equals(u.id) && n.disk.equals(diskOf(call)) && n.parentId.equals(parentId) && !n.deleted
                    && n.folder == folder && n.name.equals(name) && !n.id.equals(except)) {
                return true;
            }
        }
        return false;
    }

    private void newFolder(Call call) throws Exception {
        User u = ServicesLexue.user(call);
        if (u == null) {
            return;
        }
        String parentId = call.param("parentId", ROOT);
        String name = call.param("folderName", "").trim();
        synchronized (store) {
            if (name.isEmpty()) {
                call.json(refused("文件夹名称不能为空"));
                return;
            }
            if (!ROOT.equals(parentId)) {
                Node parent = own(u, call, parentId);
                if (parent == null || !parent.folder || parent.deleted) {
                    call.json(refused("文件夹不存在"));
                    return;
                }
            }
            if (nameTaken(u, call, parentId, name, true, null)) {
                call.json(refused("已有同名文件夹"));
                return;
            }
            newNode(u.id, diskOf(call), true, name, parentId);
        }
        call.json(done("新建文件夹成功"));
    }

    private void rename(Call call, String idParam, String nameParam, boolean folder) throws Exception {
        User u = ServicesLexue.user(call);
        if (u == null) {
            return;
        }
        String name = call.param(nameParam, "").trim();
        synchronized (store) {
            Node n = own(u, call, call.param(idParam));
            if (n == null || n.folder != folder || n.deleted) {
                call.json(refused(folder ? "文件夹不存在" : "文件不存在"));
                return;
            }
            if (name.isEmpty()) {
                call.json(refused("名称不能为空"));
                return;
            }
            if (nameTaken(u, call, n.parentId, name, folder, n.id)) {
                call.json(refused("已有同名" + (folder ? "文件夹" : "文件")));
                return;
            }
            n.name = name;
        }
        call.json(done("重命名成功"));
    }

    private void renameFolder(Call call) throws Exception {
        rename(call, "folderId", "folderName", true);
    }

    private void renameFile(Call call) throws Exception {
        rename(call, "fileId", "fileName", false);
    }

    private long used(String uid, String disk) {
        long sum = 0;
        for (Node n : nodes().values()) {
            if (n.uid.equals(uid) && n.disk.equals(disk) && !n.folder) {
                sum += n.size;
            }
        }
        return sum;
    }

    private void upload(Call call) throws Exception {
        User u = ServicesLexue.user(call);
        if (u == null) {
            return;
        }
        Call.Part part = call.file("attach");
        if (part == null && !call.files().isEmpty()) {
            part = call.files().get(0);
        }
        String folderId = call.param("folderId", ROOT);
        synchronized (store) {
            if (part == null) {
                call.json(refused("没有上传的文件"));
                return;
            }
            if (!ROOT.equals(folderId)) {
                Node parent = own(u, call, folderId);
                if (parent == null || !parent.folder || parent.deleted) {
                    call.json(refused("文件夹不存在"));
                    return;
                }
            }
            if (used(u.id, diskOf(call)) + part.data.length > MAX_SPACE) {
                call.json(refused("云盘空间不足"));
                return;
            }
            String name = part.fileName;
            int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
            name = name.substring(slash + 1);
            Node n = newNode(u.id, diskOf(call), false, name, folderId);
            n.size = part.data.length;
            store.putFile("disk/" + n.id, part.data, part.contentType);
        }
        call.json(done("上传成功"));
    }

    private void move(Call call) throws Exception {
        User u = ServicesLexue.user(call);
        if (u == null) {
            return;
        }
        String targetId = call.param("targetId", ROOT);
        synchronized (store) {
            Node n = own(u, call, call.param("srcId"));
            if (n == null || n.deleted) {
                call.json(refused("文件不存在"));
                return;
            }
            if (!ROOT.equals(targetId)) {
                Node target = own(u, call, targetId);
                if (target == null || !target.folder || target.deleted) {
                    call.json(refused("目标文件夹不存在"));
                    return;
                }
                if (n.folder && subtree(n).contains(target)) {
                    call.json(refused("不能将文件移至本身或其子目录下"));
                    return;
                }
            }
            if (n.parentId.equals(targetId)) {
                call.json(refused("文件已在此，无法移动"));
                return;
            }
            if (nameTaken(u, call, targetId, n.name, n.folder, n.id)) {
                call.json(refused("目标文件夹中已有同名文件"));
                return;
            }
            n.parentId = targetId;
        }
        call.json(done("移动成功"));
    }

    private void space(Call call) throws Exception {
        User u = ServicesLexue.user(call);
        if (u == null) {
            return;
        }
        synchronized (store) {
            call.json(Backend.map("useSpace", used(u.id, diskOf(call)), "maxSpace", MAX_SPACE));
        }
    }

    // ---------------------------------------------------------------- the recycle bin

    private void toBin(Node n) {
        for (Node x : subtree(n)) {
            x.deleted = true;
            x.deletedTop = false;
        }
        n.deletedTop = true;
        n.time = System.currentTimeMillis();
    }

    private void erase(Node n) {
        for (Node x : subtree(n)) {
            nodes().remove(x.id);
            store.putFile("disk/" + x.id, new byte[0], null);
            for (Share sh : new ArrayList<Share>(shares().values())) {
                if (sh.nodeId.equals(x.id)) {
                    shares().remove(sh.id);
                }
            }
        }
    }

    private void deleteFiles(Call call) throws Exception {
        User u = ServicesLexue.user(call);
        if (u == null) {
            return;
        }
        boolean direct = call.intParam("direct", 0) == 1;
        synchronized (store) {
            List<Node> found = new ArrayList<Node>();
            for (String id : ids(call.param("fileIds"))) {
                Node n = own(u, call, id);
                if (n == null || n.folder || n.deleted) {
                    call.json(refused("文件不存在"));
                    return;
                }
                found.add(n);
            }
            if (found.isEmpty()) {
                call.json(refused("请选择文件"));
                return;
            }
            for (Node n : found) {
                if (direct) {
                    erase(n);
                } else {
                    toBin(n);
                }
            }
        }
        call.json(done("删除成功"));
    }

    private void deleteFolders(Call call) throws Exception {
        User u = ServicesLexue.user(call);
        if (u == null) {
            return;
        }
        synchronized (store) {
            List<Node> found = new ArrayList<Node>();
            for (String id : ids(call.param("folderIds"))) {
                Node n = own(u, call, id);
                if (n == null || !n.folder || n.deleted) {
                    call.json(refused("文件夹不存在"));
                    return;
                }
                found.add(n);
            }
            if (found.isEmpty()) {
                call.json(refused("请选择文件夹"));
                return;
            }
            for (Node n : found) {
                toBin(n);
            }
        }
        call.json(done("删除成功"));
    }

    private void recycler(Call call) throws Exception {
        User u = ServicesLexue.user(call);
        if (u == null) {
            return;
        }
        synchronized (store) {
            List<Node> list = new ArrayList<Node>();
            for (Node n : nodes().values()) {
                if (n.uid.equals(u.id) && n.disk.equals(diskOf(call)) && n.deleted && n.deletedTop) {
                    list.add(n);
                }
            }
            sortFoldersFirst(list);
            call.json(page(list, Math.max(1, call.intParam("page", 1)), Math.max(1, call.intParam("limit", 15)), null));
        }
    }

    private List<Node> inBin(User u, Call call, String csv) {
        List<Node> found = new ArrayList<Node>();
        for (String id : ids(csv)) {
            Node n = own(u, call, id);
            if (n == null || !n.deleted || !n.deletedTop) {
                return null;
            }
            found.add(n);
        }
        return found.isEmpty() ? null : found;
    }

    private void recover(Call call) throws Exception {
        User u = ServicesLexue.user(call);
        if (u == null) {
            return;
        }
        synchronized (store) {
            List<Node> found = inBin(u, call, call.param("fileIds"));
            if (found == null) {
                call.json(refused("回收站中没有该文件"));
                return;
            }
            for (Node n : found) {
                Node parent = ROOT.equals(n.parentId) ? null : nodes().get(n.parentId);
                if (!ROOT.equals(n.parentId) && (parent == null || parent.deleted)) {
                    n.parentId = ROOT;
                }
                for (Node x : subtree(n)) {
                    x.deleted = false;
                    x.deletedTop = false;
                }
            }
        }
        call.json(done("还原成功"));
    }

    private void remove(Call call) throws Exception {
        User u = ServicesLexue.user(call);
        if (u == null) {
            return;
        }
        synchronized (store) {
            List<Node> found = inBin(u, call, call.param("fileIds"));
            if (found == null) {
                call.json(refused("回收站中没有该文件"));
                return;
            }
            for (Node n : found) {
                erase(n);
            }
        }
        call.json(done("已彻底删除"));
    }

    private void clear(Call call) throws Exception {
        User u = ServicesLexue.user(call);
        if (u == null) {
            return;
        }
        synchronized (store) {
            for (Node n : new ArrayList<Node>(nodes().values())) {
                if (nodes().containsKey(n.id) && n.uid.equals(u.id) && n.disk.equals(diskOf(call))
                        && n.deleted && n.deletedTop) {
                    erase(n);
                }
            }
        }
        call.json(done("回收站已清空"));
    }

    // ---------------------------------------------------------------- sharing

    private void share(Call call) throws Exception {
        User u = ServicesLexue.user(call);
        if (u == null) {
            return;
        }
        List<String> uids = new ArrayList<String>();
        try {
            JsonElement e = JsonParser.parseString(call.param("uids", "[]"));
            if (e.isJsonArray()) {
                for (JsonElement x : (JsonArray) e) {
                    uids.add(x.getAsString());
                }
            }
        } catch (RuntimeException e) {
            uids.addAll(ids(call.param("uids")));
        }
        String remark = call.param("remark");
        synchronized (store) {
            List<Node> found = new ArrayList<Node>();
            List<String> all = new ArrayList<String>(ids(call.param("fileIds")));
            all.addAll(ids(call.param("folderIds")));
            for (String id : all) {
                Node n = own(u, call, id);
                if (n == null || n.deleted) {
                    call.json(refused("文件不存在"));
                    return;
                }
                found.add(n);
            }
            if (found.isEmpty()) {
                call.json(refused("请选择要分享的文件"));
                return;
            }
            if (uids.isEmpty()) {
                call.json(refused("请选择分享对象"));
                return;
            }
            for (String uid : uids) {
                if (store.user(uid) == null) {
                    call.json(refused("分享对象不存在"));
                    return;
                }
            }
            for (Node n : found) {
                for (String uid : uids) {
                    if (uid.equals(u.id)) {
                        continue;
                    }
                    Share sh = null;
                    for (Share x : shares().values()) {
                        if (x.nodeId.equals(n.id) && x.toUid.equals(uid)) {
                            sh = x;
                        }
                    }
                    if (sh == null) {
                        sh = new Share();
                        sh.id = store.nextId();
                        sh.ownerUid = u.id;
                        sh.nodeId = n.id;
                        sh.toUid = uid;
                        shares().put(sh.id, sh);
                    }
                    sh.remark = remark;
                    sh.removed = false;
                    sh.time = System.currentTimeMillis();
                }
            }
        }
        call.json(done("分享成功"));
    }

    private void shareList(Call call) throws Exception {
        User u = ServicesLexue.user(call);
        if (u == null) {
            return;
        }
        synchronized (store) {
            List<Node> list = new ArrayList<Node>();
            for (Share sh : shares().values()) {
                Node n = nodes().get(sh.nodeId);
                if (sh.ownerUid.equals(u.id) && n != null && !n.deleted && n.disk.equals(diskOf(call))
                        && !list.contains(n)) {
                    list.add(n);
                }
            }
            sortFoldersFirst(list);
            call.json(page(list, Math.max(1, call.intParam("page", 1)), Math.max(1, call.intParam("limit", 15)), null));
        }
    }

    private void shareCancel(Call call) throws Exception {
        User u = ServicesLexue.user(call);
        if (u == null) {
            return;
        }
        synchronized (store) {
            List<String> all = new ArrayList<String>(ids(call.param("fileIds")));
            all.addAll(ids(call.param("folderIds")));
            int ended = 0;
            for (Share sh : new ArrayList<Share>(shares().values())) {
                if (sh.ownerUid.equals(u.id) && all.contains(sh.nodeId)) {
                    shares().remove(sh.id);
                    ended++;
                }
            }
            if (ended == 0) {
                call.json(refused("没有该分享"));
                return;
            }
        }
        call.json(done("已取消分享"));
    }

    /** The shares the user received and still lists, by node, newest first. */
    private List<Share> receivedShares(User u, Call call) {
        List<Share> list = new ArrayList<Share>();
        for (Share sh : shares().values()) {
            Node n = nodes().get(sh.nodeId);
            if (sh.toUid.equals(u.id) && !sh.removed && n != null && !n.deleted && n.disk.equals(diskOf(call))) {
                list.add(sh);
            }
        }
        Collections.sort(list, new Comparator<Share>() {
            @Override
            public int compare(Share a, Share b) {
                return Long.compare(b.time, a.time);
            }
        });
        return list;
    }

    private void received(Call call) throws Exception {
        User u = ServicesLexue.user(call);
        if (u == null) {
            return;
        }
        synchronized (store) {
            List<Node> list = new ArrayList<Node>();
            Map<String, String[]> extra = new LinkedHashMap<String, String[]>();
            for (Share sh : receivedShares(u, call)) {
                Node n = nodes().get(sh.nodeId);
                User owner = store.user(sh.ownerUid);
                list.add(n);
                extra.put(n.id, new String[]{owner == null ? "" : owner.name, sh.remark});
            }
            call.json(page(list, Math.max(1, call.intParam("page", 1)), Math.max(1, call.intParam("limit", 15)), extra));
        }
    }

    private void receivedDelete(Call call) throws Exception {
        User u = ServicesLexue.user(call);
        if (u == null) {
            return;
        }
        synchronized (store) {
            List<String> all = new ArrayList<String>(ids(call.param("fileIds")));
            all.addAll(ids(call.param("folderIds")));
            int removed = 0;
            for (Share sh : receivedShares(u, call)) {
                if (all.contains(sh.nodeId)) {
                    sh.removed = true;
                    removed++;
                }
            }
            if (removed == 0) {
                call.json(refused("文件不存在"));
                return;
            }
        }
        call.json(done("删除成功"));
    }

    private Node copy(Node src, String uid, String disk, String parentId) {
        Node c = newNode(uid, disk, src.folder, src.name, parentId);
        c.size = src.size;
        if (!src.folder) {
            Store.StoredFile f = store.file("disk/" + src.id);
            store.putFile("disk/" + c.id, f == null ? new byte[0] : f.data, f == null ? null : f.contentType);
        } else {
            for (Node child : children(src)) {
                if (!child.deleted) {
                    copy(child, uid, disk, c.id);
                }
            }
        }
        return c;
    }

    private void saveReceived(Call call) throws Exception {
        User u = ServicesLexue.user(call);
        if (u == null) {
            return;
        }
        String folderId = call.param("folderId", ROOT);
        if (folderId == null || folderId.isEmpty() || "null".equals(folderId)) {
            folderId = ROOT;
        }
        synchronized (store) {
            if (!ROOT.equals(folderId)) {
                Node target = own(u, call, folderId);
                if (target == null || !target.folder || target.deleted) {
                    call.json(refused("目标文件夹不存在"));
                    return;
                }
            }
            List<String> all = new ArrayList<String>(ids(call.param("fileIds")));
            all.addAll(ids(call.param("folderIds")));
            List<Node> found = new ArrayList<Node>();
            for (String id : all) {
                Node n = null;
                for (Share sh : receivedShares(u, call)) {
                    if (sh.nodeId.equals(id)) {
                        n = nodes().get(id);
                    }
                }
                if (n == null) {
                    call.json(refused("文件不存在"));
                    return;
                }
                found.add(n);
            }
            if (found.isEmpty()) {
                call.json(refused("请选择文件"));
                return;
            }
            for (Node n : found) {
                copy(n, u.id, diskOf(call), folderId);
            }
        }
        call.json(done("已存入我的网盘"));
    }

    private void shareDetail(Call call) throws Exception {
        User u = ServicesLexue.user(call);
        if (u == null) {
            return;
        }
        String id = call.param("fileId", call.param("folderId", ""));
        synchronized (store) {
            List<Map<String, Object>> people = new ArrayList<Map<String, Object>>();
            String remark = null;
            for (Share sh : shares().values()) {
                if (!sh.nodeId.equals(id) || !(sh.ownerUid.equals(u.id) || sh.toUid.equals(u.id))) {
                    continue;
                }
                User to = store.user(sh.toUid);
                people.add(Backend.map("name", to == null ? "" : to.name, "downLoadState", sh.downloaded ? 1 : 0));
                remark = sh.remark;
            }
            call.json(Backend.map("receivePersonList", people, "remark", remark));
        }
    }

    private void link(Call call) throws Exception {
        User u = ServicesLexue.user(call);
        if (u == null) {
            return;
        }
        synchronized (store) {
            Node n = nodes().get(call.param("fileId", ""));
            boolean mine = n != null && n.uid.equals(u.id);
            boolean shared = false;
            for (Share sh : shares().values()) {
                if (n != null && sh.nodeId.equals(n.id) && sh.toUid.equals(u.id)) {
                    shared = true;
                }
            }
            if (n == null || n.folder || n.deleted || !mine && !shared) {
                call.json(refused("文件不存在"));
                return;
            }
            String ctx = ServicesLexue.cloud(call) ? "cloudlexueserver" : "lexueserver";
            call.json(Backend.map("status", "1", "url", call.baseUrl() + ctx
                    + "/resource/file/download.do?type=downLoad&fileId=" + n.id));
        }
    }

    private void download(Call call) throws Exception {
        Store.StoredFile f;
        Node n;
        synchronized (store) {
            n = nodes().get(call.param("fileId", ""));
            f = n == null || n.folder ? null : store.file("disk/" + n.id);
            String auth = call.header("Authorization");
            if (n != null && auth != null) {
                for (Map.Entry<String, String> e : store.<String>table(StartModule.TOKENS).entrySet()) {
                    if (auth.contains(e.getValue())) {
                        for (Share sh : shares().values()) {
                            if (sh.nodeId.equals(n.id) && sh.toUid.equals(e.getKey())) {
                                sh.downloaded = true;
                            }
                        }
                    }
                }
            }
        }
        if (f == null) {
            call.notFound();
            return;
        }
        call.file(f.data, f.contentType);
    }
}
