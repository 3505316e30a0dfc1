/*
 * Keeps local bill records keyed by id in the database that DbManager.getCloverDbUtils returns,
 * using xUtils DbUtils. Records can be saved, deleted by id, have only their status changed, or be
 * queried by status. Each method gets its DbUtils on every call. A DbException is caught and not
 * passed on, so callers get no error, and queryBillList then returns null.
 */
package cn.com.belterix.aipay;

import android.content.Context;

import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import java.util.List;

public class PayDbModel {
	
	public void saveBillRecord(Context cxt, String id){
		DbUtils mDb = DbManager.getCloverDbUtils(cxt);
		BillRecord record = new BillRecord(id);
		try {
			mDb.save(record);
		} catch (DbException e) {
		}
	}
	
	public void deleteBillRecord(Context cxt,String id){
		DbUtils mDb = DbManager.getCloverDbUtils(cxt);
		WhereBuilder builder = WhereBuilder.b("id", "=", id);
		try {
			mDb.delete(BillRecord.class, builder);
		} catch (DbException e) {
		}
	}
	
	public void updateBillStatus(Context cxt, String id,int status){
		DbUtils mDb = DbManager.getCloverDbUtils(cxt);
		WhereBuilder builder = WhereBuilder.b("id", "=", id);
		BillRecord record = new BillRecord(id);
		record.setStatus(status);
		try {
			// Only the "status" column is written on rows whose id matches; the record's other
			// fields are not written.
			mDb.update(record, builder, "status");
		} catch (DbException e) {
		}
	}
	
	public List<BillRecord> queryBillList(Context cxt, int status){
		DbUtils mDb = DbManager.getCloverDbUtils(cxt);
		List<BillRecord> bills = null;
		WhereBuilder builder = WhereBuilder.b("status", "=", status);
		try {
			bills = mDb.findAll(BillRecord.class, builder);
		} catch (DbException e) {
		}
		return bills;
	}

}
