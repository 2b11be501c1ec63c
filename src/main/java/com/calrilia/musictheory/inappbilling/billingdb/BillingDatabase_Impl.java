package com.calrilia.musictheory.inappbilling.billingdb;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.sqlite.DatabaseConfiguration;
import app.sqlite.InvalidationTracker;
import app.sqlite.RoomOpenHelper;

import app.sqlite.db.SupportSQLiteDatabase;
import app.sqlite.db.SupportSQLiteOpenHelper;

import app.sqlite.util.DBUtil;
import app.sqlite.util.TableInfo;

import app.sqlite.migration.Migration;

import app.billing.PurchaseEntryDao;
import app.billing.PurchaseEntryDao_Impl;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BillingDatabase_Impl extends BillingDatabase {
    // Volatile so that the unlocked fast path in getPurchaseDao sees a DAO only once it has been
    // fully assigned.
    private volatile PurchaseEntryDao purchaseDao;

    @Override
    protected SupportSQLiteOpenHelper h(
            final DatabaseConfiguration configuration) {
        final RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void a(
                    final SupportSQLiteDatabase db) {
                // uid is the only NOT NULL column. Any change here must be mirrored in the column
                // map in g and in the hash strings.
                db.e("CREATE TABLE IF NOT EXISTS `PurchaseEntry` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sku` TEXT, `purchase_time` INTEGER, `order_id` TEXT, `purchase_token` TEXT, `is_local` INTEGER, `active` INTEGER)");
                db.e("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This hash must stay identical to the first hash string passed to RoomOpenHelper
                // below.
                db.e("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3dccfa093736209f9bc8d048a055dc9b')");
            }

            @Override
            public void b(
                    final SupportSQLiteDatabase db) {
                // Drops the table before calling b on each element of h. h may be null, and then
                // nothing else runs.
                db.e("DROP TABLE IF EXISTS `PurchaseEntry`");
                if (BillingDatabase_Impl.this.h != null) {
                    final int size = BillingDatabase_Impl.this.h.size();
                    for (int i = 0; i < size; i++) {

                        BillingDatabase_Impl.this.h.get(i)
                                .b(db);
                    }
                }
            }

            @Override
            public void c(
                    final SupportSQLiteDatabase db) {
                if (BillingDatabase_Impl.this.h != null) {
                    final int size = BillingDatabase_Impl.this.h.size();
                    for (int i = 0; i < size; i++) {

                        BillingDatabase_Impl.this.h.get(i)
                                .a(db);
                    }
                }
            }

            @Override
            public void d(
                    final SupportSQLiteDatabase db) {
                // The field a is set before u and the h elements run, so they already see this db.
                BillingDatabase_Impl.this.a = db;
                BillingDatabase_Impl.this.u(db);
                if (BillingDatabase_Impl.this.h != null) {
                    final int size = BillingDatabase_Impl.this.h.size();
                    for (int i = 0; i < size; i++) {

                        BillingDatabase_Impl.this.h.get(i)
                                .c(db);
                    }
                }
            }

            @Override
            public void e(
                    final SupportSQLiteDatabase db) {
            }

            @Override
            public void f(
                    final SupportSQLiteDatabase db) {
                DBUtil.a(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult g(
                    final SupportSQLiteDatabase db) {
                // This map must match the CREATE TABLE statement exactly. Any column or type
                // difference makes g return false.
                final HashMap<String, TableInfo.Column> columns = new HashMap<String, TableInfo.Column>(7);
                columns.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
                columns.put("sku", new TableInfo.Column("sku", "TEXT", false, 0, null, 1));
                columns.put("purchase_time", new TableInfo.Column("purchase_time", "INTEGER", false, 0, null, 1));
                columns.put("order_id", new TableInfo.Column("order_id", "TEXT", false, 0, null, 1));
                columns.put("purchase_token", new TableInfo.Column("purchase_token", "TEXT", false, 0, null, 1));
                columns.put("is_local", new TableInfo.Column("is_local", "INTEGER", false, 0, null, 1));
                columns.put("active", new TableInfo.Column("active", "INTEGER", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> foreignKeys = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> indices = new HashSet<TableInfo.Index>(0);
                final TableInfo _info = new TableInfo("PurchaseEntry", columns, foreignKeys, indices);
                final TableInfo _existing = TableInfo.a(db, "PurchaseEntry");
                // On a mismatch the message lists both the expected and the found table so the
                // difference can be read off.
                if (!_info.equals(_existing)) {
                    return new RoomOpenHelper.ValidationResult(false, "PurchaseEntry(com.calrilia.musictheory.inappbilling.billingdb.PurchaseEntry).\n"
                            + " Expected:\n" + _info + "\n"
                            + " Found:\n" + _existing);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "3dccfa093736209f9bc8d048a055dc9b", "23c6bae570be2d24dcf0493f364561c0");
        final SupportSQLiteOpenHelper.Configuration sqliteConfig = SupportSQLiteOpenHelper.Configuration.a(configuration.a)
                .c(configuration.b)
                .b(openHelper)
                .a();
        return configuration.c.a(sqliteConfig);
    }

    @Override
    protected InvalidationTracker g() {
        final HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
        // PurchaseEntry is the only tracked table. There are no shadow tables or views.
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "PurchaseEntry");
    }

    @Override
    public List<Migration> j(
            final Map<Class<Object>, Object> autoMigrationSpecsMap) {
        // No migrations are supplied.
        return Arrays.<Migration>asList();
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> p() {
        final HashMap<Class<?>, List<Class<?>>> typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // Converters required by the DAO are registered against its interface.
        typeConvertersMap.put(PurchaseEntryDao.class, PurchaseEntryDao_Impl.getRequiredConverters());
        return typeConvertersMap;
    }

    @Override
    public Set<Class<Object>> o() {
        return new HashSet<Class<Object>>();
    }

    @Override
    public PurchaseEntryDao getPurchaseDao() {
        // Created lazily under this object's lock, so each database instance has at most one DAO.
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
