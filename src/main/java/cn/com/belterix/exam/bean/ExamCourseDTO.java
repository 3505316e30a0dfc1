package cn.com.belterix.exam.bean;

import cn.com.belterix.homework.bean.HomeWorkAttachDTO;

import java.io.Serializable;
import java.util.List;

/**
 * One question of an exam as the server sends it. type is the label of the question kind,
 * questionType its code (a number as text). options, answer (the user's answer) and stdAnswer (the
 * reference answer) are as parsed from JSON: text for most kinds, a list of maps with a "text" entry
 * for blanks and matching. stdAnswerAttach holds files of the reference answer, analysis the
 * explanation, correctPercent and faultCount the class statistics, success the mark of the user's
 * answer ("1" right, "0" wrong, "2" to be marked). fileType, resourceModuleId, resourceName, suffix
 * and transPath describe a file attached to the question.
 */
public class ExamCourseDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String type;
    private String questionType;
    private String questionTitle;
    private Object options;
    private Object answer;
    private Object stdAnswer;
    private List<HomeWorkAttachDTO> stdAnswerAttach;
    private String analysis;
    private Integer correctPercent;
    private Integer faultCount;
    private String success;
    private String fileType;
    private String resourceModuleId;
    private String resourceName;
    private String suffix;
    private String transPath;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getQuestionType() {
        return questionType;
    }

    public String getQuestionTitle() {
        return questionTitle;
    }

    public Object getOptions() {
        return options;
    }

    public Object getAnswer() {
        return answer;
    }

    public Object getStdAnswer() {
        return stdAnswer;
    }

    public List<HomeWorkAttachDTO> getStdAnswerAttach() {
        return stdAnswerAttach;
    }

    public String getAnalysis() {
        return analysis;
    }

    public Integer getCorrectPercent() {
        return correctPercent;
    }

    public Integer getFaultCount() {
        return faultCount;
    }

    public String getSuccess() {
        return success;
    }

    public String getFileType() {
        return fileType;
    }

    public String getResourceModuleId() {
        return resourceModuleId;
    }

    public String getResourceName() {
        return resourceName;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getTransPath() {
        return transPath;
    }
}
