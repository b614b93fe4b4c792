// Stand-in for LitePal 1.x (org.litepal:core), which no registry serves: only the members the app
// calls. Each model's String fields are kept as TEXT columns of a table named after the class, in
// the app's database "litepal.db".
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class DataSupport {

    public static <T> List<T> findAll(Class<T> modelClass) {
        SQLiteDatabase db = open(modelClass);
        List<T> list = new ArrayList<>();
        try (Cursor c = db.query(modelClass.getSimpleName(), null, null, null, null, null, "id")) {
            while (c.moveToNext()) {
                T row = modelClass.getDeclaredConstructor().newInstance();
                for (Field f : fields(modelClass)) {
                    f.set(row, c.getString(c.getColumnIndex(f.getName())));
                }
                list.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            db.close();
        }
        return list;
    }

    public static int deleteAll(Class<?> modelClass) {
        SQLiteDatabase db = open(modelClass);
        try {
            return db.delete(modelClass.getSimpleName(), null, null);
        } finally {
            db.close();
        }
    }

    public boolean save() {
        SQLiteDatabase db = open(getClass());
        try {
            ContentValues values = new ContentValues();
            for (Field f : fields(getClass())) {
                values.put(f.getName(), (String) f.get(this));
            }
            return db.insert(getClass().getSimpleName(), null, values) != -1;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } finally {
            db.close();
        }
    }

    private static List<Field> fields(Class<?> modelClass) {
        List<Field> list = new ArrayList<>();
        for (Field f : modelClass.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && f.getType() == String.class) {
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    /** Opens the database of the running application and creates the model's table if missing. */
    private static SQLiteDatabase open(Class<?> modelClass) {
        Context app;
        try {
            app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        SQLiteDatabase db = app.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
        StringBuilder sql = new StringBuilder("create table if not exists " + modelClass.getSimpleName()
                + " (id integer primary key autoincrement");
        for (Field f : fields(modelClass)) {
            sql.append(", ").append(f.getName()).append(" text");
        }
        db.execSQL(sql.append(")").toString());
        return db;
    }
}
