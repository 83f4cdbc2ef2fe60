/*
 * Opens the app's ORMLite SQLite database and seeds it on first open by copying a prepackaged
 * database from the assets, instead of letting the base helper create an empty one. Both database
 * openers check for the file and copy it before handing over to the base class, so the copy
 * happens before any schema work. Data access goes through one DAO per entity, each created on
 * first request and cached in a field for the helper's life. Schema creation and upgrade both only
 * create tables that are missing.
 */
package com.solteria.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.solteria.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

import unnamed.ErrorReporter;
import unnamed.Logger;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static String TAG = DatabaseHelper.class.getName();

    private static final String ASSETS_DB_NAME = "logs.jet";
    private static final String DATABASE_NAME = "solteria.db";
    private static final int DATABASE_VERSION = 33;

    /**
     * Resolved once in the constructor; the openers test it for existence on each call, so a
     * deleted file is copied again on the next open.
     */
    private final File dabaseFile;

    private Dao<Category, Integer> categoryDao;
    private Dao<Codec, Integer> codecDao;
    private Context context;
    private Dao<Parser, Integer> parserDao;
    private Dao<Record, Integer> recordDao;
    private Dao<RemoteCategory, Integer> remoteCategoryDao;
    private Dao<Station, Integer> stationDao;
    private Dao<Stream, Integer> streamDao;

    {
        // Runs before the constructor body; the getters treat null as a DAO not yet built.
        // remoteCategoryDao is not set here and keeps its default null.
        this.categoryDao = null;
        this.streamDao = null;
        this.stationDao = null;
        this.codecDao = null;
        this.parserDao = null;
        this.recordDao = null;
    }

    public DatabaseHelper(Context ctx) {
        // ORMLite reads the table configuration from the raw ormlite_config resource passed here.
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
        this.context = ctx;
        this.dabaseFile = getDatabasePath();
    }

    /**
     * Streams the asset into the database path 1 KB at a time, overwriting any file already there;
     * an IOException from opening, reading or writing goes to the caller, which deletes the
     * partial file.
     */
    private void copyDatabase() throws IOException {
        // Derives the parent folder by removing DATABASE_NAME from the full path, e.g.
        // "/data/.../databases/solteria.db" becomes "/data/.../databases/". Every occurrence of
        // the name is removed.
        File folder = new File(getDatabasePath().getAbsolutePath().replace(DATABASE_NAME, ""));

        // Creates the databases folder on a fresh install, where FileOutputStream would fail
        // without it.
        if (!folder.exists())
            folder.mkdirs();

        InputStream databaseInputStream = context.getAssets().open(ASSETS_DB_NAME);
        String databaseFileName = getDatabasePath().getAbsolutePath();

        OutputStream databaseOutputStream = new FileOutputStream(databaseFileName);

        byte[] buffer = new byte[1024];
        int length;

        // read returns -1 at the end of the asset, which ends the loop.
        while ((length = databaseInputStream.read(buffer)) > 0) {
            databaseOutputStream.write(buffer, 0, length);
        }

        // Close the streams
        databaseOutputStream.flush();
        databaseOutputStream.close();
        databaseInputStream.close();
    }

    private File getDatabasePath() {
        return context.getDatabasePath(DatabaseHelper.DATABASE_NAME);
    }

    /**
     * Deletes a fixed set of categories by id, together with every station whose category_id
     * column matches each one. Each delete is its own statement, and a SQLException stops the
     * loop, so ids already handled stay deleted and later ones stay in place. The error goes to
     * ErrorReporter, not to the caller.
     */
    public static void remove(DatabaseHelper helper) {
        try {
            int[] skipCategoryIds = {14, 16, 17, 21, 9, 18, 7};

            for (int category_id : skipCategoryIds) {
                helper.getCategoryDao().deleteById(category_id);
                helper.getStationDao().delete(
                        (PreparedDelete<Station>) helper.getStationDao().deleteBuilder().where().eq("category_id", category_id).prepare()
                );
            }

        } catch (SQLException ex) {
            ErrorReporter.report(ex, "Error");
        }
    }

    @Override public void close() {
        super.close();
    }

    /**
     * Builds the DAO on the first call and caches it; if getDao throws, the trace is printed, null
     * is returned and the next call tries again. The other DAO getters follow the same pattern.
     */
    public Dao<Category, Integer> getCategoryDao() {
        if (this.categoryDao == null) {
            try {
                this.categoryDao = getDao(Category.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return this.categoryDao;
    }

    public Dao<Codec, Integer> getCodecDao() {
        if (this.codecDao == null) {
            try {
                this.codecDao = getDao(Codec.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return this.codecDao;
    }

    public Dao<Parser, Integer> getParserDao() {
        if (this.parserDao == null) {
            try {
                this.parserDao = getDao(Parser.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return this.parserDao;
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        // Copies only when the file is missing. A failed copy is logged and its partial file
        // deleted, and super then creates the database, where onCreate builds empty tables.
        if (!dabaseFile.exists()) {
            try {
                copyDatabase();
            } catch (Exception e){
                Logger.error(TAG, "Failed to copy correctly. "+ e.getLocalizedMessage());
                dabaseFile.delete();
            }
        }
        return super.getReadableDatabase();
    }

    public Dao<Record, Integer> getRecordDao() {
        if (this.recordDao == null) {
            try {
                this.recordDao = getDao(Record.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return this.recordDao;
    }

    public Dao<RemoteCategory, Integer> getRemoteCategoryDao() {
        if (this.remoteCategoryDao == null) {
            try {
                this.remoteCategoryDao = getDao(RemoteCategory.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return this.remoteCategoryDao;
    }

    public Dao<Station, Integer> getStationDao() {
        if (this.stationDao == null) {
            try {
                this.stationDao = getDao(Station.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return this.stationDao;
    }

    public Dao<Stream, Integer> getStreamDao() {
        if (this.streamDao == null) {
            try {
                this.streamDao = getDao(Stream.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return this.streamDao;
    }

    /**
     * Same copy-when-missing step as getReadableDatabase, so whichever opener is called first
     * seeds the file.
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        if (!dabaseFile.exists()) {
            try {
                copyDatabase();
            } catch (Exception e){
                Logger.error(TAG, "Failed to copy correctly. "+ e.getLocalizedMessage());
                dabaseFile.delete();
            }
        }
        return super.getWritableDatabase();
    }


    /**
     * createTableIfNotExists leaves any table already in the file untouched, so running this on a
     * seeded copy keeps its rows. A SQLException is rethrown unchecked, which aborts the open.
     */
    @Override public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, Category.class);
            TableUtils.createTableIfNotExists(connectionSource, Stream.class);
            TableUtils.createTableIfNotExists(connectionSource, Codec.class);
            TableUtils.createTableIfNotExists(connectionSource, Station.class);
            TableUtils.createTableIfNotExists(connectionSource, Parser.class);
            TableUtils.createTableIfNotExists(connectionSource, Record.class);
            TableUtils.createTableIfNotExists(connectionSource, RemoteCategory.class);
        } catch (SQLException ex) {
            Logger.error(TAG, "Can't create database", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * An upgrade from any older version only adds missing tables; existing tables and their rows
     * are left as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        onCreate(db, connectionSource);
    }
}
