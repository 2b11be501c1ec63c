/*
 * Room entity: PurchaseEntryDao_Impl stores each field in a column named after the field or its
 * ColumnInfo name, with the boxed fields able to hold NULL.
 */
package app.billing;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import billing.SkuTypes;

/**
 * One row of the local purchase table: a purchase token and product seen from the store, and
 * whether it is still active.
 */
@Entity
public class PurchaseEntry {
    @PrimaryKey(autoGenerate = true)
    public int uid;

    public String sku;

    @ColumnInfo(name = "purchase_time")
    public Long purchaseTime;

    @ColumnInfo(name = "order_id")
    public String orderId;

    @ColumnInfo(name = "purchase_token")
    public String purchaseToken;

    /** True when the purchase was found within an hour after a purchase flow on this device. */
    @ColumnInfo(name = "is_local")
    public Boolean isLocal = false;

    public Boolean active;

    /**
     * Derived from sku on every call and never stored.
     */
    public String getSkuType() {
        return SkuTypes.getSkuType(sku);
    }
}
