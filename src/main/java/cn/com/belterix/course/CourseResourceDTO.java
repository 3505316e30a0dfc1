package cn.com.belterix.course;

import cn.com.belterix.clover.manager.dto.ClassFileDTO;

import java.io.Serializable;

/**
 * A resource (file) of a course: id, name, suffix, size in bytes, dateline (seconds, as text),
 * the path of its file on the server (empty when it can only be viewed online), whether it is for
 * members only (isVip = 1), must be paid for or is a document viewed online.
 */
public class CourseResourceDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String resName;
    private String suffix;
    private long size;
    private String dateline;
    private String filePath;
    private int isVip;
    private boolean needPay;
    private boolean online;

    /**
     * The resource as a class file, the form the file list and the downloader work with.
     */
    public ClassFileDTO toClassFile() {
        ClassFileDTO file = new ClassFileDTO();
        file.setId(id);
        file.setResName(resName);
        file.setSuffix(suffix);
        file.setSize(size);
        file.setDateline(dateline);
        file.setFilePath(filePath);
        file.setIsVip(isVip);
        file.setNeedPay(needPay);
        file.setOnline(online);
        return file;
    }
}
