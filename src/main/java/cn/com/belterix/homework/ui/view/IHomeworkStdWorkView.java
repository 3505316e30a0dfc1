package cn.com.belterix.homework.ui.view;

import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.homework.bean.HWStudentWorksDTO;
import cn.com.belterix.homework.bean.HomeWorkUncorrectResult;

/**
 * 学生作业(批改)界面: what HomeworkStdWorkPresenter reports back to the screen showing one
 * student's answer.
 */
public interface IHomeworkStdWorkView {

    /** The student's answer with its attachments and marks. */
    void onRequestHomeworkSuccess(HWStudentWorksDTO result);

    /** The next answer of the homework still to be corrected. */
    void onRequestUncorrectSuccess(HomeWorkUncorrectResult result);

    /** The correction was saved (true) or refused (false). */
    void onCorrectSuccess(Boolean result);

    /** The answer was set to excellent (type 1) or back to normal (type 0). */
    void onSetExcellent(MsgResult result, int type);

    /** The answer was sent back to the student with rejectReason. */
    void onRejectHomework(MsgResult result, String rejectReason);

    void showError(String error);
}
