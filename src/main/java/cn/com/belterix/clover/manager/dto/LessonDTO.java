/*
 * Holds a lesson's name, its course name and per-kind counts of media, documents, questions,
 * pictures, homework and discussions, as a plain bean with no logic.
 */
package cn.com.belterix.clover.manager.dto;

public class LessonDTO {
    private String lessonName;
    /**
     * The counts are boxed Integer, so each stays null until set; reading one into an int unboxes
     * it, and a null then throws NullPointerException.
     */
    private Integer mediaCount;
    private Integer docCount;
    private Integer questionCount;
    private Integer picCount;
    private Integer homeworkCount;
    private Integer discussCount;
    private String courseName;

    public String getLessonName() {
        return lessonName;
    }

    public void setLessonName(String lessonName) {
        this.lessonName = lessonName;
    }

    public Integer getMediaCount() {
        return mediaCount;
    }

    public void setMediaCount(Integer mediaCount) {
        this.mediaCount = mediaCount;
    }

    public Integer getDocCount() {
        return docCount;
    }

    public void setDocCount(Integer docCount) {
        this.docCount = docCount;
    }

    public Integer getQuestionCount() {
        return questionCount;
    }

    public void setQuestionCount(Integer questionCount) {
        this.questionCount = questionCount;
    }

    public Integer getPicCount() {
        return picCount;
    }

    public void setPicCount(Integer picCount) {
        this.picCount = picCount;
    }

    public Integer getHomeworkCount() {
        return homeworkCount;
    }

    public void setHomeworkCount(Integer homeworkCount) {
        this.homeworkCount = homeworkCount;
    }

    public Integer getDiscussCount() {
        return discussCount;
    }

    public void setDiscussCount(Integer discussCount) {
        this.discussCount = discussCount;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

}
