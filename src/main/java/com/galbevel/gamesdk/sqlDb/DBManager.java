/*
 * Reads and writes account rows through the writable database taken from the shared DBHelper.
 * Every call works on table_name, which starts as the account table and can be changed with
 * setTable_name. Row helpers insert, batch-insert, update and delete by viewName, uid or a
 * caller-given clause. Query helpers either map rows into AccountBean objects and close their
 * cursor, or return a cursor moved to its first row that the caller must close. insterOrUpdate
 * uses queryCount to decide between update and insert.
 */
package com.galbevel.gamesdk.sqlDb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galbevel.gamesdk.mvpBean.AccountBean;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
	private DBHelper dbHelper;
	private SQLiteDatabase db;
	private String table_name;

	public DBManager(Context context) {
		table_name =  DBHelper.getAccountTableName();
		dbHelper = DBHelper.getInstance(context);
		// The database is opened once here and kept for the life of this manager.
		db = dbHelper.getWritableDatabase();
	}

	public void close() {
		// This closes the database handle obtained from the shared helper in the constructor.
		if(db != null)
			db.close();
	}

	public void setTable_name(String name){
		table_name = name;
	}

	/**
	 * 插入一行，返回行id
	 *
	 * @param args
	 */
	public long add(ContentValues args) {
		// SQLiteDatabase.insert returns -1 instead of throwing when the row cannot be written.
		long rowId = db.insert(table_name, null, args);
		return rowId;
	}

	/**
	 * 在一个事务中批量插入账号
	 */
	public void addList(List<AccountBean> accountBeen) {
		// All rows commit together at the end; a row whose insert fails returns -1 without
		// throwing, so the other rows still commit.
		db.beginTransaction();
		try {
			for (AccountBean bean : accountBeen) {
				ContentValues cv = new ContentValues();
				cv.put("uid", bean.getUid());
				cv.put("viewName", bean.getView_name());
				cv.put("mobile", bean.getMobile());
				cv.put("authCode", bean.getAuthCode());
				cv.put("loginType", bean.getType());
				cv.put("token", bean.getToken());
				cv.put("account", bean.getAccount());
				// info is always stored as an empty string.
				cv.put("info", "");
				db.insert(table_name, null, cv);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public boolean updateByName(ContentValues args, String name) {
		// Returns true when at least one row matched the name.
		return db.update(table_name, args, "viewName = ?", new String[] { name }) > 0;
	}

	public boolean updateByUid(ContentValues args, String uid) {
		return db.update(table_name, args, "uid = ?", new String[] { uid }) > 0;
	}

	public boolean update(ContentValues values, String clause, String where) {
		// clause is a single column name, so update(values, "account", "abc") updates rows where
		// account = 'abc'.
		return db.update(table_name, values, clause + " = ?", new String[] { where }) > 0;
	}

	public boolean update(ContentValues values, String clause, String[] where) {
		// Here clause is a full where expression whose ? placeholders are filled from where in
		// order.
		return db.update(table_name, values, clause, where) > 0;
	}

	/**
	 * Example: count 1 updates that uid's row, count 0 inserts values, and count 2 or more only
	 * logs and writes nothing; the method returns 1 in every case, and data supplies only the uid.
	 */
	public int insterOrUpdate(ContentValues values, AccountBean data){
		int count = queryCount(data.getUid());
		ZTGiantCommonUtils.ZTLog.d("insterOrUpdate count = "+count);
		if(count == 1){
			updateByUid(values, data.getUid());
		}else if(count == 0){ //没有数据
			add(values);
		}else{
			ZTGiantCommonUtils.ZTLog.d("数据库存在多个相同uid用户");
		}
		return 1;

	}

	public List<AccountBean> queryByUid(String uid) {
		List<AccountBean> list = new ArrayList<>();
		// DISTINCT over all columns includes _id, so each stored row stays separate even when its
		// other fields match.
		Cursor mCursor = db.query(true, table_name, null, "uid = ?", new String[] { uid },
				null, null, null, null);
		if (mCursor != null && mCursor.getCount() > 0) {
			while (mCursor.moveToNext()) {
				// token and account are not filled here, unlike in queryAll.
				AccountBean accountBean = new AccountBean();
				accountBean.uid = mCursor.getString(mCursor.getColumnIndex("uid"));
				accountBean.view_name = mCursor.getString(mCursor.getColumnIndex("viewName"));
				accountBean.authCode = mCursor.getString(mCursor.getColumnIndex("authCode"));
				accountBean.type = mCursor.getInt(mCursor.getColumnIndex("loginType"));
				accountBean.mobile = mCursor.getString(mCursor.getColumnIndex("mobile"));
				list.add(accountBean);
			}
		}
		if (mCursor != null)
			mCursor.close();
		return list;
	}

	/**
	 * Reads authCode from the first matching row, and returns null when the uid has no row.
	 */
	public String queryAuthCode(String uid) {
		String authCode = null;
		Cursor mCursor = db.query(true, table_name, null, "uid = ?", new String[] { uid },
				null, null, null, null);
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			authCode = mCursor.getString(mCursor.getColumnIndex("authCode"));
		}
		if (mCursor != null)
			mCursor.close();
		return authCode;
	}

	public int queryCount(String uid) {
		int count = 0;
		Cursor mCursor = db.query(true, table_name, null, "uid = ?", new String[] { uid },
				null, null, null, null);
		if (mCursor != null && mCursor.getCount() > 0) {
			// Each matching row counts, because _id makes every row distinct.
			count = mCursor.getCount();
		}
		if (mCursor != null)
			mCursor.close();
		ZTGiantCommonUtils.ZTLog.d("查询count = "+count);
		return count;
	}

	public int queryLoginType(String uid) {
		// Returns 0 when the uid has no row.
		int type = 0;
		Cursor mCursor = db.query(true, table_name, null, "uid = ?", new String[] { uid },
				null, null, null, null);
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			type = mCursor.getInt(mCursor.getColumnIndex("loginType"));
		}
		if (mCursor != null)
			mCursor.close();
		return type;
	}

	public List<String> queryAllName() {
		// DISTINCT on viewName alone, so a name stored on several rows appears once.
		Cursor mCursor = db.query(true, table_name, new String[] { "viewName" }, null, null,
				null, null, null, null);
		List<String> list = new ArrayList<>();
		if (mCursor != null && mCursor.getCount() > 0) {
			while (mCursor.moveToNext()) {
				String viewName = mCursor.getString(mCursor.getColumnIndex("viewName"));
				list.add(viewName);
			}
		}
		if (mCursor != null)
			mCursor.close();
		return list;
	}

	public synchronized List<AccountBean> queryAll() {
		List<AccountBean> list = new ArrayList<>();
		// Any exception is caught and printed, and the rows read before it are still returned.
		try {
			Cursor mCursor = db.query(true, table_name, null, null, null, null, null, null, null);
			if (mCursor != null && mCursor.getCount() > 0) {
				while (mCursor.moveToNext()) {
					AccountBean accountBean = new AccountBean();
					accountBean.uid = mCursor.getString(mCursor.getColumnIndex("uid"));
					accountBean.view_name = mCursor.getString(mCursor.getColumnIndex("viewName"));
					accountBean.authCode = mCursor.getString(mCursor.getColumnIndex("authCode"));
					accountBean.type = mCursor.getInt(mCursor.getColumnIndex("loginType"));
					accountBean.token = mCursor.getString(mCursor.getColumnIndex("token"));
					accountBean.account = mCursor.getString(mCursor.getColumnIndex("account"));
					accountBean.mobile = mCursor.getString(mCursor.getColumnIndex("mobile"));
					list.add(accountBean);
				}
			}
			if (mCursor != null)
				mCursor.close();
		}catch (Exception e){
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 查询指定列，返回已移到首行的游标
	 */
	public Cursor queryOneColumns(String[] args) {
		Cursor mCursor = db.query(true, table_name, args, null, null, null, null, null, null);
		if (mCursor != null) {
			// An empty result leaves moveToFirst() false, so callers must check the cursor before
			// reading it and must close it.
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public Cursor query(String[] projection, String selection, String[] selectionArgs) {
		Cursor mCursor = db.query(true, table_name, projection, selection, selectionArgs, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public boolean deleteByName(String args) {
		return db.delete(table_name, "viewName = ?", new String[] { args }) > 0;
	}

	public boolean deleteByUID(String uid) {
		return db.delete(table_name, "uid = ?", new String[] { uid }) > 0;
	}

	public boolean delete(String selection, String[] selectionArgs) {
		return db.delete(table_name, selection, selectionArgs) > 0;
	}

	/**
	 * execute sql statement
	 *
	 * @param sql
	 */
	public Cursor excuteSQL(String sql) {
		// The SQL runs as given with no bound arguments.
		Cursor mCursor = db.rawQuery(sql, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * 删除所有的数据
	 *
	 * @return
	 */
	public int deleteAll() {
		// A null where clause deletes every row; the return value is how many rows were removed.
		return db.delete(table_name, null, null);
	}

}
