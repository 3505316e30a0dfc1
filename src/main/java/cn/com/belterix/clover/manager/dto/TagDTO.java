package cn.com.belterix.clover.manager.dto;

import cn.com.belterix.tweet.entity.Tag;

import java.io.Serializable;

/**
 * A class, subject or receiver group as listed by the server, turned into a Tag for the choosers.
 */
public class TagDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private int num;

    public Tag toTag() {
        Tag tag = new Tag();
        tag.setId(id);
        tag.setTitle(name);
        tag.setNum(num);
        return tag;
    }
}
