/*
 * Holds one attendance class record with plain getters and setters. Equality and hashing use only
 * id, so two instances with the same id count as equal in sets and maps whatever their other
 * fields hold.
 */
package cn.com.belterix.schoolreport;

/**
 * 考勤班级信息
 */
public class ClassModel {

    private String director;           //辅导员
    private String memberCount;          //班级人数
    private boolean approve;          //是否批准
    private String classCode;          //班级代码ID
    private String level;             //年级
    private long    id;
    private String  name;
    private String xjClassId;         //xj中对应班级id

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(String memberCount) {
        this.memberCount = memberCount;
    }

    public boolean isApprove() {
        return approve;
    }

    public void setApprove(boolean approve) {
        this.approve = approve;
    }

    public String getClassCode() {
        return classCode;
    }

    public void setClassCode(String classCode) {
        this.classCode = classCode;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getXjClassId() {
        return xjClassId;
    }

    public void setXjClassId(String xjClassId) {
        this.xjClassId = xjClassId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is used rather than instanceof, so an instance of a subclass never equals a
        // plain ClassModel.
        if (o == null || getClass() != o.getClass()) return false;

        ClassModel that = (ClassModel) o;

        if (getId() != that.getId()) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Example: id 7 gives 38. The long is cast to int, so large ids wrap, but equal ids still
        // give equal hashes, as equals requires.
        return (int) (31 + getId());
    }
}
