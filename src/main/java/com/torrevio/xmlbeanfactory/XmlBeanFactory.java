/*
 * Bean factory whose definitions come from the XML asset at resourcesLocations; getResourceLoader
 * returns a new XmlResourceLoader on every call.
 */
package com.torrevio.xmlbeanfactory;

import android.content.Context;

import com.torrevio.bean.AbstractBeanFactory;
import com.torrevio.bean.ResourceLoader;

public class XmlBeanFactory extends AbstractBeanFactory {

	/**
	 * 通过XML文档来解析成BeanFactory，
	 * @param resourcesLocations 资源文件（XML文件所在的路径）
	 */
	public XmlBeanFactory(String resourcesLocations,Context mContext) {
		super(resourcesLocations);
	}

	@Override
	public ResourceLoader getResourceLoader() {
		return new XmlResourceLoader();
	}

}
