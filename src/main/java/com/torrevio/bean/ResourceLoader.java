/*
 * Turns a location string into a Resource, and throws FileNotFoundException when nothing is found
 * there.
 */
package com.torrevio.bean;

import java.io.FileNotFoundException;

public interface ResourceLoader {

	public static final String CACHE_NAME = "cache_bean_resource.data";

	public Resource getResource(String location) throws FileNotFoundException;
}
