/*
 * Reads bean definitions from an XML file in the assets folder into a Resource and keeps a copy in
 * the cache file cache_bean_resource.data. getResource prefers the cached copy and parses the XML
 * only when the cache is missing or reads back as null. Only a parse made when no cache existed is
 * saved. initResource walks the document with a pull parser, turning bean tags into Bean objects
 * and property tags into properties of the last bean.
 */
package com.torrevio.xmlbeanfactory;

import android.content.Context;
import android.util.Xml;

import cn.com.belterix.clover.AppContext;

import com.torrevio.bean.Bean;
import com.torrevio.bean.Property;
import com.torrevio.bean.Resource;
import com.torrevio.bean.ResourceLoader;
import com.torrevio.bean.Scope;
import com.torrevio.bean.Tags;
import cn.com.belterix.util.LogUtils;
import com.tools.CacheUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 解析XML资源文件类
 */
public class XmlResourceLoader implements ResourceLoader {

	public static final String TAG = "FoxIoC-XmlResourceLoader";
	/**
	 * Set from the application object during field initialisation, so it is ready when the
	 * constructor builds cacheUtils.
	 */
	private Context context = AppContext.getInstance();
	private CacheUtils cacheUtils;
	
	public XmlResourceLoader(){
		cacheUtils = new CacheUtils(0L, context);
	}
	
	@SuppressWarnings("resource")
	private Resource initResource(Resource resource, String location) {
		if(resource == null){
			resource = new Resource();
		}
		XmlPullParser parser = Xml.newPullParser();
		Bean bean = null;
		Property property = null;
		InputStream input = null;
		try {
			//从assets目录下获取
			input = context.getAssets().open(location); 
			parser.setInput(input, "UTF-8");
			int event = parser.getEventType();
			while(event != XmlPullParser.END_DOCUMENT){
				String tagName = parser.getName();
				switch(event){
				case XmlPullParser.START_TAG:
					// Attributes are read by position: 0 is the id, 1 is the class and the
					// optional 2 is the scope. Any scope other than PROTOTYPE gives SINGLETON.
					if(tagName.equals(Tags.BEAN.getTag())){
						bean = new Bean();
						bean.setClazz(parser.getAttributeValue(1));
						bean.setId(parser.getAttributeValue(0));
						if(parser.getAttributeCount() > 2) {
							if(Scope.PROTOTYPE.equals(parser.getAttributeValue(2)))
								bean.setScope(Scope.PROTOTYPE);
							else
								bean.setScope(Scope.SINGLETON);
						} else {
							bean.setScope(Scope.SINGLETON);
						}
						resource.addBean(bean);
					}else if(tagName.equals(Tags.PROPERTY.getTag())){
						property = new Property();
						property.setName(parser.getAttributeValue(0));
						if(parser.getAttributeCount() > 1)
							property.setRef(parser.getAttributeValue(1));
						else
							property.setRef(null);
						// nextText reads the element's text and moves the parser to its end tag.
						// The property joins the bean most recently opened.
						property.setValue(parser.nextText());
						bean.addProperty(property);
					}
					break;
				}
				event = parser.next();
			}
		} catch (IOException e) {
			// On a read or parse error, the beans gathered so far are returned.
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} finally {
			try {
				if(input != null){
					input.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return resource;
	}
	
	/**
	 * 解析XML文件
	 */
	@Override
	public Resource getResource(String location) throws FileNotFoundException {
		Resource resource = new Resource();
		// While the cache exists, location is not read, so edits to the XML are not seen until the
		// cache file is gone.
		if(cacheUtils.isExistDataCache("cache_bean_resource.data")){
			LogUtils.d("存在缓存文件");
			resource = (Resource) cacheUtils.readObject("cache_bean_resource.data");
			if(resource == null){
				resource = initResource(resource, location);
			}
		}else{
			LogUtils.d("不存在缓存文件");
			resource = initResource(resource, location);
			cacheUtils.saveObject(resource, "cache_bean_resource.data");
		}
		return resource;
	}
}
