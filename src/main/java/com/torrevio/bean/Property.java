package com.torrevio.bean;

import java.io.Serializable;

/**
 * One property of a bean definition: either a reference to another bean (ref) or a literal value
 * taken from the tag's text.
 */
public class Property implements Serializable {

    private static final long serialVersionUID = 4508471839624907453L;

    private String name;

    /**
     * Id of the referenced bean; null when the property carries a literal value.
     */
    private String ref;

    private Object value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
