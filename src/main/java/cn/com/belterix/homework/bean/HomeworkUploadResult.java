/*
 * Extends Result with a reference answer text and its attachment list, matching the
 * referenceAnswer and referenceAnswerAttachs pair in HomeWorkContentDTO.
 */
package cn.com.belterix.homework.bean;

import cn.com.belterix.clover.entity.Result;

import java.util.ArrayList;

public class HomeworkUploadResult extends Result{
    private String referenceAnswer;
    /**
     * Null until set; the setter stores the given list as is.
     */
    private ArrayList<HomeWorkAttachDTO> referenceAnswerAttachs;

    public ArrayList<HomeWorkAttachDTO> getReferenceAnswerAttachs() {
        return referenceAnswerAttachs;
    }

    public void setReferenceAnswerAttachs(
            ArrayList<HomeWorkAttachDTO> referenceAnswerAttachs) {
        this.referenceAnswerAttachs = referenceAnswerAttachs;
    }

    public String getReferenceAnswer() {
        return referenceAnswer;
    }

    public void setReferenceAnswer(String referenceAnswer) {
        this.referenceAnswer = referenceAnswer;
    }


}
