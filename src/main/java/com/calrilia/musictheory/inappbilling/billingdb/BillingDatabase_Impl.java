/*
 * Room implementation of the billing database, with the single table PurchaseEntry.
 * createOpenHelper supplies callbacks that create or drop the table and pass lifecycle events on
 * to the registered callbacks. They also compare the on-disk table against an expected column map.
 * The identity hash written into room_master_table must equal the first hash handed to
 * RoomOpenHelper. The remaining methods set up the invalidation tracker, a full table wipe, and a
 * lazily created DAO that shares this database.
 */
package com.calrilia.musictheory.inappbilling.billingdb;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;

import app.billing.PurchaseEntryDao;
import app.billing.PurchaseEntryDao_Impl;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BillingDatabase_Impl extends BillingDatabase {
    // Volatile, so the check outside the lock in getPurchaseDao sees a DAO that another thread has
    // fully built.
    private volatile PurchaseEntryDao purchaseDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(
            final DatabaseConfiguration configuration) {
        // RoomOpenHelper calls this delegate, and is itself the callback of the SQLite open helper
        // built below.
        final RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(
                    final SupportSQLiteDatabase db) {
                // uid is the only NOT NULL column. Any change here must be mirrored in the column
                // map in onValidateSchema and in the hash strings.
                db.execSQL("CREATE TABLE IF NOT EXISTS `PurchaseEntry` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sku` TEXT, `purchase_time` INTEGER, `order_id` TEXT, `purchase_token` TEXT, `is_local` INTEGER, `active` INTEGER)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The fixed id 42 with INSERT OR REPLACE keeps a single row. Its hash must equal
                // the first hash passed to RoomOpenHelper, or the stored schema is treated as not
                // matching.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3dccfa093736209f9bc8d048a055dc9b')");
            }

            @Override
            public void dropAllTables(
                    final SupportSQLiteDatabase db) {
                // Drops the table before calling onDestructiveMigration on each callback.
                // mCallbacks may be null, and then nothing else runs.
                db.execSQL("DROP TABLE IF EXISTS `PurchaseEntry`");
                if (BillingDatabase_Impl.this.mCallbacks != null) {
                    final int size = BillingDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {

                        BillingDatabase_Impl.this.mCallbacks.get(i)
                                .onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(
                    final SupportSQLiteDatabase db) {
                // Runs after the tables exist, calling each registered callback in list order.
                if (BillingDatabase_Impl.this.mCallbacks != null) {
                    final int size = BillingDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {

                        BillingDatabase_Impl.this.mCallbacks.get(i)
                                .onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(
                    final SupportSQLiteDatabase db) {
                // mDatabase is set before the tracker and the callbacks run, so they already see this db.
                BillingDatabase_Impl.this.mDatabase = db;
                // Sets up change tracking on this connection before the callbacks' onOpen runs.
                BillingDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (BillingDatabase_Impl.this.mCallbacks != null) {
                    final int size = BillingDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {

                        BillingDatabase_Impl.this.mCallbacks.get(i)
                                .onOpen(db);
                    }
                }
            }

            // Nothing needs preparing before a migration.
            @Override
            public void onPreMigrate(
                    final SupportSQLiteDatabase db) {
            }

            @Override
            public void onPostMigrate(
                    final SupportSQLiteDatabase db) {
                // Removes full-text-search sync triggers after a migration. With no such tables
                // declared here, it has nothing of its own to drop.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(
                    final SupportSQLiteDatabase db) {
                // This map must match the CREATE TABLE statement exactly. Any column or type
                // difference makes the result invalid.
                final HashMap<String, TableInfo.Column> columns = new HashMap<String, TableInfo.Column>(7);
                // Column arguments are name, type, not-null, primary key position, default value
                // and created-from. Only uid is NOT NULL and at position 1 of the key; the rest
                // are nullable, with 0 meaning not in the key.
                columns.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
                columns.put("sku", new TableInfo.Column("sku", "TEXT", false, 0, null, 1));
                columns.put("purchase_time", new TableInfo.Column("purchase_time", "INTEGER", false, 0, null, 1));
                columns.put("order_id", new TableInfo.Column("order_id", "TEXT", false, 0, null, 1));
                columns.put("purchase_token", new TableInfo.Column("purchase_token", "TEXT", false, 0, null, 1));
                columns.put("is_local", new TableInfo.Column("is_local", "INTEGER", false, 0, null, 1));
                columns.put("active", new TableInfo.Column("active", "INTEGER", false, 0, null, 1));
                // Both sets are empty because the table declares no foreign keys or indices, so a
                // stored table that has any fails the comparison.
                final HashSet<TableInfo.ForeignKey> foreignKeys = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> indices = new HashSet<TableInfo.Index>(0);
                final TableInfo _info = new TableInfo("PurchaseEntry", columns, foreignKeys, indices);
                final TableInfo _existing = TableInfo.read(db, "PurchaseEntry");
                // TableInfo.read reads the live table. A mismatch returns a failed result carrying
                // both descriptions, which RoomOpenHelper turns into an error.
                if (!_info.equals(_existing)) {
                    return new RoomOpenHelper.ValidationResult(false, "PurchaseEntry(com.calrilia.musictheory.inappbilling.billingdb.PurchaseEntry).\n"
                            + " Expected:\n" + _info + "\n"
                            + " Found:\n" + _existing);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "3dccfa093736209f9bc8d048a055dc9b", "23c6bae570be2d24dcf0493f364561c0");
        final SupportSQLiteOpenHelper.Configuration sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(openHelper)
                .build();
        // The factory from the configuration builds the actual SQLite helper, named by the
        // configuration and with the RoomOpenHelper as its callback.
        return configuration.sqliteOpenHelperFactory.create(sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
        // There are no shadow or view tables, so PurchaseEntry is the only table watched for
        // changes.
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "PurchaseEntry");
    }

    @Override
    public void clearAllTables() {
        // Throws if called on the main thread.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The delete commits inside a transaction, and the finally block still ends the
            // transaction if the delete throws.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `PurchaseEntry`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Checkpoints the write-ahead log into the main file, then vacuums to reclaim space.
            // The vacuum runs only when no outer transaction is still open, because SQLite rejects
            // VACUUM inside one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public List<Migration> getAutoMigrations(
            final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        // No automatic migrations are declared.
        return Arrays.<Migration>asList();
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // The converters the DAO needs are taken from the DAO implementation class.
        typeConvertersMap.put(PurchaseEntryDao.class, PurchaseEntryDao_Impl.getRequiredConverters());
        return typeConvertersMap;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<Class<? extends AutoMigrationSpec>>();
    }

    @Override
    public PurchaseEntryDao getPurchaseDao() {
        // Fast path without locking once the DAO exists. Otherwise a second check under the lock
        // makes concurrent first calls share one instance.
        if (purchaseDao != null) {
            return purchaseDao;
        } else {
            synchronized(this) {
                if(purchaseDao == null) {
                    purchaseDao = new PurchaseEntryDao_Impl(this);
                }
                return purchaseDao;
            }
        }
    }
}
