/*
 * Searches app messages through the course API on a background thread and turns each returned
 * message into a highlighted APP_MSG result. The first parameter is the page number, which is also
 * stored in the ResponseValue; the second is passed straight to getAppMsgs as its second argument.
 */
package cn.com.belterix.search.task;

import cn.com.belterix.appstore.bean.AppMsg;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.view.fragment.AppListFragment;
import cn.com.belterix.course.api.CourseApi;
import cn.com.belterix.course.api.CourseApiImpl;
import cn.com.belterix.search.bean.Location;
import cn.com.belterix.search.bean.ResponseValue;
import cn.com.belterix.search.bean.ResultType;
import cn.com.belterix.search.bean.WebResultHolder;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class SearchAppMsgTask extends BaseTask<Integer, ResponseValue> {

	private String search;

	public SearchAppMsgTask(String search) {
		this.search = search;
	}

	@Override
	protected ResponseValue doInBackground(Integer... params) {
		CourseApi baseService = new CourseApiImpl();
		try {
			// A null reply, unparsable JSON or any other exception ends in a null result; only a
			// reply marked unsuccessful reports its message through publishProgress.
			String str = baseService.getAppMsgs(params[0], params[1], null, search);
			if (str != null) {
				AppListFragment.AppMsgList apl = new Gson().fromJson(str, AppListFragment.AppMsgList.class);
				if (apl != null) {
					if (apl.isSuccess()) {
						List<WebResultHolder<AppMsg>> resultList = new ArrayList<>(apl.list.size());
						for (AppMsg am : apl.list) {
							WebResultHolder<AppMsg> holder = new WebResultHolder<>(am, ResultType.APP_MSG);
							int level = Location.LEVEL_TITLE;
							// The app name is tried first; only when it lacks the key is the
							// message searched, and then the match is at subtitle level. For key
							// "ab" and message "12ab", the range is 2 to 4.
							int index = am.getAppName().indexOf(search);
							if (index == -1) {
								index = am.getMessage().indexOf(search);
								level = Location.LEVEL_SUB_TITLE;
							}
							if (index != -1) {
								holder.setLocation(index, index + search.length());
								holder.getLocation().level = level;
							}
							holder.setKey(search);
							holder.setTitle(am.getAppName());
							holder.setSubTitle(am.getMessage());
							holder.setIcon(am.getIcon());
							resultList.add(holder);
						}
						ResponseValue responseValue;
						// The short list is a subList view of the first three results, so it
						// shares storage with the full list.
						if (resultList.size() > 3) {
							responseValue = new ResponseValue(resultList, resultList.subList(0, 3));
						} else {
							responseValue = new ResponseValue(resultList, resultList);
						}
						responseValue.setPage(params[0]);
						return responseValue;
					} else {
						publishProgress(new HttpConnectException(apl.getMsg()));
					}
				}
			}
		} catch (Exception e) {
		}
		return null;
	}
}
