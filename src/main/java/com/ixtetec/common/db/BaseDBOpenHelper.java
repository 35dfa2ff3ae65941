/*
 * Defines the single SQLite database, its six tables and its lifecycle: onCreate builds every
 * table, and a version change in either direction drops all six tables and rebuilds them, so
 * stored rows do not survive it. Each table is created from SQL assembled with StringBuilder, run
 * by execSQL and then logged. Access goes through the synchronized getInstance, which keeps one
 * helper so every adapter opens the same database.
 */
package com.ixtetec.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixtetec.xp.common.util.LogUtil;

/**
 * DB帮助类
 * 
 */
public class BaseDBOpenHelper extends SQLiteOpenHelper {

    /**
     * Changing this number, up or down, makes the next open call onUpgrade or onDowngrade, which
     * both discard all data; without a change, existing databases keep their old table layout,
     * because creation uses create table if not exists.
     */
    protected static final int DATABASE_VERSION = 311;

    /**
     * File name in the app's database directory; changing it starts a new, empty database and
     * leaves the old file in place.
     */
    protected static final String DATABASE_NAME = "campaign_sdk.db";

    private static BaseDBOpenHelper mInstance = null;

    /**
     * 构造方法
     */
    private BaseDBOpenHelper(Context context) {
        // A null cursor factory selects the default cursor; SQLiteOpenHelper opens the file only
        // on the first getWritableDatabase or getReadableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * 创建表
     */
    private void createAllTable(SQLiteDatabase db) {
        // Order is free because no table references another; every create uses if not exists, so
        // running this on a database that already holds some tables only adds the missing ones.
        createCampaignTable(db);
        createClickTable(db);
        createEventTable(db);
        createSessionTable(db);
        createMessageTable(db);
        createKrEventTable(db);
    }

    /**
     * 创建campaign表
     */
    private void createCampaignTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("create table if not exists  ");
        // Each column is appended as a comma, name and type, so a new column needs only another
        // append before the closing parenthesis; promotion_time is declared int, which SQLite
        // gives INTEGER affinity like the integer columns.
        sql.append("campaign_table").append("(").append("id").append(" integer PRIMARY KEY autoincrement ")

        .append(",").append("campaign_id").append(" text ")
        // 广告类型:1:LocalNotify, 2:Drawer, 3:CenterDialog,4:FullAppWall,
        .append(",").append("campaign_type").append(" integer ")
        // 真正广告类型:1:LocalNotify, 2:Drawer, 3:CenterDialog,4:FullAppWall,
        .append(",").append("real_campaign_type").append(" integer ")
        // 推广应用包名
        .append(",").append("package_name").append(" text ")
        // 推广应用版本号
        .append(",").append("package_version").append(" text ")
        // 推广应用名称
        .append(",").append("app_name").append(" text ")
        .append(",").append("app_description").append(" text ")
        // logo链接
        .append(",").append("logo_url").append(" text   ")
        // 下载链接
        .append(",").append("downloadUrl").append(" text   ")
        // 应用页链接
        .append(",").append("content_url").append(" text   ")
        // 是否已经打开并统计
        .append(",").append("is_click").append(" integer ")
        // 是否已经展示并统计
        .append(",").append("is_show").append(" integer ")
        // 激励广告是否是旧数据
        .append(",").append("is_old").append(" integer ")

        // 通知栏标题
        .append(",").append("title").append(" text ")
        // 通知栏子标题
        .append(",").append("subtitle").append(" text ")
        // 是否推广推广应用
        .append(",").append("promotion").append(" integer ")
        // 激励广告状态 (Active, Inactive, Delete)
        .append(",").append("status").append(" text ")
        // 打开此campaign的时间
        .append(",").append("click_time").append(" text ")
        // 别名
        .append(",").append("app_alias").append(" text ")
        // 所属placementName
        .append(",").append("placement_name").append(" text ")
        .append(",").append("display_order").append(" integer ")
        // 推广优先级
        .append(",").append("promotionPriority").append(" integer ")
        // 推广图片
        .append(",").append("promotionPic").append(" text ")

        // 展示统计地址
        .append(",").append("impression_url").append(" text ")
        // 扩展参数
        .append(",").append("expand_parameter").append(" text ")
        // 推广上线时间
        .append(",").append("promotion_time").append(" int ")
        // 按钮文字
        .append(",").append("button_word").append(" text ")
        // 应用截图
        .append(",").append("screen_pic").append(" text ")

        .append(",").append("placement_id").append(" text ").append(",").append("promotion_id").append(" text ").append(",").append("media").append(" text ").append(",").append("expired_at").append(
                " integer ")

                .append(");");
        // An SQLException from malformed SQL propagates out of onCreate or onUpgrade and makes the
        // open fail.
        db.execSQL(sql.toString());
        LogUtil.i("sql: " + sql);
    }

    /**
     * 创建点击表
     */
    private void createClickTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("create table if not exists  ");
        // click_table declares no primary key, so rows are told apart only by SQLite's implicit
        // rowid, and the same campaign can be recorded any number of times.
        sql.append("click_table").append("(")

        // 包名
        .append("package_name").append(" text ").append(",")
                // 广告id
                .append("campaign_id").append(" text ")
                // 广告类型
                .append(",").append("campaign_type").append(" integer ")
                // 广告类型
                .append(",").append("real_campaign_type").append(" integer ")
                // 点击时间
                .append(",").append("click_time").append(" integer ")
                // 名称
                .append(",").append("app_name").append(" text ")
                // impression_url
                .append(",").append("impression_url").append(" text ")
                // 别名
                .append(",").append("app_alias").append(" text ").append(",").append("placement_name").append(" text ").append(",").append("placement_id")
                .append(" text ").append(",").append("expand_parameter").append(" text ")

                // 结束
                .append(");");
        db.execSQL(sql.toString());
        LogUtil.i("sql: " + sql);
    }

    /**
     * 创建事件表
     */
    private void createEventTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("create table if not exists  ");
        // id is integer primary key without autoincrement, so it aliases the rowid: an insert
        // without an id gets max(id)+1, and an id freed by deleting the highest row can be reused,
        // unlike in the autoincrement tables; status defaults to 0.
        sql.append("event_table").append("(").append("id")
                // id
                .append(" integer primary key")
                // 激励广告ID
                .append(",").append("campaign_id").append(" text ")
                // 推广应用唯一标识
                .append(",").append("app_id").append(" text ")
                // placementId
                .append(",").append("place_id").append(" text ")
                // 激励广告类型
                .append(",").append("campaign_type").append(" text ")
                // 广告事件类型(URLType,Install,Open..)
                .append(",").append("_type").append(" integer")
                // 执行时间
                .append(",").append("action_time").append(" text ")
                // 包名
                .append(",").append("product_name").append(" text ")
                // 事件状态(未发送和已发送)
                .append(",").append("status").append(" integer default 0 ")
                // impression_url
                .append(",").append("impression_url").append(" text ").append(",").append("expand_parameter").append(" text ").append(");");

        db.execSQL(sql.toString());
        LogUtil.i("sql: " + sql);
    }

    /**
     * 创建事件表
     */
    private void createKrEventTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("create table if not exists  ");
        // Shares id, cmd and time with message_table and adds event columns; time here is integer
        // while event_time is text.
        sql.append("kr_event_table").append("(").append("id").append(" integer PRIMARY KEY autoincrement ")
        // kr 命令
        .append(",").append("cmd").append(" text ")
        // kr 用户点击时间
        .append(",").append("time").append(" integer ")
        // kr 事件名称
        .append(",").append("event_name").append(" text ")
        // kr 事件值
        .append(",").append("event_value").append(" text ")
        // kr 事件点击时间
        .append(",").append("event_time").append(" text ")
         .append(");");
           
        db.execSQL(sql.toString());
        LogUtil.i("sql: " + sql);
    }
    
	private void createMessageTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("create table if not exists  ");
        sql.append("message_table").append("(").append("id").append(" integer PRIMARY KEY autoincrement ")
        // kr 命令
        .append(",").append("cmd").append(" text ")
        // kr 用户点击时间
        .append(",").append("time").append(" integer ")
        // kr 消息
        .append(",").append("message").append(" text ")
         .append(");");
           
        db.execSQL(sql.toString());
        LogUtil.i("sql: " + sql);
    }

    /**
     * 创建session表
     */
	private void createSessionTable(SQLiteDatabase db) {

        StringBuilder sql = new StringBuilder("create table if not exists  ");
        // begin and end have text affinity, so values compare as strings, not numbers.
        sql.append("session_table").append("(").append("id")
                // id
                .append(" integer PRIMARY KEY autoincrement ")
                // 开始时间
                .append(",").append("begin").append(" text ")
                // 结束时间
                .append(",").append("end").append(" text ")
                .append(",").append("cmd").append(" text ").append(");");

        db.execSQL(sql.toString());
        LogUtil.i("sql: " + sql);
    }

    /**
     * 删除campaign表
     */
    private void deleteCampaignTable(SQLiteDatabase db) {
        // if exists makes each drop succeed when the table is absent, so dropAllTable works on a
        // database holding any subset of the six tables.
        db.execSQL("drop table if exists campaign_table;");
        LogUtil.i("drop table if exists campaign_table;");
    }

    /**
     * 删除clickCampaign表
     */
    private void deleteClickTable(SQLiteDatabase db) {
        db.execSQL("drop table if exists click_table;");
        LogUtil.i("drop table if exists click_table;");
    }

    /**
     * 删除事件表
     */
    private void deleteEventTable(SQLiteDatabase db) {
        db.execSQL("drop table if exists event_table;");
        LogUtil.i("drop table if exists event_table;");
    }

    private void deleteKrEventTable(SQLiteDatabase db) {
        db.execSQL("drop table if exists kr_event_table;");
        LogUtil.i("drop table if exists kr_event_table;");
    }

    private void deleteMessageTable(SQLiteDatabase db) {
        db.execSQL("drop table if exists message_table;");
        LogUtil.i("drop table if exists message_table;");
    }

    /**
     * 删除session表
     */
    private void deleteSessionTable(SQLiteDatabase db) {
        db.execSQL("drop table if exists session_table;");
        LogUtil.i("drop table if exists session_table;");
    }

    /**
     * 删除所有表
     */
    private void dropAllTable(SQLiteDatabase db) {
        // Drops the same six tables createAllTable creates; a table added to one list and not the
        // other would survive version changes with its old layout.
        deleteCampaignTable(db);
        deleteClickTable(db);
        deleteEventTable(db);
        deleteSessionTable(db);
        deleteMessageTable(db);
        deleteKrEventTable(db);
    }

    /**
     * Instance 获取单例对象
     * 
     * @return DBOpenHelper
     */
    public synchronized static BaseDBOpenHelper getInstance(Context context) {
        // Builds the helper on the first call; later calls return it and ignore their context
        // argument.
        if (mInstance == null) {
            mInstance = new BaseDBOpenHelper(context);
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file has no version yet, such as on first open after install
        // or after the file is deleted.
        createAllTable(db);
        LogUtil.i("DB Create with version:" + DATABASE_VERSION);
        com.ixtetec.kr.common.util.LogUtil.d("DB Create with version:" + DATABASE_VERSION);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.database.sqlite.SQLiteOpenHelper#onDowngrade(android.database.
     * sqlite.SQLiteDatabase, int, int)
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// Overriding onDowngrade replaces SQLiteOpenHelper's default, which throws; a database
    	// stored at 312 and opened with version 311 is wiped and rebuilt instead.
    	dropAllTable(db);
    	createAllTable(db);
        LogUtil.i("DB Downgrade from " + oldVersion + " to " + newVersion);
        com.ixtetec.kr.common.util.LogUtil.d("DB Downgrade from " + oldVersion + " to " + newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any older version, for example 310 to 311, takes the same path: every table is dropped
        // and recreated empty, with no migration of rows.
        dropAllTable(db);
        createAllTable(db);
        LogUtil.i("DB Upgrade from " + oldVersion + " to " + newVersion);
        com.ixtetec.kr.common.util.LogUtil.d("DB Upgrade from " + oldVersion + " to " + newVersion);
    }
}
