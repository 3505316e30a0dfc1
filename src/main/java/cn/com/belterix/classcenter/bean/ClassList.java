package cn.com.belterix.classcenter.bean;

import cn.com.belterix.clover.entity.Result;

import java.util.List;

/**
 * Classes found for a class code; one class is joined at once, several are offered in a list.
 */
public class ClassList extends Result {

    private List<ClassBean> list;

    /**
     * One class found by its code.
     */
    public static class ClassBean {
        private String classId;
        private String className;
        private String classCode;

        public String getClassId() {
            return classId;
        }

        public String getClassName() {
            return className;
        }

        public String getClassCode() {
            return classCode;
        }
    }

    public List<ClassBean> getList() {
        return list;
    }
}
