/*
 * Implements PurchaseEntryDao on a RoomDatabase. save binds an entity's seven fields into an
 * INSERT OR REPLACE inside a transaction. getAll runs SELECT * and copies each cursor row into a
 * new PurchaseEntry. Column names and placeholder order in both paths must match PurchaseEntry's
 * fields and ColumnInfo names. Boxed fields map to SQL NULL, and Booleans are stored as 1 or 0.
 */
package app.billing;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Written by hand in the form room-compiler 2.6.1 generates for PurchaseEntryDao (no annotation
 * processor runs in this build). Keep it in step with PurchaseEntry and BillingDatabase_Impl.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PurchaseEntryDao_Impl implements PurchaseEntryDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<PurchaseEntry> __insertionAdapterOfPurchaseEntry;

    public PurchaseEntryDao_Impl(final RoomDatabase __db) {
        this.__db = __db;
        // The adapter is built once per DAO and reused by every save.
        this.__insertionAdapterOfPurchaseEntry = new EntityInsertionAdapter<PurchaseEntry>(__db) {
            @Override
            protected String createQuery() {
                // nullif(?, 0) turns uid 0 into NULL so SQLite picks the next key; any other uid
                // replaces the row with that key. For example, uid 0 inserts a new row, while uid
                // 7 overwrites row 7. Placeholders 1 to 7 line up with the bind indexes below.
                return "INSERT OR REPLACE INTO `PurchaseEntry` (`uid`,`sku`,`purchase_time`,`order_id`,`purchase_token`,`is_local`,`active`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            protected void bind(final SupportSQLiteStatement statement, final PurchaseEntry entity) {
                // uid is a primitive int, so it is never null; a 0 is converted by the SQL, not
                // here.
                statement.bindLong(1, entity.uid);
                if (entity.sku == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.sku);
                }
                if (entity.purchaseTime == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, entity.purchaseTime);
                }
                if (entity.orderId == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.orderId);
                }
                if (entity.purchaseToken == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.purchaseToken);
                }
                // true binds 1, false binds 0, and a null Boolean binds NULL, so three states
                // survive the round trip.
                final Integer _tmp = entity.isLocal == null ? null : (entity.isLocal ? 1 : 0);
                if (_tmp == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, _tmp);
                }
                final Integer _tmp_1 = entity.active == null ? null : (entity.active ? 1 : 0);
                if (_tmp_1 == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindLong(7, _tmp_1);
                }
            }
        };
    }

    @Override
    public void save(final PurchaseEntry purchaseEntry) {
        // Room's guard for blocking calls runs before the transaction begins.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfPurchaseEntry.insert(purchaseEntry);
            // This is reached only if the insert did not throw; endTransaction in finally then
            // commits, or rolls back when this was skipped.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<PurchaseEntry> getAll() {
        final String _sql = "SELECT * FROM PurchaseEntry";
        // The query has no bound arguments, hence 0; the statement goes back to the pool in the
        // finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Each lookup throws if its column is missing, so a table without one of these columns
            // fails the whole read.
            final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
            final int _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
            final int _cursorIndexOfPurchaseTime = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_time");
            final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
            final int _cursorIndexOfPurchaseToken = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_token");
            final int _cursorIndexOfIsLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "is_local");
            final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
            // The row count is used only as the initial capacity.
            final List<PurchaseEntry> _result = new ArrayList<PurchaseEntry>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final PurchaseEntry _item;
                _item = new PurchaseEntry();
                // The key column is read without a null check, unlike the columns after it.
                _item.uid = _cursor.getInt(_cursorIndexOfUid);
                if (_cursor.isNull(_cursorIndexOfSku)) {
                    _item.sku = null;
                } else {
                    _item.sku = _cursor.getString(_cursorIndexOfSku);
                }
                if (_cursor.isNull(_cursorIndexOfPurchaseTime)) {
                    _item.purchaseTime = null;
                } else {
                    _item.purchaseTime = _cursor.getLong(_cursorIndexOfPurchaseTime);
                }
                if (_cursor.isNull(_cursorIndexOfOrderId)) {
                    _item.orderId = null;
                } else {
                    _item.orderId = _cursor.getString(_cursorIndexOfOrderId);
                }
                if (_cursor.isNull(_cursorIndexOfPurchaseToken)) {
                    _item.purchaseToken = null;
                } else {
                    _item.purchaseToken = _cursor.getString(_cursorIndexOfPurchaseToken);
                }
                final Integer _tmp;
                if (_cursor.isNull(_cursorIndexOfIsLocal)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getInt(_cursorIndexOfIsLocal);
                }
                // 0 reads back as false, any other value as true (2 gives true), and NULL as null.
                _item.isLocal = _tmp == null ? null : _tmp != 0;
                final Integer _tmp_1;
                if (_cursor.isNull(_cursorIndexOfActive)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getInt(_cursorIndexOfActive);
                }
                _item.active = _tmp_1 == null ? null : _tmp_1 != 0;
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the statement released even when mapping a row throws.
            _cursor.close();
            _statement.release();
        }
    }

    public static List<Class<?>> getRequiredConverters() {
        // Every field is a primitive, String, Long or Boolean, so no type converters are needed.
        return Collections.emptyList();
    }
}
