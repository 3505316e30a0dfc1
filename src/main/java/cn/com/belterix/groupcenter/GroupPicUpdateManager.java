/*
 * Holds one shared Observable that broadcasts refresh events. freshPic sends a status string such
 * as PIC, NOTICE or FILE, and freshEditPic sends an edited album item. setChanged comes before
 * each notify, because without it observers are not called.
 */
package cn.com.belterix.groupcenter;

import cn.com.belterix.groupcenter.bean.GroupAlbumListModel;

import java.util.Observable;

public class GroupPicUpdateManager extends Observable {
	public static final String PIC = "pic";
	public static final String NOTICE = "notice";
	public static final String FILE = "file";

	private static GroupPicUpdateManager instance = new GroupPicUpdateManager();

	public static GroupPicUpdateManager getInstance() {
		return instance;
	}

	private GroupPicUpdateManager() {

	}

	public void freshPic(String statu) {
		setChanged();
		notifyObservers(statu);
	}
	
	public void freshEditPic(GroupAlbumListModel item){
		setChanged();
		notifyObservers(item);
	}

}
