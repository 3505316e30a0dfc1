/*
 * Lists the two bean scopes, prototype and singleton.
 */
package com.torrevio.bean;

public enum Scope {

    PROTOTYPE, SINGLETON;

}
