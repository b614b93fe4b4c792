/*
 * Stores SearchBea records (bId, image, name) in a SearchBea table of the person.db SQLite file
 * and reads them back, either all rows or by a substring match on name. The constructor opens the
 * database through the nested helper and keeps the handle in a static field. Each data method
 * refreshes that handle through getOrOpenDB, then writes inside a transaction or reads through a
 * cursor closed in a finally block.
 */
package formal.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import formal.bean.SearchBea;

import java.util.ArrayList;
import java.util.List;

public class MyDBHelper {
	private static final String DBNAME = "person.db";
	private static final int VERSION = 1;
	/**
	 * Static, so one handle is shared by every MyDBHelper instance and by getOrOpenDB; once set it
	 * is reused rather than reopened.
	 */
	private static SQLiteDatabase db = null;
	private DbHelper helper;
	Context context;
	public static class DbHelper extends SQLiteOpenHelper {
		public static final String sql = "create table if not exists "
				+ "SearchBea" 
				+ "(bId varchar(255), image varchar(255), name varchar(255) )";

		public DbHelper(Context context) {
			super(context, DBNAME, null, VERSION);
		}

		/**
		 * Opens the database only on the first call, but runs the create-if-not-exists statement
		 * on every call, so the SearchBea table exists even when person.db was first created by
		 * another helper whose onCreate made a different table.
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
		 * Uses the context saved by the constructor; values bind by position in table order bId,
		 * image, name, and if execSQL throws, endTransaction rolls back because success was never
		 * marked.
		 */
		public void insertSearchBea(SearchBea searchBea) {
			this.db = DbHelper.getOrOpenDB(context);
			db.beginTransaction(); // 开始事务
			try {
				db.execSQL("INSERT INTO SearchBea VALUES(?,?,?)",
						new Object[] {searchBea.getbId(),searchBea.getImage(),
								searchBea.getName() });
				db.setTransactionSuccessful(); // 设置事务成功完成
			} finally {
				db.endTransaction(); // 结束事务
			}
		}
		
		//查询所有
		public List<SearchBea> getAllBea(Context context) {

			this.db = DbHelper.getOrOpenDB(context);
			String sql = "select * from " + "SearchBea";
			List<SearchBea> beaList = new ArrayList<SearchBea>();
			Cursor cursor = db.rawQuery(sql, null);
			try {
				while (cursor.moveToNext()) {
					SearchBea searchBea = new SearchBea();
					searchBea.setbId(cursor.getString(cursor.getColumnIndex("bId")));
					searchBea.setImage(cursor.getString(cursor.getColumnIndex("image")));
					searchBea.setName(cursor.getString(cursor.getColumnIndex("name")));
					beaList.add(searchBea);
				}
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
			return beaList;
		}
		public List<SearchBea> getSearchBeaWithName(Context context, String data) {
			this.db = DbHelper.getOrOpenDB(context);
			String sql = "select * from " + "SearchBea" + " where " + "name"
					+ " like ?";
			List<SearchBea> searchBeaList = new ArrayList<SearchBea>();
			// The term is wrapped in % wildcards, so "ab" matches a name such as "cabin"; any % or
			// _ inside data also acts as a wildcard.
			Cursor cursor = db.rawQuery(sql, new String[] { "%" + data + "%" });
			try {
				while (cursor.moveToNext()) {
					SearchBea searchBea = new SearchBea();
					searchBea.setbId(cursor.getString(cursor.getColumnIndex("bId")));
					searchBea.setName(cursor.getString(cursor.getColumnIndex("name")));
					searchBea.setImage(cursor.getString(cursor.getColumnIndex("image")));
					searchBeaList.add(searchBea);
				}
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
			return searchBeaList;
		}
		public void deleteAllBea() {
			this.db = DbHelper.getOrOpenDB(context);
			db.beginTransaction(); // 开始事务
			try {
				final String sql = "delete from SearchBea";
				db.execSQL(sql);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction(); // 结束事务
			}
		}
	public MyDBHelper(Context context) {
		super();
		this.context = context;
		helper = new DbHelper(context);
		// Assigns the shared static handle, so later getOrOpenDB calls skip opening and only
		// ensure the table exists.
		this.db = helper.getWritableDatabase();
	}

		}
