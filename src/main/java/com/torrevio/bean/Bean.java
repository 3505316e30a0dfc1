package com.torrevio.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One bean definition read from the bean XML: its id, the class to instantiate, its scope, and the
 * properties set on it after construction. Serializable because the whole Resource is cached.
 */
public class Bean implements Serializable {

    private static final long serialVersionUID = -3093744862357436117L;

    private String id;

    /**
     * Fully qualified class name, loaded with Class.forName by the factory.
     */
    private String clazz;

    private Scope scope = Scope.SINGLETON;

    /**
     * Properties in document order; the factory calls their setters in this order.
     */
    private List<Property> properties = new ArrayList<Property>();

    /**
     * The factory instantiates only beans without constructor arguments.
     */
    private List<Property> constructorArgs = new ArrayList<Property>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getClazz() {
        return clazz;
    }

    public void setClazz(String clazz) {
        this.clazz = clazz;
    }

    public Scope getScope() {
        return scope;
    }

    public void setScope(Scope scope) {
        this.scope = scope;
    }

    public List<Property> getProperties() {
        return properties;
    }

    public void addProperty(Property property) {
        properties.add(property);
    }

    public List<Property> getConstructorArgs() {
        return constructorArgs;
    }
}
