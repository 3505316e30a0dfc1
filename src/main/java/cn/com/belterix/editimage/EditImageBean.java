package cn.com.belterix.editimage;

import java.io.Serializable;

/**
 * One image handed to the image editor (EditImageActivity) when a teacher marks a student's
 * answer: the image's resource id and whether the teacher has edited (drawn on) it. A list of
 * these travels in the editor's Intent (Intent.EXTRA_STREAM), so the bean is Serializable.
 */
public class EditImageBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private boolean edited;

    public EditImageBean() {
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isEdited() {
        return edited;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }
}
