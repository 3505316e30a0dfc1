package cn.com.belterix.clover.manager.dto;

import java.io.Serializable;

/**
 * The user's answer to one exam question, as submitted (gson writes the list of them).
 * answer is text, an option number or, for blanks and matching, a list of maps with a "text" entry;
 * success is 1 when right, 0 when wrong and 2 when a teacher has to mark it. Two answers are equal
 * when they answer the same question (same id), so a later answer replaces the earlier one.
 */
public class QuestionAnswerBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private Object answer;
    private Integer success;

    public void setId(String id) {
        this.id = id;
    }

    public Object getAnswer() {
        return answer;
    }

    public void setAnswer(Object answer) {
        this.answer = answer;
    }

    public void setSuccess(Integer success) {
        this.success = success;
    }

    public void setAnswer(int answer) {
        this.answer = Integer.valueOf(answer);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        QuestionAnswerBean other = (QuestionAnswerBean) o;
        return id == null ? other.id == null : id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
