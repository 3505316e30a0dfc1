package cn.com.belterix.activity.bean;

import cn.com.belterix.clover.manager.dto.AttachmentDTO;

import java.io.Serializable;
import java.util.List;

/**
 * Works (or the result) handed in for an activity. microResult tells that the entries are micro
 * lessons rather than plain files.
 */
public class OpusListBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<AttachmentDTO> list;
    private boolean microResult;

    public List<AttachmentDTO> getList() {
        return list;
    }

    public boolean isMicroResult() {
        return microResult;
    }
}
