/*
 * Finds stored subject texts that contain a keyword for the current host user, by running a LIKE
 * query on the mail_subject table. Once a query finds no rows, the instance stops querying and
 * returns null on every later call.
 */
package cn.com.belterix.mail.utils;

import android.database.Cursor;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.mail.bean.SubjectInfo;

import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;

import java.util.ArrayList;
import java.util.List;

public class MailPredicate {

	private String uid;
	/**
	 * Latches to true after the first empty result. It is never reset on this instance.
	 */
	private boolean isEmpty;
	
	public MailPredicate() {
		// The user id is captured once at construction and is used to filter every query.
		this.uid = AppContext.getInstance().getHost().getId();
	}
	
	
	public List<String> filteredArray(String keyword) {
		List<String> collect = null;
		if (!isEmpty) {
			DbUtils db = DbManager.getCloverDbUtils(null);
			try {
				db.createTableIfNotExist(SubjectInfo.class);
			} catch (DbException e) {
				// If the table cannot be created, the method returns null.
				return collect;
			}
			// The single element expands to two selected columns, so index 0 below is content.
			String[] columns = { "content,uid" };
			// Wraps the keyword for a substring match, so "abc" becomes "%abc%".
			String args = "%" + keyword + "%";
			String[] querys = new String[] { args, uid };
			Cursor cursor = db.getDatabase().query("mail_subject", columns,
					"content like ? and uid = ?", querys, null, null, null);
			try {
				if (cursor == null || !cursor.moveToFirst()) {
					isEmpty = true;
				} else {
					collect = new ArrayList<String>(cursor.getCount());
					do {
						String content = cursor.getString(0);
						collect.add(content);
					} while (cursor.moveToNext());
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return collect;
	}
	
}
