/*
 * Queries, on the app executor, the auth status of five fixed app ids and stores the results as
 * message forward flags in the setting manager.
 */
package cn.com.belterix.clover.model;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.api.SettingApiImpl;
import cn.com.belterix.clover.bean.AppAuthBean;
import cn.com.belterix.clover.bean.AppBean;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;

import com.google.gson.Gson;

public class QueryAppHelper {
	public void initAppStatus() {
		AppContext.getInstance().getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				SettingApiImpl service = new SettingApiImpl();
				try {
					// Each result is matched back by id below; an id absent from the reply leaves
					// its flag false.
					String result = service.queryAppStatus("ca88c0a6ba1040bdb16fa71241b72beb", "9f24993a1401400f8302e857189b0b7d", "40c3ff9bbf8a4099a8d91c8fe5ba3787", "00dd286646df4307977e728fb61cbe4f", "d9b5e67d6e204d35a80c551ec6d7609d");
					// A reply that is not JSON changes no flags.
					if(StringUtils.isJson(result)) {
						Gson gson = new Gson();
						AppBean bean = gson.fromJson(result, AppBean.class);
						// An unsuccessful reply or an empty list clears all five flags.
						if(bean.isSuccess() && !CollectionUtils.isEmpty(bean.getList())) {
							boolean letter = false , yLetter = false, disk = false, yDisk = false,yNotice = false;
							for(AppAuthBean ab : bean.getList()) {
								if("ca88c0a6ba1040bdb16fa71241b72beb".equals(ab.getId())) {
									letter = ab.isAuth();
								}
								if("9f24993a1401400f8302e857189b0b7d".equals(ab.getId())) {
									yLetter = ab.isAuth();
								}
								if("40c3ff9bbf8a4099a8d91c8fe5ba3787".equals(ab.getId())) {
									yDisk = ab.isAuth();
								}
								if("00dd286646df4307977e728fb61cbe4f".equals(ab.getId())) {
									disk = ab.isAuth();
								}
								if("d9b5e67d6e204d35a80c551ec6d7609d".equals(ab.getId())) {
									yNotice = ab.isAuth();
								}
							}
							// Flags are passed as letter, yLetter, disk, yDisk, yNotice, so the
							// fourth id's result comes before the third's.
							AppContext.getInstance().getSettingManager().setMsgForwardFlag(letter , yLetter , disk , yDisk,yNotice);
						} else {
							AppContext.getInstance().getSettingManager().setMsgForwardFlag(false , false , false , false,false);
						}
					}
				} catch (Exception e) {
					// Any error is only printed, and the flags keep their previous values.
					e.printStackTrace();
				}
			}
		});
	}
}
