package cn.com.belterix.chat.bean;

import com.google.gson.JsonElement;

/**
 * The JSON body of a chat message as it goes over XMPP: t the kind of message (0 text, 1
 * picture, 2 voice, 3 and above files and videos), r the receipt flag, msg the text, source
 * and thumb the file and its thumbnail, name the file name, userName who sent it, length
 * (seconds, or bytes) and size (bytes), w and h the picture or video size, sys (1 and above:
 * a system message, of type sysType), groupId and groupName for group messages and extras, the
 * details of a system message, which may come as a JSON object.
 */
public class XmppBean {

    private int t;
    private int r;
    private String msg;
    private String source;
    private String name;
    private String thumb;
    private String userName;
    private long length;
    private long size;
    private int sys;
    private String sysType;
    private int w;
    private int h;
    private boolean isDirectory;
    private String groupId;
    private String groupName;
    private JsonElement extras;

    public XmppBean() {
    }

    public XmppBean(int t, int r, String msg, String source, String name, String thumb,
            String userName, long length, long size, int sys, String sysType) {
        this.t = t;
        this.r = r;
        this.msg = msg;
        this.source = source;
        this.name = name;
        this.thumb = thumb;
        this.userName = userName;
        this.length = length;
        this.size = size;
        this.sys = sys;
        this.sysType = sysType;
    }

    /**
     * The extras as text: a JSON object or array as its JSON, a plain value as it is.
     */
    public String getExtrasStr() {
        if (extras == null || extras.isJsonNull()) {
            return null;
        }
        return extras.isJsonPrimitive() ? extras.getAsString() : extras.toString();
    }

    /**
     * The kind of system message, or null when sysType is none the app knows.
     */
    public SysType getSystemType() {
        return SysType.getByName(sysType);
    }

    public int getT() {
        return t;
    }

    public void setT(int t) {
        this.t = t;
    }

    public int getR() {
        return r;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getSource() {
        return source;
    }

    public String getName() {
        return name;
    }

    public String getThumb() {
        return thumb;
    }

    public String getUserName() {
        return userName;
    }

    public long getLength() {
        return length;
    }

    public long getSize() {
        return size;
    }

    public int getSys() {
        return sys;
    }

    public void setSys(int sys) {
        this.sys = sys;
    }

    public String getSysType() {
        return sysType;
    }

    public void setSysType(String sysType) {
        this.sysType = sysType;
    }

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }

    public boolean isDirectory() {
        return isDirectory;
    }

    public void setDirectory(boolean isDirectory) {
        this.isDirectory = isDirectory;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
