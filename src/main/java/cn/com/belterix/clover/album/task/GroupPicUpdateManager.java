/*
 * A process-wide observable that tells registered observers to refresh album and file views,
 * passing either a flag string or an edited album model.
 */
package cn.com.belterix.clover.album.task;

import cn.com.belterix.groupcenter.bean.GroupAlbumListModel;

import java.util.Observable;

/**
 * 
 * 改变后更新界面
 * String = "notice" 刷新 公告相册
 * String = "pic" 刷新 班级相册
 * String = "file" 刷新 班级文件
 * Model = 修改值后刷新
 *
 */
public class GroupPicUpdateManager extends Observable {
	
	public static final String NOTICE = "notice";
	public static final String PIC = "pic";
	public static final String FILE = "file";
	
	/**
	 * Created eagerly when the class loads, and the private constructor keeps it the only
	 * instance.
	 */
	private static GroupPicUpdateManager instance = new GroupPicUpdateManager();
	
	
	public static GroupPicUpdateManager getInstance() {
		return instance;
	}
	
	private GroupPicUpdateManager() {
		
	}
	
	public void freshPic(String flag) {
		// java.util.Observable ignores notifyObservers unless setChanged was called first, so both
		// methods mark the change before notifying.
		setChanged();
		notifyObservers(flag);
	}
	
	public void freshEditPic(GroupAlbumListModel model) {
		setChanged();
		notifyObservers(model);
	}

}
