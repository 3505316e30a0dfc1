/*
 * Wires the detail screen's views for ButterKnife. bind looks up 23 views by resource id in
 * source, casts each one and stores it in the same-named field of the activity. unbind sets those
 * 23 fields back to null. The fields are package-private in CourseElectiveCourseDetailActivity,
 * which lets this class in the same package assign them directly. Each field here must match a
 * @Bind field and id there, or one side goes unset.
 */
package cn.com.belterix.courseelective;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

/**
 * T is bounded by the activity, so a subclass of it can reuse this binder; ButterKnife.bind(this)
 * on the activity is what triggers bind.
 */
public class CourseElectiveCourseDetailActivity$$ViewBinder <T extends CourseElectiveCourseDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup uses findRequiredView, so a layout that lacks any of these ids makes binding fail
   * rather than leave a null field. The quoted "field '…'" text is only the description
   * ButterKnife puts in that error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each pair is lookup then castView to the field's declared type. An id that points at a
    // different widget class makes the cast step fail.
    view = finder.findRequiredView(source, R.id.tv_op, "field 'tvOp'");
        target.tvOp = finder.castView(view, R.id.tv_op, "field 'tvOp'");
    view = finder.findRequiredView(source, R.id.tv_course_name, "field 'tvCourseName'");
        target.tvCourseName = finder.castView(view, R.id.tv_course_name, "field 'tvCourseName'");
    view = finder.findRequiredView(source, R.id.tv_course_type, "field 'tvCourseType'");
        target.tvCourseType = finder.castView(view, R.id.tv_course_type, "field 'tvCourseType'");
    view = finder.findRequiredView(source, R.id.tv_course_property, "field 'tvCourseProperty'");
        target.tvCourseProperty = finder.castView(view, R.id.tv_course_property, "field 'tvCourseProperty'");
    view = finder.findRequiredView(source, R.id.tv_course_time, "field 'tvCourseTime'");
        target.tvCourseTime = finder.castView(view, R.id.tv_course_time, "field 'tvCourseTime'");
    view = finder.findRequiredView(source, R.id.tv_course_classroom, "field 'tvCourseClassroom'");
        target.tvCourseClassroom = finder.castView(view, R.id.tv_course_classroom, "field 'tvCourseClassroom'");
    view = finder.findRequiredView(source, R.id.tv_teacher_name, "field 'tvTeacherName'");
        target.tvTeacherName = finder.castView(view, R.id.tv_teacher_name, "field 'tvTeacherName'");
    view = finder.findRequiredView(source, R.id.tv_student_num, "field 'tvStudentNum'");
        target.tvStudentNum = finder.castView(view, R.id.tv_student_num, "field 'tvStudentNum'");
    view = finder.findRequiredView(source, R.id.ll_student_num, "field 'llStudentNum'");
        target.llStudentNum = finder.castView(view, R.id.ll_student_num, "field 'llStudentNum'");
    view = finder.findRequiredView(source, R.id.tv_academic_credit, "field 'tvAcademicCredit'");
        target.tvAcademicCredit = finder.castView(view, R.id.tv_academic_credit, "field 'tvAcademicCredit'");
    view = finder.findRequiredView(source, R.id.tv_time_step, "field 'tvTimeStep'");
        target.tvTimeStep = finder.castView(view, R.id.tv_time_step, "field 'tvTimeStep'");
    view = finder.findRequiredView(source, R.id.tv_hours_number, "field 'tvHoursNumber'");
        target.tvHoursNumber = finder.castView(view, R.id.tv_hours_number, "field 'tvHoursNumber'");
    view = finder.findRequiredView(source, R.id.tv_attach, "field 'tvAttach'");
        target.tvAttach = finder.castView(view, R.id.tv_attach, "field 'tvAttach'");
    view = finder.findRequiredView(source, R.id.ll_attach, "field 'llAttach'");
        target.llAttach = finder.castView(view, R.id.ll_attach, "field 'llAttach'");
    view = finder.findRequiredView(source, R.id.tv_course_remark, "field 'tvCourseRemark'");
        target.tvCourseRemark = finder.castView(view, R.id.tv_course_remark, "field 'tvCourseRemark'");
    view = finder.findRequiredView(source, R.id.tv_evaluation_style, "field 'tvEvaluationStyle'");
        target.tvEvaluationStyle = finder.castView(view, R.id.tv_evaluation_style, "field 'tvEvaluationStyle'");
    view = finder.findRequiredView(source, R.id.iv_course_introducation, "field 'ivCourseIntroducation'");
        target.ivCourseIntroducation = finder.castView(view, R.id.iv_course_introducation, "field 'ivCourseIntroducation'");
    view = finder.findRequiredView(source, R.id.tv_course_introducation, "field 'tvCourseIntroducation'");
        target.tvCourseIntroducation = finder.castView(view, R.id.tv_course_introducation, "field 'tvCourseIntroducation'");
    view = finder.findRequiredView(source, R.id.iv_teacher_introducation, "field 'ivTeacherIntroducation'");
        target.ivTeacherIntroducation = finder.castView(view, R.id.iv_teacher_introducation, "field 'ivTeacherIntroducation'");
    view = finder.findRequiredView(source, R.id.tv_teacher_introducation, "field 'tvTeacherIntroducation'");
        target.tvTeacherIntroducation = finder.castView(view, R.id.tv_teacher_introducation, "field 'tvTeacherIntroducation'");
    // svContainer is the scroll container that the activity keeps hidden until course details
    // load.
    view = finder.findRequiredView(source, R.id.sv_container, "field 'svContainer'");
        target.svContainer = finder.castView(view, R.id.sv_container, "field 'svContainer'");
    view = finder.findRequiredView(source, R.id.tv_video_title, "field 'tvVideoTitle'");
        target.tvVideoTitle = finder.castView(view, R.id.tv_video_title, "field 'tvVideoTitle'");
    // webPlayer is also torn down and nulled in the activity's onDestroy, so unbind may find it
    // already null.
    view = finder.findRequiredView(source, R.id.web_player, "field 'webPlayer'");
        target.webPlayer = finder.castView(view, R.id.web_player, "field 'webPlayer'");
  }

  /**
   * Clears all 23 references so the views can be collected once the activity is gone. After this,
   * any code on the target that touches these fields sees null.
   */
  @Override public void unbind(T target) {
    target.tvOp = null;
    target.tvCourseName = null;
    target.tvCourseType = null;
    target.tvCourseProperty = null;
    target.tvCourseTime = null;
    target.tvCourseClassroom = null;
    target.tvTeacherName = null;
    target.tvStudentNum = null;
    target.llStudentNum = null;
    target.tvAcademicCredit = null;
    target.tvTimeStep = null;
    target.tvHoursNumber = null;
    target.tvAttach = null;
    target.llAttach = null;
    target.tvCourseRemark = null;
    target.tvEvaluationStyle = null;
    target.ivCourseIntroducation = null;
    target.tvCourseIntroducation = null;
    target.ivTeacherIntroducation = null;
    target.tvTeacherIntroducation = null;
    target.svContainer = null;
    target.tvVideoTitle = null;
    target.webPlayer = null;
  }
}
