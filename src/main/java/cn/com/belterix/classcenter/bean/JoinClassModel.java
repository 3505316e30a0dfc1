package cn.com.belterix.classcenter.bean;

/**
 * A class offered when joining a class by school, level and grade.
 */
public class JoinClassModel {

    private String id;
    private String className;

    public String getId() {
        return id;
    }

    public String getClassName() {
        return className;
    }
}
