/*
 * Callbacks a file-list view implements to receive refreshed or further pages, errors, and
 * outcomes of file operations.
 */
package cn.com.belterix.onlinedisk.ui.view;

import cn.com.belterix.onlinedisk.bean.OnlineDiskFileListResult;

public interface IOnlinediskView {
	void refreash(OnlineDiskFileListResult result);

	void loadMore(OnlineDiskFileListResult result);

	void showError();

	void operateFailed(String result);

	void operateSuccess(String result);

	/**
	 * Reports a completed delete with the file id and its list position, so the view can drop that
	 * row.
	 */
	void deleteSuccess(String fileId, int position);
}
