package cn.com.belterix.homework.ui.view;

import cn.com.belterix.clover.entity.Result;
import cn.com.belterix.homework.bean.HWStudentWorksList;
import cn.com.belterix.homework.bean.HomeWorkContentDTO;

/**
 * 作业详情界面: what HomeworkContentPresenter reports back to the homework content screen.
 */
public interface IHomeworkContentView {

    void onLoadHomeworkConentSuccess(HomeWorkContentDTO result);

    void onLoadHomeworkConentFailed();

    /** The first page of the students' works (a refresh). */
    void onRefresh(HWStudentWorksList result);

    /** A further page of the students' works. */
    void onLoadMore(HWStudentWorksList result);

    void onLoadError(String message);

    void onMarkStarSuccess();

    void onDeleteHomeworkSuccess(Result result);

    void onDeleteHomeworkFailed();

    void showError(String message);
}
