package cn.com.belterix.classcenter.bean;

import java.util.List;

/**
 * The albums of one class, as the "choose album" request returns them per class.
 */
public class ClassAlbumList {

    private String classFullName;
    private List<AlbumModel> albumList;

    public String getClassFullName() {
        return classFullName;
    }

    public List<AlbumModel> getAlbumList() {
        return albumList;
    }
}
