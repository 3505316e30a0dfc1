package cn.com.belterix.weike.bean;

import java.io.Serializable;

/**
 * A course a micro lesson can be published to; passed back from the course chooser as an
 * Intent extra.
 */
public class ClassCourse implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String courseName;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }
}
