/*
 * Fills annotated fields of an activity or fragment by reflection. The constructor records which
 * host it serves; initConvertView then walks the fields declared on clazz. @ViewInject fields get
 * views or animations by resource id, and @Inject fields get beans from a BeanFactory built from
 * beanLocation. The factory is static, so every context shares it and getHost reads it, and it is
 * rebuilt whenever the bean cache file is absent.
 */
package com.torrevio.view;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.bean.BeanFactory;
import com.torrevio.exception.BeansException;
import com.torrevio.xmlbeanfactory.XmlBeanFactory;
import com.tools.CacheUtils;
import com.tools.HttpUtils;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;

import java.lang.reflect.Field;

public class FoxIocContext {
	
	public static final int TYPE_ACTIVITY = 0;
	public static final int TYPE_FRAGMENT = 1;
	
	private Activity activity;
	private Fragment fragment;
	private View view;
	private Class<?> clazz;
	private String beanLocation;
	private CacheUtils cacheUtils;
	private int currentType = TYPE_ACTIVITY;
	private static BeanFactory beanFactory = null;
	public FoxIocContext(Object obj, View view, Class<?> clazz,String beanLocation) {
		this(obj, clazz, beanLocation);
		this.view = view;
	}
	
	public FoxIocContext(Object obj, Class<?> clazz,String beanLocation) {
		// An object that is neither an Activity nor a Fragment leaves activity null and the type
		// as TYPE_ACTIVITY.
		if(obj instanceof Activity){
			this.activity = (Activity) obj;
			currentType = TYPE_ACTIVITY;
		}else if(obj instanceof Fragment){
			this.fragment = (Fragment) obj;
			this.activity = this.fragment.getActivity();
			currentType = TYPE_FRAGMENT;
		}
		this.clazz = clazz;
		this.beanLocation = beanLocation;
		this.cacheUtils = new CacheUtils(0L, activity);
	}
	
	private BeanFactory getCurrentBeanFactory(){
		// The cache name matches the file XmlResourceLoader writes, so while that file is missing
		// every call builds a new factory.
		if(beanFactory == null || !cacheUtils.isExistDataCache("cache_bean_resource.data"))
			beanFactory = new XmlBeanFactory(beanLocation, activity);
		return beanFactory;
	}
	
	public static HttpUtils getHost(){
		// Null until some context has built the factory.
		return (beanFactory != null) ? (HttpUtils)beanFactory.getBean("httpUtils") : null;
	}
	
	public void initConvertView() {
		// getDeclaredFields leaves out inherited fields, so annotations on a superclass are not
		// processed.
		Field[] fields = clazz.getDeclaredFields();
		if(CollectionUtils.isEmpty(fields))
			return;
		for(Field f:fields){
			f.setAccessible(true);
			try {
				// Fields that already hold a value are skipped, except fragment view fields, which
				// follow the current fragment view; other earlier injection is not overwritten.
				if((currentType == TYPE_ACTIVITY && f.get(activity) != null)
				   || (currentType == TYPE_FRAGMENT && f.get(fragment) != null
				       && f.getAnnotation(ViewInject.class) == null))
					//如果该field已注入
					continue;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			// 视图容器注入
			ViewInject viewInject = f.getAnnotation(ViewInject.class);
			if (viewInject != null) {
				int id = viewInject.id();
				if (id != -1) {
					try {
						// Only a field declared exactly as Animation gets an animation; any other
						// type, Animation subclasses included, receives findViewById's result.
						if (f.getGenericType().equals(Animation.class)) {
							if(currentType == TYPE_ACTIVITY)
								f.set(activity, AnimationUtils.loadAnimation(activity, id));
							else if(currentType == TYPE_FRAGMENT)
								f.set(fragment, AnimationUtils.loadAnimation(view.getContext(), id));
						} else {
							// Fragment views are searched in the view given at construction, not
							// in the activity.
							if(currentType == TYPE_ACTIVITY)
								f.set(activity, activity.findViewById(id));
							else if(currentType == TYPE_FRAGMENT)
								f.set(fragment, view.findViewById(id));
						}
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
			}
			
			// JavaBean容器注入
			Inject inject = f.getAnnotation(Inject.class);
			if (inject != null && !StringUtils.isEmpty(beanLocation)) {
				beanFactory = getCurrentBeanFactory();
				String id = inject.name();
				// Without a name the field name is the bean id, so @Inject on a field called
				// httpUtils looks up bean httpUtils.
				if(StringUtils.isEmpty(id))
					id = f.getName();
				try {
					if(currentType == TYPE_ACTIVITY)
						f.set(activity, beanFactory.getBean(id));
					else if(currentType == TYPE_FRAGMENT)
						f.set(fragment, beanFactory.getBean(id));
				} catch (BeansException e) {
					// A failed lookup or assignment is printed, the field keeps its old value and
					// the loop goes on.
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
			
		}
	}
}
