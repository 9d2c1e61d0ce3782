/*
 * Opens the on-device account database through one shared SQLiteOpenHelper and defines its single
 * account table. onCreate runs the CREATE TABLE statement. onUpgrade renames the old table,
 * recreates it through onCreate, copies the listed columns back and drops the copy, all in one
 * transaction. DBManager reads the table name through getAccountTableName.
 */
package com.galbevel.gamesdk.sqlDb;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galbevel.gamesdk.api.GiantSdkApi;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;

public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "giant_account.db";
	private static final int DB_VERSION = 1;
	private static final String accountTableName = "tb_giant_account";
	private static final String tempTableName = "tb_giant_account_temp";
	private static DBHelper mInstance = null;

	/**
	 * Source columns read from the renamed table during an upgrade.
	 */
	private String old_columns = "uid ," +
			"viewName , " +
			"mobile ," +
			"authCode , " +
			"loginType ," +
			"token ," +
			"account ," +
			"info";

	/**
	 * Target columns in the recreated table; _id is left out, so copied rows receive fresh
	 * autoincrement ids.
	 */
	private String new_columns = "uid ," +
			"viewName , " +
			"mobile ," +
			"authCode , " +
			"loginType ," +
			"token ," +
			"account ," +
			"info";

	/**
	 * IF NOT EXISTS lets onCreate run safely inside onUpgrade after the old table has been renamed
	 * away.
	 */
	private static final String giantAccountSQL = "CREATE TABLE IF NOT EXISTS " + accountTableName + " (_id integer primary key autoincrement, " +
			"uid text," +
			"viewName text, " +
			"mobile text," +
			"authCode text, " +
			"loginType integer," +
			"token text," +
			"account text," +
			"info text" +
			");";

	private DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static DBHelper getInstance(Context context) {
		if (mInstance == null) {
			// Double-checked creation means only the first caller's Context builds the helper, and
			// contexts passed later are ignored.
			synchronized (GiantSdkApi.class) {
				if (mInstance == null) {
					mInstance = new DBHelper(context);
				}
			}
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		ZTGiantCommonUtils.ZTLog.d("onCreate：创建数据库表");
		db.execSQL(giantAccountSQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		ZTGiantCommonUtils.ZTLog.d("onUpgrade：更新数据库表 ,oldVersion = " + oldVersion + ",  newVersion = " + newVersion);
		if(newVersion >= oldVersion){
			try {
				db.beginTransaction();//开始事务

				String sql = "ALTER TABLE " + accountTableName + " RENAME TO " + tempTableName;
				db.execSQL(sql);//将原表修改为临时表

				// The old table now has the temporary name, so this call creates an empty table
				// under the original name.
				onCreate(db);//创建新表

				// Columns are paired by position, so old_columns and new_columns list the same
				// fields in the same order.
				sql = "INSERT INTO " + accountTableName + " (" + new_columns + ")  SELECT " + old_columns + " FROM " + tempTableName;
				db.execSQL(sql);//从临时表中恢复旧数据到新表中


				sql = "DROP TABLE IF EXISTS " + tempTableName;
				db.execSQL(sql);//删除临时表

				db.setTransactionSuccessful();//设置事务标记为成功，不设置会回滚
			} catch (SQLException ex) {
				// An SQLException skips setTransactionSuccessful, so endTransaction rolls back the
				// rename, the new table and the copy, and the error is printed rather than
				// rethrown.
				ex.printStackTrace();
			} finally {
				db.endTransaction();//事务结束
			}
		}
	}

	public static String getAccountTableName(){
		return accountTableName;
	}
}
