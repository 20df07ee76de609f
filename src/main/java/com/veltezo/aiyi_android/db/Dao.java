/*
 * Stores reminders in a SQLite table named "remind", opened through MyOpenHelper, keyed by
 * remind_id. saveRemind replaces any row with the same id and joins the second-time list into one
 * comma-separated string. It also computes the alert time with CommonUtil and schedules the
 * reminder before inserting. The two read methods split that string back into a list when they
 * rebuild RemindBean objects. Most methods close the database they open, while getDB returns it
 * still open to the caller.
 */
package com.veltezo.aiyi_android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veltezo.aiyi_android.reminder.RemindBean;
import com.veltezo.aiyi_android.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class Dao {
    /**
     * Asked for a writable database at the start of every method, so no database handle is kept
     * between calls.
     */
    private MyOpenHelper helper;
    /**
     * Only used to hand a Context to CommonUtil.setRemind when a reminder is saved.
     */
    private Context mContext;

    public Dao(Context context) {
        this.helper = new MyOpenHelper(context);
        mContext = context;
    }

    /**
     * 保存一个提醒
     *
     * @param bean 提醒bean
     */
    public long saveRemind(RemindBean bean) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // This query only checks whether a row with this id already exists. Together with the
        // delete below, saving the same remind_id twice leaves exactly one row, so saveRemind acts
        // as a replace.
        Cursor cursor = db.query("remind", new String[]{"remind_id"}, "remind_id=?", new String[]{bean.getRemind_id()}, null, null, null);
        if (cursor.getCount() > 0) {
            db.delete("remind", "remind_id=?", new String[]{bean.getRemind_id()});
        }
        ContentValues values = new ContentValues();
        StringBuffer twoTime = new StringBuffer();
        // Joins the list with commas and no trailing comma. For example, ["08:00", "20:00"] gives
        // "08:00,20:00", a single item gives just that item, and an empty list gives "".
        for (int i = 0; i < bean.getRemind_twoTime().size(); i++) {
            if (i < bean.getRemind_twoTime().size() - 1) {
                twoTime.append(bean.getRemind_twoTime().get(i)).append(",");
            } else {
                twoTime.append(bean.getRemind_twoTime().get(i));
            }
        }
        // The alert time is derived by CommonUtil from the main time plus the second-time list. It
        // is written both into the row and into the bean.
        String alertTime = CommonUtil.getAlertTime(bean.getRemind_time(), bean.getRemind_twoTime());
        values.put("remind_time", bean.getRemind_time());
        values.put("remind_type", bean.getRemind_type());
        values.put("remind_twoTime", twoTime.toString());
        values.put("remind_id", bean.getRemind_id());
        values.put("remind_name", bean.getRemind_name());
        values.put("remind_remark", bean.getRemind_remark());
        values.put("remind_useless", bean.getRemark_useless());
        values.put("remind_labelName", bean.getLabelName());
        values.put("alertTime", alertTime);
        // Set on the bean first so that the bean passed to setRemind already carries the computed
        // alert time.
        bean.setAlertTime(alertTime);
        // Scheduling runs before the insert, so it has already happened whatever the insert
        // returns.
        CommonUtil.setRemind(mContext, bean);
        long insert = db.insert("remind", null, values);
        cursor.close();
        db.close();
        // SQLiteDatabase.insert returns the new row ID, or -1 if the row could not be inserted.
        return insert;
    }

    /**
     * 根据提醒ID,获取一个提醒
     *
     * @param remind_id 提醒ID
     * @return 提醒bean
     */
    public RemindBean getRemindById(String remind_id) {
        SQLiteDatabase db = helper.getWritableDatabase();
        RemindBean remindBean = null;
        // Passing null for columns returns every column. Each value is then read by name through
        // getColumnIndex, so the table's column order does not matter.
        Cursor cursor = db.query("remind", null, "remind_id=?", new String[]{remind_id}, null, null, null);
        // Only the first matching row is used; saveRemind keeps one row per id.
        if (cursor.moveToFirst()) {
            String remind_time = cursor.getString(cursor.getColumnIndex("remind_time"));
            String remind_type = cursor.getString(cursor.getColumnIndex("remind_type"));
            String remindID = cursor.getString(cursor.getColumnIndex("remind_id"));
            String remind_name = cursor.getString(cursor.getColumnIndex("remind_name"));
            String remind_remark = cursor.getString(cursor.getColumnIndex("remind_remark"));
            String remind_useless = cursor.getString(cursor.getColumnIndex("remind_useless"));
            String alertTime = cursor.getString(cursor.getColumnIndex("alertTime"));
            String remind_twoTime = cursor.getString(cursor.getColumnIndex("remind_twoTime"));
            String remind_labelName = cursor.getString(cursor.getColumnIndex("remind_labelName"));
            // Reverses the join done in saveRemind, so "08:00,20:00" becomes two items.
            // String.split drops trailing empty strings, and a stored "" yields a one-element list
            // holding "".
            String[] split = remind_twoTime.split(",");
            List<String> two_time = new ArrayList<>();
            for (int i = 0; i < split.length; i++) {
                two_time.add(split[i]);
            }
            remindBean = new RemindBean(remind_time, remind_type, remind_name, two_time, remindID, remind_remark, remind_useless, alertTime, remind_labelName);
            cursor.close();
            db.close();
        }
        // Stays null when no row has this id.
        return remindBean;
    }

    /**
     * 返回所有的提醒
     */
    public List<RemindBean> getAllRemind() {
        // The list is created up front, so an empty table yields an empty list rather than null.
        List<RemindBean> remindBeanList = new ArrayList<>();
        SQLiteDatabase db = helper.getWritableDatabase();
        String remind_time;
        String remind_type;
        String remindID;
        String remind_name;
        String remind_remark;
        String remind_useless;
        String alertTime;
        String remind_twoTime;
        String remind_labelName;
        RemindBean remindBean;
        // No selection and no ORDER BY, so rows come back in whatever order SQLite returns them.
        Cursor cursor = db.query("remind", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            remind_time = cursor.getString(cursor.getColumnIndex("remind_time"));
            remind_type = cursor.getString(cursor.getColumnIndex("remind_type"));
            remindID = cursor.getString(cursor.getColumnIndex("remind_id"));
            remind_name = cursor.getString(cursor.getColumnIndex("remind_name"));
            remind_remark = cursor.getString(cursor.getColumnIndex("remind_remark"));
            remind_useless = cursor.getString(cursor.getColumnIndex("remind_useless"));
            alertTime = cursor.getString(cursor.getColumnIndex("alertTime"));
            remind_twoTime = cursor.getString(cursor.getColumnIndex("remind_twoTime"));
            remind_labelName = cursor.getString(cursor.getColumnIndex("remind_labelName"));
            // Same comma split as getRemindById, with the same handling of an empty stored string.
            String[] split = remind_twoTime.split(",");
            List<String> two_time = new ArrayList<>();
            for (int i = 0; i < split.length; i++) {
                two_time.add(split[i]);
            }
            remindBean = new RemindBean(remind_time, remind_type, remind_name, two_time, remindID, remind_remark, remind_useless, alertTime, remind_labelName);
            remindBeanList.add(remindBean);
        }
        cursor.close();
        db.close();
        return remindBeanList;
    }

    /**
     * 根据提醒ID,删除一个提醒
     *
     * @param remind_id 提醒ID
     */
    public void deleteRemindById(String remind_id) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Deleting an id that has no row changes nothing.
        db.delete("remind", "remind_id=?", new String[]{remind_id});
        db.close();
    }

    /**
     * The returned database is left open; the caller owns it and must close it.
     */
    public SQLiteDatabase getDB() {
        return helper.getWritableDatabase();
    }
}
