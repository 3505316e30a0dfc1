package cn.com.belterix.homework.bean;

import com.media.FoxAudio;
import com.media.FoxMedia;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A student's work on a homework: who handed it in (uid, name, className), when (dateline, and
 * orgiDateline as first sent), the text and the attached files (answers; the uncorrected-work reply
 * names them answer), and the teacher's correction: comment, voice comments (audioComment), image
 * comments, score given (myScore / studentScore), whether it is corrected (hasCorrected: 0 not yet,
 * 1 corrected, 10 sent back with backReason) and whether it was marked excellent (1).
 * score and homeworkScore hold the full score of the homework. count is the number of attached
 * files, empty when nothing was handed in.
 * The answer list of a work shows files as entries of this type too (see
 * HomeWorkAttachDTO.toHWStudentWorks); those use id, resourceName, suffix, fileType and transPath.
 * Passed to the submit screen as an Intent extra.
 */
public class HWStudentWorksDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String uid;
    private String name;
    private String className;
    private String count;
    private long dateline;
    private long orgiDateline;
    private String content;
    private String comment;
    private ArrayList<HomeWorkAttachDTO> answers;
    private ArrayList<HomeWorkAttachDTO> answer;
    private List<FoxAudio> audioComment;
    private List<HomeWorkAttachDTO> imageComment;
    private String backReason;
    private int excellent;
    private int hasCorrected;
    private String homeworkType;
    private String myScore;
    private String score;
    private String homeworkScore;
    private String stuHid;
    private String studentScore;
    private boolean correct;
    private String id;
    private String resourceId;
    private String resModuleId;
    private String fileType;
    private String resourceName;
    private String suffix;
    private String transPath;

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

    public String getClassName() {
        return className;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public long getDateline() {
        return dateline;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    public long getOrgiDateline() {
        return orgiDateline;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public ArrayList<HomeWorkAttachDTO> getAnswers() {
        return answers;
    }

    public void setAnswers(ArrayList<HomeWorkAttachDTO> answers) {
        this.answers = answers;
    }

    public ArrayList<HomeWorkAttachDTO> getAnswer() {
        return answer;
    }

    public void setAnswer(ArrayList<HomeWorkAttachDTO> answer) {
        this.answer = answer;
    }

    public List<FoxAudio> getAudioComment() {
        return audioComment;
    }

    public List<HomeWorkAttachDTO> getImageComment() {
        return imageComment;
    }

    public String getBackReason() {
        return backReason;
    }

    public void setBackReason(String backReason) {
        this.backReason = backReason;
    }

    public int getExcellent() {
        return excellent;
    }

    public void setExcellent(int excellent) {
        this.excellent = excellent;
    }

    public int getHasCorrected() {
        return hasCorrected;
    }

    public void setHasCorrected(int hasCorrected) {
        this.hasCorrected = hasCorrected;
    }

    public String getHomeworkType() {
        return homeworkType;
    }

    public String getMyScore() {
        return myScore;
    }

    public String getScore() {
        return score;
    }

    public void setHomeworkScore(String homeworkScore) {
        this.homeworkScore = homeworkScore;
    }

    public String getStuHid() {
        return stuHid;
    }

    public void setStuHid(String stuHid) {
        this.stuHid = stuHid;
    }

    public String getStudentScore() {
        return studentScore;
    }

    public void setStudentScore(String studentScore) {
        this.studentScore = studentScore;
    }

    public boolean isCorrect() {
        return correct;
    }

    public void setCorrect(boolean correct) {
        this.correct = correct;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getResModuleId() {
        return resModuleId;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getTransPath() {
        return transPath;
    }

    public void setTransPath(String transPath) {
        this.transPath = transPath;
    }

    /**
     * The attachment as a downloadable media file: id, name and suffix, with the resource id (the
     * key of the download URL) in obj. Callers set the local path and the URL.
     */
    public FoxMedia toFoxMedia() {
        FoxMedia media = new FoxMedia();
        media.setId(id);
        media.setFileName(resourceName);
        media.setSuffix(suffix);
        media.setDownloadState(0);
        media.obj = resourceKey();
        return media;
    }

    /**
     * The id the file is stored under: resourceId, else resModuleId, else the attachment id.
     */
    private String resourceKey() {
        if (resourceId != null && resourceId.length() > 0) {
            return resourceId;
        }
        if (resModuleId != null && resModuleId.length() > 0) {
            return resModuleId;
        }
        return id;
    }
}
