/*
 * Callbacks for a course list: a first page of ClassCourse items, further pages, or an error
 * message.
 */
package cn.com.belterix.weike.mvp.view;

import cn.com.belterix.weike.bean.ClassCourse;

import java.util.List;

public interface IWeikeCourseListView {
    void refreshResult(List<ClassCourse> courses);
    void loadmoreResult(List<ClassCourse> courses);
    void showError(String message);
}
