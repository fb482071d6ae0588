/*
 * Keeps Order rows in a private SQLite table and reads them back oldest first. Each public method
 * opens its own writable database through open, does one insert, query or delete, and closes it,
 * so no connection is held between calls. A row is found by orderId together with isReportFail, so
 * one order can have a row of each kind.
 */
package com.eltator.gamesdk.sql.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.eltator.gamesdk.sql.dao.Order;
import com.eltator.gamesdk.utils.ContextHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The order table: payments not yet confirmed (isReportFail 0) and failed media reports (1).
 */
public class OrderDbUtils {
    private static final String TABLE = "tw_order";
    private static OrderDbUtils defaultInstance;

    /**
     * Lazily created; the instance holds no state between calls.
     */
    public static OrderDbUtils getDefault() {
        if (defaultInstance == null) {
            defaultInstance = new OrderDbUtils();
        }
        return defaultInstance;
    }

    private SQLiteDatabase open(Context context) {
        // A null context falls back to ContextHolder, which must already hold a context; either
        // way the application context is used.
        Context app = (context != null ? context : ContextHolder.getContext()).getApplicationContext();
        // Database file eltator_order.db at schema version 1; onCreate makes the table the first
        // time the file is opened.
        return new SQLiteOpenHelper(app, "eltator_order.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, orderId TEXT, payParams TEXT, isReportFail INTEGER)");
            }

            // Runs only if the version passed above rises past 1.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    public void saveOrderInfo(Context context, Order order) {
        SQLiteDatabase db = open(context);
        ContentValues values = new ContentValues();
        values.put("orderId", order.getOrderId());
        values.put("payParams", order.getPayParams());
        values.put("isReportFail", order.getIsReportFail());
        // No uniqueness rule, so saving the same order again adds a second row.
        db.insert(TABLE, null, values);
        db.close();
    }

    public Order queryFirstOrderInfoByOrderId(Context context, String orderId, int isReportFail) {
        // Both values are bound as strings; the INTEGER column's affinity still matches "0"
        // against 0.
        List<Order> orders = query(context, "orderId = ? AND isReportFail = ?", orderId, String.valueOf(isReportFail));
        // The oldest match by id, or null when there is none.
        return orders.isEmpty() ? null : orders.get(0);
    }

    public Order queryFirstOrderInfoByPayFail(Context context) {
        // Oldest row still marked 0, or null.
        List<Order> orders = queryOrderInfoByReportFail(context, 0);
        return orders.isEmpty() ? null : orders.get(0);
    }

    public List<Order> queryOrderInfoByReportFail(Context context, int isReportFail) {
        return query(context, "isReportFail = ?", String.valueOf(isReportFail));
    }

    public void delOrderInfo(Context context, String orderId, int isReportFail) {
        SQLiteDatabase db = open(context);
        // Removes every row matching both values, not only the first.
        db.delete(TABLE, "orderId = ? AND isReportFail = ?", new String[]{orderId, String.valueOf(isReportFail)});
        db.close();
    }

    private List<Order> query(Context context, String where, String... args) {
        SQLiteDatabase db = open(context);
        // Ordered by id so results come oldest first; the columns are read by index 0 to 2 in the
        // order listed here.
        Cursor cursor = db.query(TABLE, new String[]{"orderId", "payParams", "isReportFail"}, where, args, null, null, "id");
        List<Order> orders = new ArrayList<>();
        while (cursor.moveToNext()) {
            Order order = new Order();
            order.setOrderId(cursor.getString(0));
            order.setPayParams(cursor.getString(1));
            order.setIsReportFail(cursor.getInt(2));
            orders.add(order);
        }
        cursor.close();
        // The cursor is closed before the database.
        db.close();
        return orders;
    }
}
