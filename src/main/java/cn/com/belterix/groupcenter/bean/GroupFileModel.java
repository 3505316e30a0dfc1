package cn.com.belterix.groupcenter.bean;

import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;

import java.util.List;

/**
 * Reply of the group file list.
 */
public class GroupFileModel extends MsgResult {

    private List<ClassFileDTO> list;

    public List<ClassFileDTO> getList() {
        return list;
    }
}
