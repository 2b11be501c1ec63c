/*
 * Room DAO over the PurchaseEntry table, implemented by PurchaseEntryDao_Impl.
 */
package app.billing;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface PurchaseEntryDao {

    /**
     * There is no ORDER BY, so row order is left to the database.
     */
    @Query("SELECT * FROM PurchaseEntry")
    List<PurchaseEntry> getAll();

    /**
     * Inserts a new row (uid 0) or replaces the row with the same uid.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void save(PurchaseEntry purchaseEntry);
}
