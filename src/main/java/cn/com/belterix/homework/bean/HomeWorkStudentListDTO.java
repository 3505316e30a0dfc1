package cn.com.belterix.homework.bean;

/**
 * One row of the student list of a homework (name, uid, stuHid, dateline, hasCorrected,
 * excellent): the same record as a student's work, as listed by HWStudentWorksList.
 */
public class HomeWorkStudentListDTO extends HWStudentWorksDTO {
}
