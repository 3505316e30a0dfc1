package cn.com.belterix.classcenter.bean;

/**
 * A school level offered when joining a class by search.
 */
public class JoinLevelModel {

    private String id;
    private String levelName;

    public String getId() {
        return id;
    }

    public String getLevelName() {
        return levelName;
    }
}
