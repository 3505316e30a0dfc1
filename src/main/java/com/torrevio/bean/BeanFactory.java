/*
 * Contract for looking up named objects: fetching by name with or without a required type,
 * checking presence, and asking about scope, type and aliases.
 */
package com.torrevio.bean;

import com.torrevio.exception.BeansException;
import com.torrevio.exception.NoSuchBeanDefinitionException;

public interface BeanFactory {

	public static final String CACHE_NAME = "cache_beans.data";

	/**
	 * May return null for an unknown name, as AbstractBeanFactory does.
	 */
	public Object getBean(String name) throws BeansException;

	public Object getBean(String name, Class<?> requiredType)
			throws BeansException;

	public boolean containsBean(String name);

	public boolean isSingleton(String name)
			throws NoSuchBeanDefinitionException;

	public Class<?> getType(String name) throws NoSuchBeanDefinitionException;

	public String[] getAliases(String name);
}
