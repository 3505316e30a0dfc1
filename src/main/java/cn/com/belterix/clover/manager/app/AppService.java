/*
 * Declares the app's update check, which takes an Android Context and returns an Update or throws
 * HttpException.
 */
package cn.com.belterix.clover.manager.app;

import android.content.Context;

import cn.com.belterix.exception.HttpException;
import cn.com.belterix.lechat.core.entity.Update;

public interface AppService {
	
	/**
	 * 判断是否有新版本更新
	 * @return
	 */
	Update isExistNewVersion(Context context) throws HttpException;
}
