package cn.com.belterix.clover.manager.dto;

import cn.com.belterix.weike.bean.WeiKeDTO;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;
import java.util.Map;

/**
 * A file of a class, group, course or activity, and the job of downloading or uploading it.
 * As listed by the server it carries its id, name (resName, or name for activity works), suffix,
 * size in bytes, dateline (seconds, as text), the resource id (rid), who added it (uid,
 * authorName), praise state (loved, lovedCount), the micro lesson it belongs to (micro), whether it
 * is for members only (isVip = 1), must be paid for (needPay) or is viewed online (online).
 * For a transfer the app fills in action ("download" or "upload"), url, the local file (filePath
 * to upload; savePath and saveName to save to), the module it belongs to (modelId), the extra
 * form fields of an upload (paramas) and the kind of file (fileType).
 * notityStatus is its state on screen (0 not on the device, 1 downloaded, 2 queued or loading);
 * status that of the stored transfer (0 running, 1 finished, 2 failed).
 * Transfers are kept in the table tb_class_file; micro and paramas are not stored.
 */
@Table(name = "tb_class_file")
public class ClassFileDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    private String id;
    private String uid;
    private String name;
    private String resName;
    private String rid;
    private String suffix;
    private long size;
    private String dateline;
    private String url;
    private String filePath;
    private String savePath;
    private String saveName;
    private String action;
    private int modelId;
    private int fileType;
    private int notityStatus;
    private int status;
    private int loved;
    private long lovedCount;
    private String authorName;
    private int isVip;
    private boolean needPay;
    private boolean online;
    @Transient
    private WeiKeDTO micro;
    @Transient
    private Map<String, Object> paramas;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getResName() {
        return resName;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getDateline() {
        return dateline;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getSaveName() {
        return saveName;
    }

    public void setSaveName(String saveName) {
        this.saveName = saveName;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getModelId() {
        return modelId;
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public int getNotityStatus() {
        return notityStatus;
    }

    public void setNotityStatus(int notityStatus) {
        this.notityStatus = notityStatus;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getLoved() {
        return loved;
    }

    public void setLoved(int loved) {
        this.loved = loved;
    }

    public long getLovedCount() {
        return lovedCount;
    }

    public void setLovedCount(long lovedCount) {
        this.lovedCount = lovedCount;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public int getIsVip() {
        return isVip;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public boolean isNeedPay() {
        return needPay;
    }

    public void setNeedPay(boolean needPay) {
        this.needPay = needPay;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public WeiKeDTO getMicro() {
        return micro;
    }

    public void setMicro(WeiKeDTO micro) {
        this.micro = micro;
    }

    public Map<String, Object> getParamas() {
        return paramas;
    }

    public void setParamas(Map<String, Object> paramas) {
        this.paramas = paramas;
    }
}
