/*
 * Loads the user's contact groups either from the local contact database or from the server,
 * depending on a Boolean refresh flag. loadContactsFromNet picks the JSON shape by the host's role
 * (teacher, parent or student) and, for non-teachers, replaces the cached copy. doInBackground
 * tries the cache first unless a refresh is asked for, and falls back to the network when the
 * cache is empty. Any failure is published as an AlbumConnectException and the result stays null.
 */
package cn.com.belterix.clover.album.task;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassRoomApi;
import cn.com.belterix.clover.album.api.ClassRoomApiImpl;
import cn.com.belterix.clover.model.ContactGroup;
import cn.com.belterix.contact.bean.ConversionContact;
import cn.com.belterix.clover.utils.DBContactsHelper;
import cn.com.belterix.exception.HttpException;

import com.google.gson.Gson;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;
import cn.com.belterix.util.CollectionUtils;

import java.util.List;

public class LoadContactsTask extends BaseTask<Boolean, List<ContactGroup>>{
	
	/**
	 * These fields are resolved when the task object is constructed, so the host must already be
	 * available at that point.
	 */
	AppContext appContext = AppContext.getInstance();
	DbUtils db = DbManager.getCloverDbUtils(appContext);
	String uid = appContext.getHost().getId();

	private List<ContactGroup> loadContactsFromNet() throws HttpException {
		ClassRoomApi service = new ClassRoomApiImpl();
		String data = service.loadContacts(mContext);
		Gson gson = new Gson();
		List<ContactGroup> list = null;
		// The reply is decoded into a role-specific wrapper. A host that is none of the three
		// roles leaves the list null.
		if (appContext.getHost().isTeacher()) {
			ConversionContact.TeacherContact ct = gson.fromJson(data, ConversionContact.TeacherContact.class);
			list = ct.getExGroups();
		}else if (appContext.getHost().isParent()) {
			ConversionContact.ParentContact ct = gson.fromJson(data, ConversionContact.ParentContact.class);
			list = ct.getExGroups();
		}else if (appContext.getHost().isStudent()) {
			ConversionContact.StudentContact ct = gson.fromJson(data, ConversionContact.StudentContact.class);
			list = ct.getExGroups();
		}
		// Only non-teacher lists are written back, and each write replaces the whole table, so
		// this method never writes the cache for teachers.
		if(list!=null && !appContext.getHost().isTeacher()){
			DBContactsHelper.getInstance().deleteAll();
			DBContactsHelper.getInstance().saveAll(list);
		}
		return list;
	}
	
	@Override
	protected List<ContactGroup> doInBackground(Boolean... params) {
		List<ContactGroup> list = null;
		// A null array or a false first value selects cache-first loading; true forces a network
		// reload.
		if (params == null || !params[0]) {
			try {
				list = DBContactsHelper.getInstance().findAll();
				if (CollectionUtils.isEmpty(list)) {
					list = loadContactsFromNet();
				} else {
					// For a teacher, the second group of a cached list is flagged as loaded.
					if (appContext.getHost().isTeacher()){
						list.get(1).setLoaded(true);
					}
				}
			} catch (Exception e) {
				publishProgress(new AlbumConnectException(e.getMessage()));
			}
		} else {
			try {
				list = loadContactsFromNet();
			} catch (Exception e) {
				publishProgress(new AlbumConnectException(e.getMessage()));
			}
		}
		return list;
	}

}
