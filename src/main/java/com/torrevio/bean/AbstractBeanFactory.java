/*
 * Builds objects from a Resource description and keeps them in one static map, keyed by bean id
 * and shared by every factory instance. The first construction loads the Resource through the
 * subclass's ResourceLoader. It then instantiates each bean by reflection and fills its properties
 * through setters, using values converted from text or other beans looked up by id. Later
 * instances find the map already filled and skip loading. Lookups read the map, while the scope,
 * type and alias queries return fixed answers.
 */
package com.torrevio.bean;

import cn.com.belterix.clover.AppContext;

import com.torrevio.exception.BeansException;
import com.torrevio.exception.NoSuchBeanDefinitionException;
import com.tools.RegexUtils;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.DateUtils;
import cn.com.belterix.util.StringUtils;

import java.io.FileNotFoundException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractBeanFactory implements BeanFactory {

	public static final String TAG = "FoxIoC-AbstractBeanFactory";

	/**
	 * Static, so all factories share one set of beans. parseBeans always adds a "context" entry,
	 * so after the first parse the size check in the constructor skips loading.
	 */
	private static Map<String, Object> beanMap = new HashMap<String, Object>();

	private Resource resource;

	private ResourceLoader resourceLoader;

	/**
	 * getResourceLoader is an abstract method called from this constructor, so it runs before any
	 * subclass field initialisers. If the location cannot be found, the exception is printed and
	 * parseBeans still runs with resource unset.
	 */
	public AbstractBeanFactory(String location) {
		if (beanMap.size() <= 0) {
			resourceLoader = getResourceLoader();
			try {
				resource = resourceLoader.getResource(location);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			parseBeans();
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void parseBeans() {
		// Put in before the configured beans, so a bean whose id is "context" replaces it, and a
		// ref to "context" resolves to the app context.
		beanMap.put("context", AppContext.getInstance());
		// Beans are visited in the key order of Resource's LinkedHashMap, which is insertion
		// order. This matters because refs are resolved only from objects already in beanMap.
		for (String key : resource.getBeans().keySet()) {
			Bean bean = resource.getBean(key);
			// A missing entry ends the whole loop, not just this key.
			if (bean == null)
				break;
			try {
				Object obj = null;
				Class clazz = Class.forName(bean.getClazz());
				// Only beans without constructor args are instantiated. For any other bean, obj
				// stays null, no properties are set, and the id is mapped to null.
				if (CollectionUtils.isEmpty(bean.getConstructorArgs())) {
					obj = clazz.newInstance();
				}
				if (obj != null && !StringUtils.isEmpty(bean.getProperties())) {
					for (Property property : bean.getProperties()) {
						// Both the field and a setter taking exactly the field's type must be
						// declared on the class itself. getDeclaredField and getDeclaredMethod do
						// not find inherited members.
						Field field = clazz
								.getDeclaredField(property.getName());
						field.setAccessible(true);
						String methodName = buildFieldSetMethodName(property
								.getName());
						Method method = clazz.getDeclaredMethod(methodName,
								field.getType());
						if (StringUtils.isEmpty(property.getRef())) {
							String value = property.getValue() == null ? null
									: property.getValue().toString();
							// A text field takes the value as it is. Otherwise the value types are
							// checked in this order: integer, long, boolean, date, double, float,
							// then plain string, so "5" goes to an int setter.
							if(field.getType() == String.class){
								method.invoke(obj, value);
							}else if(RegexUtils.isInteger(value)){
								method.invoke(obj, Integer.parseInt(value));
							}else if(RegexUtils.isLong(value)){
								method.invoke(obj, Long.parseLong(value));
							}else if(RegexUtils.isBoolean(value)){
								method.invoke(obj, Boolean.parseBoolean(value));
							}else if(RegexUtils.isDate(value)){
								method.invoke(obj, DateUtils.generateDateFrom(value));
							}else if(RegexUtils.isDouble(value)){
								method.invoke(obj, Double.parseDouble(value));
							}else if(RegexUtils.isFloat(value)){
								method.invoke(obj, Float.parseFloat(value));
							}else{
								method.invoke(obj, value);
							}
						} else {
							// The ref is looked up in beanMap, not in the Resource, so a ref to a
							// bean placed later in the order gets null.
							method.invoke(obj, getBean(property.getRef()));
						}
					}
				}
                // Reached only if every property was set. Any exception above is printed, this
                // bean is left out of the map, and the loop moves on to the next key.
                beanMap.put(bean.getId(), obj);
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Uppercases the first letter and prefixes "set", so userName gives setUserName. An empty name
	 * throws StringIndexOutOfBoundsException from substring.
	 */
	private String buildFieldSetMethodName(String fieldName) {
		return StringUtils.concat(new String[] { "set", fieldName.substring(0, 1).toUpperCase(),
				fieldName.substring(1) });
	}

	public abstract ResourceLoader getResourceLoader();

	@Override
	public Object getBean(String name) throws BeansException {
		return beanMap.get(name);
	}

	@Override
	public Object getBean(String name, Class<?> requiredType)
			throws BeansException {
		// requiredType is ignored, and the stored object is returned without a check or cast.
		return getBean(name);
	}

	@Override
	public boolean containsBean(String name) {
		return beanMap.containsKey(name);
	}

	@Override
	public boolean isSingleton(String name) throws NoSuchBeanDefinitionException {
		// A fixed answer for every name, whether or not the bean exists.
		return false;
	}

	@Override
	public Class<?> getType(String name) throws NoSuchBeanDefinitionException {
		return null;
	}

	@Override
	public String[] getAliases(String name) {
		return null;
	}

	/**
	 * Holds its own empty map, separate from the static beanMap used for lookups.
	 */
	class BeanMap implements Serializable {

		private Map<String, Object> beans;

		public BeanMap() {
			beans = new HashMap<String, Object>();
		}
	}
}
