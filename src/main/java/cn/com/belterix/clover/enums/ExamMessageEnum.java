/*
 * Maps three constants to the strings toString returns; two differ from their names, e.g.
 * course_quiz prints newNotice.
 */
package cn.com.belterix.clover.enums;

public enum ExamMessageEnum {
    course_homework("newHomework"),
    course_media("course_media"),
    course_quiz("newNotice");
    private String coreType;

    ExamMessageEnum(String coreType) {
        this.coreType = coreType;
    }

    @Override
    public String toString() {
        return coreType;
    }
}
