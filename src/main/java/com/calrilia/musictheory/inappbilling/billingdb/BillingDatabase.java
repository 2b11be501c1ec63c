/*
 * Room database for purchase entries. getInstance lazily builds one shared "billing-db" instance,
 * checking twice around a class lock so that concurrent first calls build it once. It uses the
 * application context, so no activity is held.
 */
package com.calrilia.musictheory.inappbilling.billingdb;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.billing.PurchaseEntryDao;

public abstract class BillingDatabase extends RoomDatabase {
    public abstract PurchaseEntryDao getPurchaseDao();

    private static BillingDatabase instance;

    public static BillingDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (BillingDatabase.class) {
                if (instance == null) {

                    instance = Room.databaseBuilder(context.getApplicationContext(), BillingDatabase.class, "billing-db")
                            .build();

                }
            }
        }

        return instance;
    }
}
