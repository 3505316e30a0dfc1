package cn.com.belterix.clover.service.xmpp;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.api.ChatApiImpl;
import cn.com.belterix.clover.album.api.builder.XmppBeanBuilder;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.contact.bean.ApplyExtra;
import cn.com.belterix.contact.bean.NewApply;
import cn.com.belterix.clover.entity.ServiceBuilder;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.chat.bean.XmppBean;
import cn.com.belterix.contact.bean.ForumDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.User;
import cn.com.belterix.clover.utils.NativeUtils;
import cn.com.belterix.chat.PersonalInfoActivity;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.lechat.core.model.XmppMsgController;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import cn.com.belterix.util.LogUtils;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.time.DateUtils;

/**
 * 操作数据库 工具类
 */
public class XmppDbTool implements XmppDbEngine {

    private Context context;
    private DbUtils db;
    private SettingManager setting;

    private static XmppDbTool xDb;

    public static synchronized XmppDbTool getInstance(Context context) {
        if (xDb == null) {
            xDb = new XmppDbTool(context);
        }
        return xDb;
    }

    private XmppDbTool(Context context) {
        this.context = context;
        this.db = DbManager.getChatDbUtils(context);
        this.setting = AppContext.getInstance().getSettingManager();
    }

    @Override
    public synchronized XmppMsg insertInnerMessage(XmppMsg msg) {
        try {
            db.save(msg);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return msg;
    }

    @Override
    public void selectCurrrentContacts(String userid) {

    }

    @Override
    public List<XmppMsg> selectApplyMsgs(String userId, Date time) throws DbException {
        Map<String, Object> map = new HashMap<>();
        if (time != null) {
            map.put("time", time);
        }
        map.put("sys", 1);
        map.put("sysType", SysType.NEW_APPLY.getSysTypeValue());
        return selectHistoryMessgeByArgs(userId, null, null, map);
    }

    @Override
    public List<XmppMsg> selectHistoryMessage(String userid, String friendId, String groupId, String sysType, int sys, Date time)
            throws DbException {
        Map<String, Object> map = new HashMap<>();
        if (time != null) {
            map.put("time", time);
        }
        if (-1 != sys) {
            map.put("sys", sys);
        }
        if (!StringUtils.isEmpty(sysType)) {
            map.put("sysType", sysType);
        }
        List<XmppMsg> list = selectHistoryMessgeByArgs(userid, friendId, groupId, map);
        if (!CollectionUtils.isEmpty(list)) {
            Collections.sort(list, new Comparator<XmppMsg>() {
                @Override
                public int compare(XmppMsg lhs, XmppMsg rhs) {
                    return lhs.getTranstime() == null ? (int) (lhs.getId() - rhs.getId()) : lhs
                            .getTranstime().after(rhs.getTranstime()) ? 1 : lhs.getTranstime()
                            .before(rhs.getTranstime()) ? -1 : (int) (lhs.getId() - rhs.getId());
                }
            });
        }
        return list;
    }

    @Override
    public List<XmppMsg> selectSCMsg(String userid, String friendId, Date time) throws DbException {
        Selector select = Selector.from(XmppMsg.class);
        WhereBuilder whereBuilder = WhereBuilder.b("userid", "=", userid);
        whereBuilder.and("friendid", "=", friendId).and("groupid", "=", null);
        if (time != null) {
            whereBuilder.and("transtime", "<", time.getTime());
        }
        whereBuilder.and("sendStatus", "<>", 4);
        select.where(whereBuilder);
        select.orderBy("transtime", true);
        select.limit(12);
        List<XmppMsg> list = db.findAll(select);
        if (!CollectionUtils.isEmpty(list)) {
            Collections.sort(list, new Comparator<XmppMsg>() {
                @Override
                public int compare(XmppMsg lhs, XmppMsg rhs) {
                    return lhs.getTranstime() == null ? (int) (lhs.getId() - rhs.getId()) : lhs
                            .getTranstime().after(rhs.getTranstime()) ? 1 : lhs.getTranstime()
                            .before(rhs.getTranstime()) ? -1 : (int) (lhs.getId() - rhs.getId());
                }
            });
        }
        return list;
    }

    private List<XmppMsg> selectHistoryMessgeByArgs(String userid, String friendId,
                                                    String groupId, Map<String, Object> args) throws DbException {
        Selector select = Selector.from(XmppMsg.class);
        WhereBuilder whereBuilder = WhereBuilder.b("userid", "=", userid);
        whereBuilder.and("groupId", "=", groupId);

        if (null != args && args.containsKey("sys")) {
            int sys = (int) args.get("sys");
            whereBuilder.and("sys", "=", sys);
            if (sys == 0) {
                if (StringUtils.isBlank(groupId)) {
                    whereBuilder.and("friendid", "=", friendId);
                }
            } else if (sys >= 1) {
                if (StringUtils.isNotBlank(friendId)) {
                    whereBuilder.and("friendid", "=", friendId);
                }
            }
        }
        if (null != args && args.containsKey("time")) {
            whereBuilder.and("transtime", "<", ((Date) args.get("time")).getTime());
        }
        if (null != args && args.containsKey("isread")) {
            whereBuilder.and("isread", "=", (int) args.get("isread"));
        }
        if (null != args && args.containsKey("sysType")) {
            String sysType = args.get("sysType").toString();
            whereBuilder.and("sysType", "=", sysType);
        }
        whereBuilder.and("sendStatus", "<>", 4);
        select.where(whereBuilder);
        select.orderBy("transtime", true);
        if (null == args || !args.containsKey("isAll")) {
            select.limit(12);
        }
        return db.findAll(select);
    }

    @Override
    public XmppMsg selectOneMessage(String uid, String uuid) {
        XmppMsg msg = null;
        try {
            WhereBuilder whereBuilder = WhereBuilder.b("userid", "=", uid).and("uuid", "=", uuid);
            msg = db.findFirst(XmppMsg.class, whereBuilder);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return msg;
    }

    @Override
    public int selectMessageSendStatus(String uuid) {
        XmppMsg msg = selectOneMessage(uuid);
        return null != msg ? msg.getSendStatus() : -1;
    }

    @Override
    public boolean updateSendMessageStatus(String uuid, String timeStamp, int status) {
        boolean updated = false;
        try {
            XmppMsg msg = selectOneMessage(uuid);
            if (null != msg) {
                msg.setSendStatus(status);
                if (StringUtils.isNotBlank(timeStamp)) {
                    Date updateDate = DateUtils.parseDate(timeStamp, "yyyy-MM-dd HH:mm:ss.SSS");
                    msg.setTranstime(updateDate);
                }
                db.update(msg);
                LogUtils.d("updateSendMessageStatus" + msg.getUuid());
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return updated;
    }

    /**
     * 更新历史消息记录为已读或未读
     */
    private boolean updateSendMessageReadState(List<XmppMsg> data, int read) {
        boolean updated = false;
        if (null != data) {
            try {
                for (XmppMsg xmppMsg : data) {
                    xmppMsg.setIsread(read);
                }
                db.updateAll(data, "isread");
                return true;
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return updated;
    }

    @Override
    public int updateAllHistoryReadState(String friendId, String groupId, String sysType, int sys) {
        int count = 0;
        String userid = NativeUtils.getInstance(context).getXmppAccountId();
        List<XmppMsg> msgs;
        try {
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("isAll", true);
            args.put("isread", 1);
            if (StringUtils.isNotBlank(sysType)) {
                args.put("sysType", sysType);
            }
            if (-1 != sys) {
                args.put("sys", sys);
            }
            msgs = selectHistoryMessgeByArgs(userid, friendId, groupId, args);
            if (!CollectionUtils.isEmpty(msgs)) {
                updateSendMessageReadState(msgs, 0);
            }
            if (null == msgs) {
                return count;
            }
        } catch (Exception e) {
            return count;
        }
        return count = msgs.size();
    }

    @Override
    public void insertOutterMessage(XmppMsg xmsg) {
        try {
            db.save(xmsg);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deleteFriendMessage(String friendId) {
        String userId = NativeUtils.getInstance(context).getXmppAccountId();
        try {
            WhereBuilder where = WhereBuilder.b("userId", "=", userId).and("friendid", "=", friendId);
            where.and("groupid", "=", null);
            db.delete(XmppMsg.class, where);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deleteOneMessage(String uuid) {
        try {
            XmppMsg msg = selectOneMessage(uuid);
            if (null != msg) {
                db.delete(msg);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deleteMessageList(List<XmppMsg> messages) {

    }

    @Override
    public void updateVoicePath(String uid, String uuid, String filePath) {
        try {
            XmppMsg msg = selectOneMessage(uid, uuid);
            if (null != msg) {
                msg.setLocalPath(filePath);
                db.update(msg);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateXmppExtras(String uuid, String extras) {
        try {
            XmppMsg msg = selectOneMessage(uuid);
            if (null != msg) {
                msg.setExtras(extras);
                db.update(msg);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<XmppMsg> selectConversations(String userId) {
        List<XmppMsg> conversations = null;
        String chatSql, groupSql, sql = "";
        try {
            db.createTableIfNotExist(XmppMsg.class);
        } catch (DbException e) {
            return conversations;
        }
        if (setting.isRefreshChcatRecord(userId)) {
            // 获取聊天记录
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    DbInit initer = new DbInit();
                    initer.start();
                }
            }, 2000);
        }

        String scolumns = "uuid,userid,friendid,sum(isread) as notread,userName," +
                "groupName,transtime,groupid,message,sendStatus,messageType,type,sys,sysType,"
                + "extras,userid,shieldStatus ";
        String columns = "uuid,userid,friendid,isread,userName,groupName,transtime,groupid,message,sendStatus,"
                + "messageType,type,sys,sysType,extras,userid,shieldStatus ";
        // 聊天
        chatSql = "select " + columns + " from t_message where groupid is null and (sys = '0' or "
                + "sysType = '" + SysType.APPLY_SUCCESS.getSysTypeValue() + "')  order by transtime";

        // 群组聊天记录
        groupSql   = "select " + columns + "from t_message where groupid is not null order by transtime";
        // 好友请求
        String applySql    = "select " + columns + "from t_message where sys = '1' and sysType = 'newApply' order by transtime ";
        // 作业
        String homeworkSql = "select " + columns + "from t_message where sysType in ('newHomework','homeworkRemind','homeworkCorrected') order by transtime ";
        // 考试
        String examSql     = "select " + columns + "from t_message where sysType = 'newExam' or sysType = 'examRemind' order by transtime ";
        // 其他
        String otherSql    = "select " + columns + "from t_message where sysType in ('new_letter','newMicro','classScorePublish','newNotice',"
                + "'newFeed','newClassFile','newClassAlbum','msgcenter') order by transtime ";
        sql = "select * from (select " + scolumns + " from (" + chatSql + ") group by friendid,userid union select "
                + scolumns + " from (" + groupSql
                + ") group by groupid,userid  union select " + scolumns + " from (" + applySql
                + ") group by userid union select " + scolumns + " from (" + homeworkSql + ") group by userid union select "
                + scolumns + " from (" + examSql + ") group by userid union select " + scolumns + " from (" + otherSql
                + ") group by sysType,userid) group by groupid,friendid,userid,uuid having userid = ? order by transtime desc";


        Cursor cursor = db.getDatabase().rawQuery(sql, new String[]{String.valueOf(userId)});
        if (null != cursor && cursor.moveToFirst()) {
            conversations = new ArrayList<XmppMsg>();
            do {
                String uuid = cursor.getString(0);
                String userid = cursor.getString(1);
                String friendid = cursor.getString(2);
                int notread = cursor.getInt(3);

                String userName = cursor.getString(4);
                String groupName = cursor.getString(5);
                Date transtime = new Date(cursor.getLong(6));
                String groupId = cursor.getString(7);

                String message = cursor.getString(8);
                int sendStatus = cursor.getInt(9);
                int messageType = cursor.getInt(10);
                int type = cursor.getInt(11);

                int sys = cursor.getInt(12);
                String sysType = cursor.getString(13);
                String extras = cursor.getString(14);

                int shieldStatus = cursor.getInt(16);
                XmppMsg msg = new XmppMsg(uuid, userid, groupId, groupName, friendid, message,
                        transtime, type, 1, sendStatus, messageType);
                msg.setNotread(notread);
                msg.setUserName(userName);
                msg.setSys(sys);
                msg.setSysType(sysType);
                msg.setExtras(extras);
                msg.setShieldStatus(shieldStatus);
                conversations.add(msg);
            } while (cursor.moveToNext());
        } else {
            conversations = null;
        }
        return conversations;
    }

    @Override
    public List<XmppMsg> selectRecentConversations(String userId) {
        List<XmppMsg> conversations = null;
        String chatSql, groupSql, sql = "";
        try {
            db.createTableIfNotExist(XmppMsg.class);
        } catch (DbException e) {
            return conversations;
        }

        String scolumns = "uuid,userid,friendid,sum(isread) as notread,userName," +
                "groupName,transtime,groupid,message,sendStatus,messageType,type,sys,sysType,"
                + "extras,userid,shieldStatus ";
        String columns = "uuid,userid,friendid,isread,userName,groupName,transtime,groupid,message,sendStatus,"
                + "messageType,type,sys,sysType,extras,userid,shieldStatus ";
        // 聊天
        chatSql = "select " + columns + " from t_message where groupid is null and (sys = '0' or "
                + "sysType = '" + SysType.APPLY_SUCCESS.getSysTypeValue() + "')  order by transtime";

        // 群组聊天记录
        groupSql   = "select " + columns + "from t_message where groupid is not null order by transtime";

        sql = "select * from (select " + scolumns + " from (" + chatSql + ") group by friendid,userid union select "
                + scolumns + " from (" + groupSql + ") group by groupid,userid ) group by groupid,"
                + "friendid,userid,uuid having userid = ? order by transtime desc";


        Cursor cursor = db.getDatabase().rawQuery(sql, new String[]{String.valueOf(userId)});
        if (null != cursor && cursor.moveToFirst()) {
            conversations = new ArrayList<XmppMsg>();
            do {
                String uuid = cursor.getString(0);
                String userid = cursor.getString(1);
                String friendid = cursor.getString(2);
                int notread = cursor.getInt(3);

                String userName = cursor.getString(4);
                String groupName = cursor.getString(5);
                Date transtime = new Date(cursor.getLong(6));
                String groupId = cursor.getString(7);

                String message = cursor.getString(8);
                int sendStatus = cursor.getInt(9);
                int messageType = cursor.getInt(10);
                int type = cursor.getInt(11);

                int sys = cursor.getInt(12);
                String sysType = cursor.getString(13);
                String extras = cursor.getString(14);

                int shieldStatus = cursor.getInt(16);
                XmppMsg msg = new XmppMsg(uuid, userid, groupId, groupName, friendid, message,
                        transtime, type, 1, sendStatus, messageType);
                msg.setNotread(notread);
                msg.setUserName(userName);
                msg.setSys(sys);
                msg.setSysType(sysType);
                msg.setExtras(extras);
                msg.setShieldStatus(shieldStatus);
                conversations.add(msg);
            } while (cursor.moveToNext());
        } else {
            conversations = null;
        }
        return conversations;
    }

    @Override
    public void deleteOneConversation(XmppMsg xMsg) {
        String userId = NativeUtils.getInstance(context).getXmppAccountId();
        WhereBuilder where = WhereBuilder.b("userid", "=", userId).and("sysType", "=",
                xMsg.getSysType());
        if (null != xMsg.getGroupId()) {
            where.and("groupid", "=", xMsg.getGroupId());
            try {
                db.delete(XmppMsg.class, where);
            } catch (DbException e) {
                e.printStackTrace();
            }
        } else {
            where.and("friendid", "=", xMsg.getFriendid());
            try {
                db.delete(XmppMsg.class, where);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void insertListGroup(List<ForumDTO> datas) {
        try {
            db.saveAll(datas);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void insertSingleGroup(ForumDTO data) {
        try {
            db.save(data);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<ForumDTO> getGroupList() {
        String userId = new ServiceBuilder().getAccountName();
        WhereBuilder where = WhereBuilder.b("userid", "=", userId);
        List<ForumDTO> datas = null;
        try {
            datas = db.findAll(ForumDTO.class, where);
        } catch (DbException e) {
        }
        return datas;
    }

    @Override
    public boolean deleteGroupById(String gid) {
        boolean ed = false;
        String userId = NativeUtils.getInstance(context).getXmppAccountId();
        WhereBuilder where = WhereBuilder.b("userid", "=", userId);
        if (null != gid) {
            where.and("groupid", "=", gid);
            try {
                db.delete(XmppMsg.class, where);
            } catch (DbException e) {
                return ed;
            }
        }
        return true;
    }

    @Override
    public boolean clearAllGroups() {
        boolean dAll = false;
        try {
            db.deleteAll(ForumDTO.class);
            dAll = true;
        } catch (DbException e) {
        }
        return dAll;
    }

    @Override
    public ForumDTO findGroupById(String gid) {
        WhereBuilder where = WhereBuilder.b("groupid", "=", gid);
        ForumDTO datas = null;
        try {
            datas = db.findFirst(ForumDTO.class, where);
        } catch (DbException e) {
        }
        return datas;
    }

    //计算未读消息
    @Override
    public boolean selectNotReadMessageCount(String userid) {
        boolean sended = false;
        try {
            if (!db.tableIsExist(XmppMsg.class)) {
                return sended;
            }
        } catch (DbException e) {
            return sended;
        }
        // 聊天
        WhereBuilder whereBuilder1 = WhereBuilder.b("userid", "=", userid).and("isread", "=", 1).
                expr("and (sys=0 or sysType in ('" + StringUtils.join(Constants.pm, "','") + "') )");
        // 动态
        WhereBuilder whereBuilder2 = WhereBuilder.b("userid", "=", userid).and("isread", "=", 1).and("sysType", "in", Constants.feed);
        //关注我的
        WhereBuilder whereBuilder3 = WhereBuilder.b("userid", "=", userid).and("isread", "=", 1).and("sysType", "in", Constants.relatedMe);
        //通知
        WhereBuilder whereBuilder4 = WhereBuilder.b("userid", "=", userid).and("isread", "=", 1).and("sysType", "=", SysType.NEW_NOTICE
                .getSysTypeValue());
        //考试
        WhereBuilder whereBuilder5 = WhereBuilder.b("userid", "=", userid).and("isread", "=", 1).and("sysType", "in", Constants.exam);
        //作业
        WhereBuilder whereBuilder6 = WhereBuilder.b("userid", "=", userid).and("isread", "=", 1).and("sysType", "in", Constants.homework);
        //微课
        WhereBuilder whereBuilder7 = WhereBuilder.b("userid", "=", userid).and("isread", "=", 1).and("sysType", "=", SysType.NEW_MICRO
                .getSysTypeValue());
        //成绩单
        WhereBuilder whereBuilder8 = WhereBuilder.b("userid", "=", userid).and("isread", "=", 1).and("sysType", "=", SysType.SCORE_PUBLISH
                .getSysTypeValue());
        //班级相册
        WhereBuilder whereBuilder9 = WhereBuilder.b("userid", "=", userid).and("isread", "=", 1).and("sysType", "=", SysType.NEW_CLASS_ALBUM
                .getSysTypeValue());
        //新班级文件
        WhereBuilder whereBuilder10 = WhereBuilder.b("userid", "=", userid).and("isread", "=", 1).and("sysType", "=", SysType
                .NEW_CLASS_FILE.getSysTypeValue());
        //好友请求消息
        WhereBuilder whereBuilder11 = WhereBuilder.b("userid", "=", userid).and("isread", "=", 1).and("sysType", "=", SysType.NEW_APPLY
                .getSysTypeValue());
        //私信
        WhereBuilder whereBuilder12 = WhereBuilder.b("userid", "=", userid).and("isread", "=", 1).and("sysType", "=", SysType.LETTER
                .getSysTypeValue());
        try {
            XmppMsgController.msgCounter.set((int) db.count(XmppMsg.class, whereBuilder1));
            XmppMsgController.tweetCounter.set((int) db.count(XmppMsg.class, whereBuilder2));
            XmppMsgController.relativeCounter.set((int) db.count(XmppMsg.class, whereBuilder3));
            XmppMsgController.noticeCounter.set((int) db.count(XmppMsg.class, whereBuilder4));
            XmppMsgController.ceyCounter.set((int) db.count(XmppMsg.class, whereBuilder5));
            XmppMsgController.zuoyCounter.set((int) db.count(XmppMsg.class, whereBuilder6));
            XmppMsgController.weikCounter.set((int) db.count(XmppMsg.class, whereBuilder7));
            XmppMsgController.chengjdCounter.set((int) db.count(XmppMsg.class, whereBuilder8));
            XmppMsgController.classAlbumCounter.set((int) db.count(XmppMsg.class, whereBuilder9));
            XmppMsgController.classfileCounter.set((int) db.count(XmppMsg.class, whereBuilder10));
            XmppMsgController.newFriendCounter.set((int) db.count(XmppMsg.class, whereBuilder11));
            XmppMsgController.letterCounter.set((int) db.count(XmppMsg.class, whereBuilder12));
            sended = true;
        } catch (DbException e) {
        }
        return sended;
    }

    @Override
    public int getRecentMessageCount() {
        String userid = NativeUtils.getInstance(context).getXmppAccountId();

        // 最近记录未读消息总数
        int count = 0;
        WhereBuilder whereBuilder = WhereBuilder.b("userid", "=", userid).and("isread", "=", 1).
                and("shieldStatus", "!=", 2).
                expr("and (sys=0 or sysType in ('" + StringUtils.join(Constants.pm, "','") + "') )");
        try {
            count = (int) db.count(XmppMsg.class, whereBuilder);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return count;
    }

    @Override
    public void setInterruptStatus(Date date) {
        WhereBuilder where = WhereBuilder.b("sendStatus", "=", -1).and(
                "userid", "=", NativeUtils.getInstance(context).getXmppAccountId());
        List<XmppMsg> datas;
        try {
            datas = db.findAll(XmppMsg.class, where);
            if (null != datas) {
                for (XmppMsg msg : datas) {
                    msg.setSendStatus(1);
                }
                db.updateAll(datas, "sendStatus");
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateReadStatusById(String uuid) {
        XmppMsg msg = selectOneMessage(uuid);
        if (null != msg) {
            msg.setIsread(0);
            try {
                db.update(msg, "isread");
            } catch (DbException e) {
            }
        }
    }

    @Override
    public int countUnreadMsgByName(String name, String groupId) {
        int count = 1;
        String userId = NativeUtils.getInstance(context).getXmppAccountId();
        WhereBuilder where = WhereBuilder.b("userName", "=", name).and("groupid", "=", groupId).
                and("isread", "=", 1).and("sys", "=", 0)
                .and("userId", "=", userId);
        try {
            count = (int) db.count(XmppMsg.class, where);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return count;
    }

    @Override
    public void groupOperateMembers(String gid, String name, String data, SysType type,
                                    long dateline) {
        XmppBean bean = new XmppBean();
        bean.setGroupId(gid);
        bean.setGroupName(name);
        bean.setMsg(data);
        bean.setSys(1);
        bean.setSysType(type.getSysTypeValue());
        bean.setT(0);
        String uuid = StringUtils.getUUID();
        String uId = NativeUtils.getInstance(context).getXmppAccountId();
        Date date;
        if (0 == dateline) {
            date = new Date();
        } else {
            date = new Date(1000 * dateline);
        }
        XmppMsg xMsg = new XmppMsg(uuid, uId, gid, name, "groupnull@iphone-feedback", data, date,
                1, 0, -2, 0);
        xMsg.setXmppBean(bean);
        try {
            db.save(xMsg);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void groupNamesChange(String groupId, String newName) {
        StringBuilder update = new StringBuilder(
                "update t_message set groupName = ? where userid = ? and groupId = ?");
        try {
            db.createTableIfNotExist(XmppMsg.class);
            String userId = NativeUtils.getInstance(context).getXmppAccountId();
            db.getDatabase().execSQL(update.toString(), new Object[]{newName, userId, groupId});
        } catch (DbException e) {
        }
    }

    @Override
    public void deleteFriend(String uid) {
        String userId = NativeUtils.getInstance(context).getXmppAccountId();
        try {
            WhereBuilder where = WhereBuilder.b("userId", "=", userId).and("uid", "=", uid);
            db.delete(User.class, where);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateApplyRes(String uid, int applyRes) {
        String userId = NativeUtils.getInstance(context).getXmppAccountId();
        WhereBuilder where = WhereBuilder.b("userid", "=", userId).and("sysType", "=",
                SysType.NEW_APPLY.getSysTypeValue());
        List<XmppMsg> applys = null;
        try {
            applys = db.findAll(XmppMsg.class, where);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (CollectionUtils.isEmpty(applys)) {
            return;
        } else {
            Gson gson = new Gson();
            for (XmppMsg xmppMsg : applys) {
                if (xmppMsg.getExtras().contains(uid)) {
                    NewApply apply = gson.fromJson(xmppMsg.getExtras(), NewApply.class);
                    if (apply.getId().equals(uid)) {
                        apply.setApplyResult(applyRes);
                        xmppMsg.setExtras(gson.toJson(apply));
                        try {
                            db.update(xmppMsg, "extras");
                        } catch (DbException e) {
                        }
                    }
                }
            }
        }
    }

    @Override
    public int countUnreadPM() {
        int count = 0;
        String userId = NativeUtils.getInstance(context).getXmppAccountId();
        WhereBuilder where = WhereBuilder.b("userid", "=", userId).and("sys", "=", 0).
                and("isread", "=", 1);
        try {
            count = (int) db.count(XmppMsg.class, where);
        } catch (DbException e) {
        }
        return count;
    }

    @Override
    public void updateMediaMessage(XmppMsg xMsg) {
        WhereBuilder whereBuilder = WhereBuilder.b("uuid", "=", xMsg.getUuid());
        try {
            db.update(xMsg, whereBuilder, "source", "name", "thumb");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean transApplyMsg(XmppMsg msg) {
        boolean isTrans = false;
        XmppMsg xMsg = msg.cloneNew();
        String extras = xMsg.getExtras();
        xMsg.setExtras(null);
        ApplyExtra extra = new Gson().fromJson(extras, ApplyExtra.class);
        ServiceBuilder builder = NativeUtils.getInstance(context).getServiceBuilder();
        String friendId = builder.buildFriendAccount(extra.getUid());
        xMsg.setFriendid(friendId);
        xMsg.setSysType(null);
        String name = context.getResources().getString(R.string.view_title_friends_apply);
        xMsg.setUserName(extra.getuName());
        xMsg.setName(name);
        xMsg.setSys(0);
        try {
            db.save(xMsg);
            isTrans = true;
        } catch (DbException e) {
        }
        return isTrans;
    }

    @Override
    public void updateReceiptStatus(String... uuid) {
        String userId = NativeUtils.getInstance(context).getXmppAccountId();
        WhereBuilder whereBuilder = WhereBuilder.b("userid", "=", userId)
                .and("uuid", "in", uuid);
        try {
            List<XmppMsg> mList = db.findAll(XmppMsg.class, whereBuilder);
            for (XmppMsg msg : mList) {
                msg.setR(1);
            }
            db.updateAll(mList, "r");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deleleLocalMsg(String fId, String gId) {
        String userId = NativeUtils.getInstance(context).getXmppAccountId();
        WhereBuilder whereBuilder = WhereBuilder.b("userid", "=", userId)
                .and("sendStatus", "=", 4);
        if (null != gId) {
            whereBuilder = whereBuilder.and("groupid", "=", gId);
        } else {
            whereBuilder = whereBuilder.and("friendid", "=", fId).and("groupid", "=", null);
        }
        try {
            db.delete(XmppMsg.class, whereBuilder);
        } catch (DbException e) {
        }
    }

    @Override
    public boolean updateXmppMsg(XmppMsg xMsg) throws DbException {
        String userId = NativeUtils.getInstance(context).getXmppAccountId();
        WhereBuilder whereBuilder = WhereBuilder.b
                ("systype", "=", xMsg.getSysType()).and("userid", "=", userId);
        //查询是否有systype消息 根据userid和systype判断是否在数据库中是否存在一条数据
        boolean update = false;
        XmppMsg mg = db.findFirst(XmppMsg.class, whereBuilder);
        xMsg.setUserid(userId);
        if (null != mg && !mg.getUuid().equals(xMsg.getUuid())) {
            // 清理与覆盖
            db.delete(XmppMsg.class, whereBuilder);
            db.save(xMsg);
            update = true;
        } else if (null == mg) {
            db.save(xMsg);
            update = true;
        }
        return update;
    }

    //将私信 systype未读改成已读
    @Override
    public void updateLetterReadStatus() throws DbException {
        String userId = NativeUtils.getInstance(context).getXmppAccountId();
        WhereBuilder whereBuilder = WhereBuilder.b
                ("systype", "=", SysType.LETTER.getSysTypeValue()).and("userid", "=", userId);
        XmppMsg mg = db.findFirst(XmppMsg.class, whereBuilder);
        if (null != mg && mg.getIsread() == 1) {
            mg.setIsread(0);
            db.update(mg, "isread");
        }
    }

    //查询一条消息
    @Override
    public XmppMsg selectOneMessage(String uuid) {
        XmppMsg msg = null;
        try {
            WhereBuilder whereBuilder = WhereBuilder.b("uuid", "=", uuid);
            msg = db.findFirst(XmppMsg.class, whereBuilder);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return msg;
    }

    class DbInit implements Runnable {

        private String userId;
        private long myId;
        private ServiceBuilder sb = new ServiceBuilder();

        public void start() {
            String id = AppContext.getInstance().getHost().getId();
            if (null != id) {
                userId = sb.getAccountName();
                myId = Long.valueOf(id);
                AppContext.getInstance().getExecutor().execute(this);
            }
        }

        @Override
        public void run() {
            ChatApiImpl service = new ChatApiImpl();
            ArrayList<XmppMsg> result = null;
            PersonalInfoActivity.ChatListFragment.ChatListResult cr;
            try {
                String json = service.getLastChatHistory();
                Gson gson = new Gson();
                cr = gson.fromJson(json, PersonalInfoActivity.ChatListFragment.ChatListResult.class);
                if (null != cr && cr.isSuccess()) {
                    if (null != cr.list) {
                        XmppBeanBuilder builder = new XmppBeanBuilder();
                        result = new ArrayList<XmppMsg>();
                        for (PersonalInfoActivity.ChatListFragment.ChatBean bean : cr.list) {
                            String tid = bean.tid.split(":")[0];
                            long t = Long.valueOf(tid);
                            Long fid = bean.fid;
                            if (3 != fid) {
                                boolean iCantSend = 3 == t | 0 == fid;
                                if (iCantSend) {
                                    continue;
                                } else {
                                    if (t == 0) {
                                        continue;
                                    }
                                }
                            } else {
                                continue;
                            }
                            XmppMsg msg = new XmppMsg();
                            String jsonMsg;
                            XmppBean xb = null;
                            if (!TextUtils.isEmpty(bean.msg)) {
                                if (bean.msg.contains("#$]true")) {
                                    int start = bean.msg.indexOf("[$#");
                                    int end = bean.msg.indexOf("[#$#]");
                                    msg.setGroupId(bean.tid);
                                    int gEnd = bean.msg.indexOf("#$]");
                                    msg.setGroupName(bean.msg.substring(end + 5, gEnd));
                                    jsonMsg = bean.msg.substring(0, start);
                                } else {
                                    jsonMsg = bean.msg;
                                }
                                try {
                                    xb = builder.build(jsonMsg);
                                } catch (JsonSyntaxException e) {
                                    continue;
                                }
                            }
                            msg.setTranstime(new Date(bean.scrq * 1000L));
                            msg.setMessage(xb.getMsg());
                            msg.setUserid(userId);
                            msg.setUuid(StringUtils.getUUID());
                            msg.setMessageType(xb.getT());
                            msg.setXmppBean(xb);
                            if (3 == xb.getT()) {
                                msg.setLength(xb.getSize());
                            }
                            if (!TextUtils.isEmpty(bean.name)) {
                                msg.setUserName(bean.name);
                            }
                            if (bean.fid == myId) {
                                msg.setType(1);
                                msg.setFriendid(sb.buildFriendAccount(String.valueOf(bean.tid)));
                            } else {
                                msg.setFriendid(sb.buildFriendAccount(String.valueOf(bean.fid)));
                                msg.setType(0);
                            }
                            result.add(msg);
                        }
                    }
                    db.saveAll(result);
                    AppContext.getInstance().sendBroadcast(
                            new Intent("cn.com.belterix.conversation_refresh_success"));
                }
            } catch (Exception e) {
                LogUtils.e(e.getMessage());
            }
        }
    }

}
