package cn.com.belterix.classcenter.bean;

import cn.com.belterix.clover.entity.Result;

import java.util.List;

/**
 * Reply of uploading pictures to a class album: the ids of the stored pictures.
 */
public class UploadPicturesModle extends Result {

    private List<String> resourceIds;

    public List<String> getResourceIds() {
        return resourceIds;
    }
}
