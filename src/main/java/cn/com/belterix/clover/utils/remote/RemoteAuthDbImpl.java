/*
 * Stores download records as ClassFileDTO rows through an xUtils DbUtils handle and rebuilds
 * RemoteJob objects from them. Status values are 0 while running, 1 when finished and 2 after an
 * error. getAllRemoteJobs turns status 1 into a progress of 100, so callers can tell finished jobs
 * from the rest.
 */
package cn.com.belterix.clover.utils.remote;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;

import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;

import java.util.ArrayList;
import java.util.List;

public class RemoteAuthDbImpl implements RemoteDb {

	private DbUtils mDb;

	public RemoteAuthDbImpl(Context cxt) {
		mDb = DbManager.getCloverDbUtils(cxt);
		mDb.configAllowTransaction(true);
	}

	@Override
	public boolean addToLibrary(ClassFileDTO classFileEntry) {
		boolean bool = false;
		// Each new or re-added record starts as running, overwriting any earlier finished or error
		// status.
		classFileEntry.setStatus(0);
		try {
			mDb.saveOrUpdate(classFileEntry);
			bool = true;
		} catch (DbException e) {
			bool = false;
		}
		return bool;
	}

	@Override
	public void setStatus(ClassFileDTO classFileEntry, State state) {
		// Database failures are only printed; the status on the DTO in memory is already changed
		// either way.
		switch (state) {
		case RUNNING:
			classFileEntry.setStatus(0);
			try {
				mDb.update(classFileEntry);
			} catch (DbException e) {
				e.printStackTrace();
			}
			break;
		case FINISHED:
			classFileEntry.setStatus(1);
			try {
				mDb.update(classFileEntry);
			} catch (DbException e) {
				e.printStackTrace();
			}
			break;
		case ERRO:
			classFileEntry.setStatus(2);
			try {
				mDb.update(classFileEntry);
			} catch (DbException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public ArrayList<RemoteJob> getAllRemoteJobs() {
		AppContext application = AppContext.getInstance();
		List<ClassFileDTO> rd = null;
		ArrayList<RemoteJob> mAllJobs = new ArrayList<RemoteJob>();
		try {
			rd = mDb.findAll(ClassFileDTO.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// A failed query yields null rather than an empty list, so callers must handle both.
		if (rd == null) {
			mAllJobs = null;
		} else {
			for (ClassFileDTO classFileEntry : rd) {
				String uid = classFileEntry.getUid();
				// Only records owned by the current host account become jobs; records of other
				// users stay in the table untouched.
				if (uid.equals(application.getHost().getId())) {

					RemoteJob mRemoteJob = new RemoteJob(0, classFileEntry);
					if(classFileEntry.getStatus() == 1)
						mRemoteJob.setProgress(100);
					mAllJobs.add(mRemoteJob);
				}
			}
		}
		return mAllJobs;
	}

	@Override
	public void remove(RemoteJob remote) {
		try {
			mDb.delete(remote.getClassFile());
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

}
