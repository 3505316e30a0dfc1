package cn.com.belterix.platcontacts.bean;

/**
 * A teacher of the school tree, mapping the teacher id of the tree to the user id.
 */
public class TeacherListDTO {

    private String teacherId;
    private String userId;

    public String getTeacherId() {
        return teacherId;
    }

    public String getUserId() {
        return userId;
    }
}
