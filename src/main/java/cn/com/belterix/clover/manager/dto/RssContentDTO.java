package cn.com.belterix.clover.manager.dto;

import java.io.Serializable;
import java.util.List;

/**
 * The articles of one RSS feed.
 */
public class RssContentDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<RssListDTO> list;

    public List<RssListDTO> getList() {
        return list;
    }
}
