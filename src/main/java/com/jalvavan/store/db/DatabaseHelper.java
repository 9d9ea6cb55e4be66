/*
 * Creates and migrates the app's SQLite database through SQLiteOpenHelper. A fresh install runs
 * onCreate, which builds all eight tables directly at the current schema. An existing install runs
 * onUpgrade instead, which walks from the stored version to dbVersion one step at a time. Each
 * upgradeToVersionN step must therefore leave the schema matching what onCreate produces, and
 * dbVersion and the migration chain have to be changed together.
 */
package com.jalvavan.store.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    static String name = "jalvavan.store.db";

    /**
     * Raising this makes existing installs run onUpgrade with their old version. Each new version
     * needs a matching case there and a matching change in onCreate.
     */
    static int dbVersion = 5;

    public DatabaseHelper(Context context) {
        super(context, name, null, dbVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        String sql = "create table stock(id integer primary key autoincrement," + "prod_cls varchar(20)," + "intl_bc varchar(20)," + "exp_qty integer" + ",qty integer)";
        // TimeStamp has no declared type but is NOT NULL, so every insert into scan must supply
        // it; the same holds for collect and rlb.
        String sql_scan = "create table scan(id integer primary key autoincrement,prod_cls varchar(20),qty integer,TimeStamp NOT NULL)";
        String sql_collect = "create table collect(id integer primary key autoincrement,prod_code varchar(20),qty integer, TimeStamp NOT NULL,prod_id varchar(20))";
        String sql_caiji = "create table product(id integer primary key autoincrement,prod_code varchar(20),intl_bc varchar(20),prod_id varchar(20))";
        // Inserting a second row with the same box number, product code and quantity breaks the
        // unique constraint. The price, val and date_chaxun columns match what upgradeToVersion2
        // adds to older databases.
        String sql_box = "create table box(id integer primary key autoincrement,cn varchar(25),prod_code varchar(20),prod_name varchar(50),qty integer,qty_check integer,TimeStamp,price decimal(12,4),val decimal(12,4),date_chaxun varchar(25),unique(cn,prod_code,qty))";
        String sql_shop = "create table shop(id integer primary key autoincrement,shop_code varchar(20),shop_name varchar(50))";
        String sql_rlb = "create table rlb(id integer primary key autoincrement,prod_code varchar(20),qty integer, TimeStamp NOT NULL,prod_id varchar(20))";
        String sql_num = "create table entitynum(id integer primary key autoincrement,entity varchar(20),num integer,date date)";
        db.execSQL(sql);
        db.execSQL(sql_scan);
        db.execSQL(sql_caiji);
        db.execSQL(sql_collect);
        db.execSQL(sql_box);
        db.execSQL(sql_shop);
        db.execSQL(sql_rlb);
        db.execSQL(sql_num);

    }


    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The loop variable is the version being upgraded from, so each case moves the schema one
        // step. For example, old 2 and new 5 runs cases 2, 3 and 4, which call upgradeToVersion3,
        // then 4, then 5, in that order. Versions with no case do nothing.
        for (int i = oldVersion; i < newVersion; i++) {
            switch (i) {
                case 1:
                    upgradeToVersion2(db);
                    break;
                case 2:
                    upgradeToVersion3(db);
                    break;
                case 3:
                    upgradeToVersion4(db);
                    break;
                case 4:
                    upgradeToVersion5(db);
                    break;
            }

        }

    }

    /**
     * 升级版本2
     *
     * @param db
     */
    private void upgradeToVersion2(SQLiteDatabase db) {
        // Rows already in box get NULL in the three new columns.
        String addPriceSql = "alter table box add price decimal(12,4)";
        String addValSql = "alter table box add val decimal(12,4)";
        String addDateSql = "alter table box add date_chaxun varchar(25)";
        db.execSQL(addPriceSql);
        db.execSQL(addValSql);
        db.execSQL(addDateSql);
    }

    /**
     * 升级版本3
     *
     * @param db
     */
    private void upgradeToVersion3(SQLiteDatabase db) {
        // Same DDL as the shop table in onCreate; keep the two in step.
        String sql_shop = "create table shop(id integer primary key autoincrement,shop_code varchar(20),shop_name varchar(50))";
        db.execSQL(sql_shop);
    }

    /**
     * 升级版本4
     *
     * @param db
     */
    private void upgradeToVersion4(SQLiteDatabase db) {
        String addProductProdIdSql = "alter table product add prod_id varchar(20)";
        String addcollectProdIdSql = "alter table collect add prod_id varchar(20)";
        String sql_dp = "delete from  product";
        String sql_dc = "delete from  collect";
        // Both tables are emptied before prod_id is added, so no surviving row has a null prod_id.
        // Any product and collect data from before the upgrade is lost.
        db.execSQL(sql_dp);
        db.execSQL(sql_dc);
        db.execSQL(addProductProdIdSql);
        db.execSQL(addcollectProdIdSql);
    }

    private void upgradeToVersion5(SQLiteDatabase db) {
        // Same statements as the rlb and entitynum tables in onCreate; changes must go in both
        // places.
        String sql_rlb = "create table rlb(id integer primary key autoincrement,prod_code varchar(20),qty integer, TimeStamp NOT NULL,prod_id varchar(20))";
        String sql_num = "create table entitynum(id integer primary key autoincrement,entity varchar(20),num integer,date date)";
        db.execSQL(sql_rlb);
        db.execSQL(sql_num);
    }
}
