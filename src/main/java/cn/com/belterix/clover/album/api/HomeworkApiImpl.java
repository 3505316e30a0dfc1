/*
 * Sends teacher homework requests without keeping state: each method reads the teacher id from the
 * AppContext host, fetches HttpUtils from the bean factory and builds a URL under its host plus
 * services/lexin/course/homework/{tuid}. correctHomework posts params and an optional file, while
 * nextNncorrect sends a GET.
 */
package cn.com.belterix.clover.album.api;

import android.text.TextUtils;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.exception.HttpException;

import com.tools.HttpUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class HomeworkApiImpl implements HomeworkApi{

	@Override
	public String correctHomework(String suid, String homeworkId, String path,
			String length, String score)  throws HttpException{
		AppContext context = AppContext.getInstance();
		String tuid = context.getHost().getId();
		HttpUtils httpUtils = (HttpUtils)BeanFactoryProxy.getBean("httpUtils");
		String url = new StringBuilder().append(httpUtils.getHost())
				.append("services/lexin/course/homework/")
				.append(tuid).append("/correct/")
				.append(suid).append("/").append(homeworkId).toString();
		Map<String, File> attachments = null;
		Map<String, Object> parameters = new HashMap<String, Object>();
		// A file is attached, and duration sent, only when path is non-null; otherwise attachments
		// stays null. The length argument goes out under the key duration.
		if(path != null){
			attachments = new HashMap<String, File>();
			File file = new File(path);
			attachments.put(path, file);
			parameters.put("duration", length);
		}
		parameters.put("tuid", tuid);
		parameters.put("suid", suid);
		parameters.put("homeworkId", homeworkId);
		// TextUtils.isEmpty covers both null and "", so a missing score adds no key.
		if(!TextUtils.isEmpty(score)){
			parameters.put("score",score);
		}
		return httpUtils.httpPostForString(context,url, parameters, attachments);
	}

	@Override
	public String nextNncorrect(String homeworkId) throws HttpException {
		Map<String, Object> params = new HashMap<String, Object>();
		String tuid = AppContext.getInstance().getHost().getId();
		params.put("tuid", tuid);
		params.put("homeworkId", homeworkId);
		HttpUtils httpUtils = (HttpUtils)BeanFactoryProxy.getBean("httpUtils");
		String url = new StringBuilder().append(httpUtils.getHost())
				.append("services/lexin/course/homework/")
				.append(tuid).append("/uncorrect/next/").append(homeworkId).toString();
		// tuid and homeworkId end up both in the path and in the params handed to formatUrl.
		url = httpUtils.formatUrl(url, params);
		return httpUtils.httpGetForString(AppContext.getInstance(),url);
	}

}
