/*
 * Local SQLite database through ORMLite, holding one table of SetInfo rows. BraceletApplication
 * calls init() once, and screens then reach the same helper through getInstance(). Each row method
 * gets a DAO through getDao and passes SQLException to its caller, except deleteDB, which logs the
 * failure instead.
 */
package com.valvidex.SmartBracelet.jiangneng.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.valvidex.SmartBracelet.jiangneng.entity.SetInfo;
import com.valvidex.SmartBracelet.jiangneng.util.Trace;

import java.sql.SQLException;

/**
 * The app's local database, opened by the Application with init().
 */
public class DBUtil extends OrmLiteSqliteOpenHelper {
    private final static String TAG = DBUtil.class.getSimpleName();
    private static DBUtil instance;

    private DBUtil(Context context) {
        // The database file name and schema version 1. Raising the version makes Android call
        // onUpgrade on existing installs.
        super(context, "smart_bracelet.db", null, 1);
    }

    public static void init(Context context) {
        instance = new DBUtil(context);
    }

    /**
     * Null until init() has run.
     */
    public static DBUtil getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // Runs only when the database file does not exist yet. A failure is rethrown unchecked
            // because the overridden method cannot declare SQLException.
            TableUtils.createTable(connectionSource, SetInfo.class);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    private Dao<SetInfo, Integer> setInfoDao() throws SQLException {
        return getDao(SetInfo.class);
    }

    /**
     * The row for this account and band, or null.
     */
    public SetInfo getSetInfo(String account, String address) throws SQLException {
        // SelectArg binds the values as query parameters instead of pasting them into the SQL. The
        // column names must match SetInfo's field names, and queryForFirst gives null when nothing
        // matches.
        return setInfoDao().queryBuilder().where().eq("account", new SelectArg(account))
                .and().eq("deviceAddress", new SelectArg(address)).queryForFirst();
    }

    public void createSetInfo(SetInfo setInfo) throws SQLException {
        setInfoDao().create(setInfo);
    }

    public void updateSetInfo(SetInfo setInfo) throws SQLException {
        // ORMLite finds the row by the generated id, so the object must come from getSetInfo or an
        // earlier createSetInfo.
        setInfoDao().update(setInfo);
    }

    /**
     * Deletes every stored row.
     */
    public void deleteDB() {
        try {
            // Empties the table but keeps it, so later creates need no onCreate.
            TableUtils.clearTable(getConnectionSource(), SetInfo.class);
        } catch (SQLException e) {
            Trace.e(TAG, "deleteDB", e);
        }
    }
}
