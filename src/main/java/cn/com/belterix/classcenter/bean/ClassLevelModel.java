package cn.com.belterix.classcenter.bean;

import java.util.List;

/**
 * Reply of the class level request when creating a class.
 */
public class ClassLevelModel {

    private boolean success;
    private String msg;
    private List<Level> list;

    /**
     * One level (grade) a new class can be put in.
     */
    public static class Level {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public List<Level> getList() {
        return list;
    }
}
