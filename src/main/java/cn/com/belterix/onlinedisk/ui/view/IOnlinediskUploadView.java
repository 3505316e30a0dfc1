/*
 * Callback through which an upload screen receives the disk space query result.
 */
package cn.com.belterix.onlinedisk.ui.view;

import cn.com.belterix.onlinedisk.bean.OnlineDiskSpaceResult;

public interface IOnlinediskUploadView {

	void getSpaceSuccess(OnlineDiskSpaceResult result);

}
