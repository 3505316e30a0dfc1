/*
 * Serializable registry of Bean definitions keyed by each bean's id. Insertion order is kept, and
 * that order is the order in which AbstractBeanFactory builds the beans.
 */
package com.torrevio.bean;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class Resource implements Serializable {

    private static final long serialVersionUID = 6161125793440676278L;

    private LinkedHashMap<String, Bean> beans = new LinkedHashMap<String, Bean>();

    public LinkedHashMap<String, Bean> getBeans() {
        return beans;
    }

    public void setBeans(LinkedHashMap<String, Bean> beans) {
        this.beans = beans;
    }

    public void addBean(Bean bean) {
        // A later bean with the same id replaces the earlier one, but keeps the earlier one's
        // position in the order.
        beans.put(bean.getId(), bean);
    }

    public void removeBean(String key) {
        beans.remove(key);
    }

    public void removeBean(Bean bean) {
        removeBean(bean.getId());
    }

    public void modifyBean(Bean bean) {
        // Replaces only an existing id; a bean with an unknown id is ignored, not added.
        if (beans.containsKey(bean.getId())) {
            beans.put(bean.getId(), bean);
        }
    }

    public Bean getBean(String id) {
        return beans.get(id);
    }

}
