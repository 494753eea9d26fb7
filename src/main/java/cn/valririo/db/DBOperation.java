/*
 * Saves measurement records to the measure table and reads them all back, through the database
 * shared by BaseDBOperation. Both operations are static, so the instance accessor is not needed to
 * use them. Saving writes the new row id back into the bean, and reading rebuilds beans column by
 * column.
 */
package cn.valririo.db;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.bean.MeasureBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 测量记录的读写。
 */
public class DBOperation extends BaseDBOperation {
    private static DBOperation instance;

    public static DBOperation getInstance() {
        if (instance == null) {
            instance = new DBOperation();
        }
        return instance;
    }

    public static void saveMeasureBean(MeasureBean bean) {
        ContentValues values = new ContentValues();
        values.put("name", bean.getName());
        values.put("distance", bean.getDistance());
        // insert returns the new _id, or -1 when the insert fails, and that value is stored in the
        // bean either way.
        bean.setId(getDatabase().insert("measure", null, values));
    }

    /**
     * 按保存的先后顺序返回全部记录。
     */
    public static List<MeasureBean> getMeasureList() {
        List<MeasureBean> list = new ArrayList<>();
        // Ordering by the autoincrement _id gives insertion order; an empty table yields an empty
        // list.
        Cursor cursor = getDatabase().query("measure", new String[]{"_id", "name", "distance"}, null, null, null, null, "_id");
        while (cursor.moveToNext()) {
            MeasureBean bean = new MeasureBean();
            bean.setId(cursor.getLong(0));
            bean.setName(cursor.getString(1));
            bean.setDistance(cursor.getString(2));
            list.add(bean);
        }
        cursor.close();
        return list;
    }
}
