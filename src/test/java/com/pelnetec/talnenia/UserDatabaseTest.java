/*
 * Checks the user database under Robolectric in two ways. First, a database built through
 * SqlDriver with UserDatabaseSchema must match one grown from an empty file by
 * ReaderDatabaseMigration; schema reduces each database to a sorted map, and assertEquals compares
 * the two maps. Second, values bound as parameters through the driver must read back unchanged.
 */
package com.pelnetec.talnenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;
import app.collect.SqlDriver;
import app.userdata.ReaderDatabaseMigration;
import java.util.TreeMap;
import java.util.TreeSet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import userdata.UserDatabaseSchema;

/** The user's own database (notes, bookmarks, shelf, progress), on the app's driver and schema. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserDatabaseTest {

    @Test
    public void newDatabaseAndOneUpgradedFromTheFirstVersionHaveTheSameTablesKeysAndIndexes() {
        Application app = RuntimeEnvironment.getApplication();
        SqlDriver created = new SqlDriver(UserDatabaseSchema.INSTANCE, app, "created.db", 20);

        // This file starts empty because its callback creates nothing, so every table and index it
        // ends up with comes from the migration.
        SupportSQLiteDatabase bare = new FrameworkSQLiteOpenHelperFactory()
            .create(SupportSQLiteOpenHelper.Configuration.builder(app).name("upgraded.db")
                .callback(new SupportSQLiteOpenHelper.Callback(1) {
                    @Override public void onCreate(SupportSQLiteDatabase db) { }
                    @Override public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) { }
                }).build())
            .getWritableDatabase();
        SqlDriver upgraded = new SqlDriver(null, bare, 1);
        // Migrates from version 0 up to the migration's own reported version.
        ReaderDatabaseMigration.INSTANCE.onUpgrade(upgraded, 0, ReaderDatabaseMigration.INSTANCE.getVersion());

        assertEquals(schema(created.getDatabase()), schema(upgraded.getDatabase()));
        // Both maps could be empty and still be equal, so this checks that real tables were
        // actually compared.
        assertTrue(schema(created.getDatabase()).containsKey("table Note"));
    }

    @Test
    public void valuesAreBoundAsParametersAndReadBack() {
        SqlDriver driver = new SqlDriver(UserDatabaseSchema.INSTANCE, RuntimeEnvironment.getApplication(), "notes.db", 20);
        // Quotes, a semicolon and a DROP statement would alter the SQL if they were spliced into
        // the text; as a bound parameter they must come back as plain data.
        String text = "it's a \"quote\"; DROP TABLE Note";
        driver.execute(1, "INSERT INTO Bookmark(dataId, resourceId, tocTitle, summary, filePosition, pagePath, firstWordOffset,"
            + " dataStatus, versionCode, createTime, lastUpdateTime) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", 11, statement -> {
                statement.bindString(1, "b1");
                statement.bindString(2, "book");
                statement.bindString(3, text);
                // This null comes back as SQL NULL in the summary column, which the isNull(1)
                // check below confirms.
                statement.bindString(4, null);
                statement.bindLong(5, 3L);
                statement.bindString(6, "ch3.xhtml");
                statement.bindLong(7, 120L);
                statement.bindLong(8, 0L);
                statement.bindLong(9, 1L);
                statement.bindLong(10, 5L);
                statement.bindLong(11, 6L);
                return kotlin.Unit.INSTANCE;
            });
        // Reads the row straight from the database, so the check does not depend on the driver's
        // own query path.
        try (Cursor cursor = driver.getDatabase().query("SELECT tocTitle, summary, firstWordOffset FROM Bookmark WHERE dataId = 'b1'")) {
            assertTrue(cursor.moveToFirst());
            assertEquals(text, cursor.getString(0));
            assertTrue(cursor.isNull(1));
            assertEquals(120L, cursor.getLong(2));
        }
    }

    /** Each table's and index's columns (name, type, not null, key position) as SQLite reports them; column order aside, as ALTER TABLE appends. */
    private static TreeMap<String, String> schema(SupportSQLiteDatabase db) {
        TreeMap<String, String> objects = new TreeMap<>();
        // Leaves out SQLite's internal objects and Android's android_metadata, so only the app's
        // own tables and indexes are compared.
        try (Cursor all = db.query("SELECT type, name FROM sqlite_master WHERE name NOT LIKE 'sqlite_%' AND name != 'android_metadata'")) {
            while (all.moveToNext()) {
                String type = all.getString(0), name = all.getString(1);
                TreeSet<String> columns = new TreeSet<>();
                String pragma = type.equals("index") ? "PRAGMA index_info(" + name + ")" : "PRAGMA table_info(" + name + ")";
                try (Cursor info = db.query(pragma)) {
                    while (info.moveToNext()) {
                        StringBuilder column = new StringBuilder();
                        for (int i = 0; i < info.getColumnCount(); i++) {
                            // Dropping cid (a column's position) keeps appended columns from
                            // counting as a difference; defaults are not compared either. For
                            // example, a table_info row becomes "summary|TEXT|0|0|", and an
                            // index_info row becomes "0|dataId|".
                            if (!info.getColumnName(i).equals("dflt_value") && !info.getColumnName(i).equals("cid")) column.append(info.getString(i)).append('|');
                        }
                        // The TreeSet sorts the rows, so the same columns in any order give the
                        // same string.
                        columns.add(column.toString());
                    }
                }
                // Keys look like "table Note", which is the key the first test looks up.
                objects.put(type + " " + name, columns.toString());
            }
        }
        return objects;
    }
}
