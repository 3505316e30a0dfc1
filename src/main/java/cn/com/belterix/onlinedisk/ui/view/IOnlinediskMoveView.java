/*
 * Callbacks for a file-move screen: all file-list callbacks plus save and file-operation success.
 */
package cn.com.belterix.onlinedisk.ui.view;

public interface IOnlinediskMoveView extends IOnlinediskView {
	void onSavefileSuccess(String result);

	void onFileOperateSuccess(String result);

}
