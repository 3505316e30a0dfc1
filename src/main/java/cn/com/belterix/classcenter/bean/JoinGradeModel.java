package cn.com.belterix.classcenter.bean;

/**
 * A grade offered when joining a class by search.
 */
public class JoinGradeModel {

    private String id;
    private String gradeName;

    public String getId() {
        return id;
    }

    public String getGradeName() {
        return gradeName;
    }
}
