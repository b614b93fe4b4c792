/*
 * Keeps StoreList entries (storeId, storeName) in a StoreList table of the same person.db file and
 * supports reading all, inserting one and deleting all. The constructor opens the database and
 * stores the handle in a static field. Each method refreshes it through getOrOpenDB, then writes
 * in a transaction or reads through a cursor closed in finally. Insert and delete use the context
 * saved by the constructor, while getStoreList uses the one passed in.
 */
package formal.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import formal.bean.StoreList;

import java.util.ArrayList;
import java.util.List;

public class StoreDBHelper {
	private static final String DBNAME = "person.db";
	private static final int VERSION = 1;
	private static SQLiteDatabase db = null;
	private DbHelper helper;
	Context context;
	String storeId;
	String storeName;
	public static class DbHelper extends SQLiteOpenHelper {
		public static final String sql = "create table if not exists "
				+ "StoreList" + "(" + "storeId" + " varchar(255)," + "storeName" + " varchar(255)" + ")";


		/**
		 * Private, so only code inside StoreDBHelper can build it.
		 */
		private DbHelper(Context context) {
			super(context, DBNAME, null, VERSION);
		}

		/**
		 * Both helpers open person.db at version 1, so onCreate runs only for whichever opens the
		 * file first; re-running create-if-not-exists here on every call covers the other case.
		 */
		public static SQLiteDatabase getOrOpenDB(Context context) {
			if (db == null) {
				db = new DbHelper(context).getWritableDatabase();
			}
			db.execSQL(sql);
			return db;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}}
		/**
		 * 查找所有数据
		 */
	public List<StoreList> getStoreList(Context context) {
			this.db = DbHelper.getOrOpenDB(context);
			String sql = "select * from " + "StoreList";
			List<StoreList> stores = new ArrayList<StoreList>();
			Cursor cursor = db.rawQuery(sql, null);
		
			try {
				while (cursor.moveToNext()) {
					StoreList store=new StoreList();
					store.setStoreId(cursor.getString(cursor.getColumnIndex("storeId")));
					store.setStoreName(cursor.getString(cursor.getColumnIndex("storeName")));
					stores.add(store);
				}
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
			return stores;
		}
	
	public void deletStore() {
		db = DbHelper.getOrOpenDB(context);//数据库
		db.beginTransaction(); // 开始事务
		try {
			final String sql = "delete from StoreList";
			db.execSQL(sql);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction(); // 结束事务
		}
	}
	
	/**
	 * Columns are named explicitly, so values bind to storeId then storeName; if execSQL throws,
	 * endTransaction rolls back because success was never marked.
	 */
	public void insertStore(StoreList store) {
		// 打开数据库
		db = DbHelper.getOrOpenDB(context);//数据库
		db.beginTransaction(); // 开始事务
		try {
			db.execSQL("INSERT INTO StoreList(storeId,storeName) VALUES(?, ?)", 
					new Object[] { 
				store.getStoreId(), store.getStoreName()});
			db.setTransactionSuccessful(); // 设置事务成功完成
		} finally {
			db.endTransaction(); // 结束事务
		}
	}
	public StoreDBHelper(Context context) {
		super();
		this.context = context;
		helper = new DbHelper(context);
		this.db = helper.getWritableDatabase();
	}

}
