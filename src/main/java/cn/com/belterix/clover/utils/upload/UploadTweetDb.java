/*
 * Stores tweets as upload records through the xUtils DbUtils handle from DbManager and rebuilds
 * upload jobs from them. Each reader loads every Tweet row and keeps only rows whose uid equals
 * the current host's id. It then filters by the status column, where 1 means finished and 2
 * failed. A failed query makes a reader return null rather than an empty list. Writes pass
 * DbException to the caller, except addToLibrary, which turns it into false.
 */
package cn.com.belterix.clover.utils.upload;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.tweet.entity.Tweet;
import cn.com.belterix.util.StringUtils;

import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;

import java.util.ArrayList;
import java.util.List;

public class UploadTweetDb implements UploadDb<Tweet> {

    private DbUtils mDb;

    public UploadTweetDb(Context context) {
        mDb = DbManager.getCloverDbUtils(context);
        mDb.configAllowTransaction(true);
    }

    @Override
    public boolean addToLibrary(Tweet tweet) {

        boolean result = false;
        try {
            // saveOrUpdate inserts a new row or updates the row with the same id, so adding a
            // tweet again is not a failure.
            mDb.saveOrUpdate(tweet);
            result = true;
        } catch (DbException e) {

        }
        return result;
    }

    @Override
    public ArrayList<UploadJob<Tweet>> getAllUploadJobs() {

        ArrayList<UploadJob<Tweet>> mJobs = new ArrayList<UploadJob<Tweet>>();

        List<Tweet> mList = null;
        try {
            mList = mDb.findAll(Tweet.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (mList == null)
            mJobs = null;
        else {

            for (Tweet t : mList) {

                String uid = t.getUid();

                // Rows with an empty uid, or another user's uid, are skipped.
                if (!StringUtils.isEmpty(uid)
                        && uid.equals(AppContext.getInstance().getHost().getId())) {

                    // Jobs rebuilt from storage get start id 0 because no service command is
                    // attached yet.
                    UploadJob<Tweet> job = new UploadJob<Tweet>(0, t);

                    // A finished row (status 1) starts at 100 percent, so a later removal takes it
                    // from the completed list; any other status starts at 0.
                    if (t.getStatus() == 1) {
                        job.setProgress(100);
                    }

                    mJobs.add(job);
                }
            }
        }

        return mJobs;
    }

    @Override
    public void remove(UploadJob<Tweet> job) throws DbException {
        mDb.delete(job.getUploadData());
    }

    @Override
    public void setStatus(Tweet tweet, int statusCode) throws DbException {
        tweet.setStatus(statusCode);
        // Only the status column is written; other tweet fields changed in memory are not saved by
        // this call.
        mDb.update(tweet, "status");
    }

    @Override
    public ArrayList<UploadJob<Tweet>> getUploadFailedJobs() {

        ArrayList<UploadJob<Tweet>> mJobs = new ArrayList<UploadJob<Tweet>>();

        List<Tweet> mList = null;
        try {
            mList = mDb.findAll(Tweet.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (mList == null)
            mJobs = null;
        else {

            for (Tweet t : mList) {

                String uid = t.getUid();

                if (!StringUtils.isEmpty(uid)
                        && uid.equals(AppContext.getInstance().getHost().getId())) {

                    UploadJob<Tweet> job = new UploadJob<Tweet>(0, t);

                    // （status == 2）的为上传失败的
                    if (t.getStatus() == 2) {
                        mJobs.add(job);
                    }
                }
            }
        }

        return mJobs;
    }

    @Override
    public List<Tweet> getUploadFailedDatas() {
        List<Tweet> mList = null;
        List<Tweet> list = null;
        try {
            list = mDb.findAll(Tweet.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (list == null)
            mList = null;
        else {
            // Here the result list is created only after the query succeeds, so a null query
            // result still gives null.
            mList = new ArrayList<Tweet>();
            for (Tweet t : list) {

                String uid = t.getUid();

                if (!StringUtils.isEmpty(uid)
                        && uid.equals(AppContext.getInstance().getHost().getId())) {

                    if (t.getStatus() == 2) {
                        mList.add(t);
                    }
                }
            }
        }

        return mList;
    }

    @Override
    public void removeFromLibrary(Tweet t) throws DbException {
        mDb.delete(t);
    }

}
