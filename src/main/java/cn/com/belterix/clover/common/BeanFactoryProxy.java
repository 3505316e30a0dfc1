/*
 * Returns one lazily created, shared instance per service name: the first getBean call for a name
 * builds the object, and later calls return the same one.
 */
package cn.com.belterix.clover.common;

import cn.com.belterix.homework.api.HomeWorkImpl;
import cn.com.belterix.tweet.api.TweetApiImpl;

import com.tools.HttpUtils;

/*************************************
 * 服务bean生成工厂
 * 
 *************************************/
public class BeanFactoryProxy {
	
	public static final String HTTP_U = "httpUtils";
	public static final String TweetService= "tweetService";
	public static final String HomeWorkService= "homeWorkService";
	
	private static HttpUtils httpUtils;
	private static TweetApiImpl tweetServiceImpl;
	private static HomeWorkImpl homeWorkImpl;

	/**
	 * An unknown name returns null; a null name throws NullPointerException from the String
	 * switch.
	 */
	public static Object getBean(String name){
		Object obj = null;
		switch (name) {
		case HomeWorkService:
			if(homeWorkImpl == null)
				homeWorkImpl = new HomeWorkImpl();
			obj = homeWorkImpl;
			break;
		case TweetService:
			if(tweetServiceImpl == null)
				tweetServiceImpl = new TweetApiImpl();
			obj = tweetServiceImpl;
			break;
		case HTTP_U:
			if(httpUtils == null)
				httpUtils = new HttpUtils(System.getProperty("clover.server", "https://api.host.example/"));
			obj = httpUtils;
			break;
		default:
			break;
		}
		return obj;
	}
}
