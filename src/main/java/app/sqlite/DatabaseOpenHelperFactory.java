package app.sqlite;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.Callable;

    /**
     * Wraps the helper built by the delegate factory in a SqliteOpenHelper that also carries the
     * database name, file, stream provider and schema version.
     */
    public final class DatabaseOpenHelperFactory implements SupportSQLiteOpenHelper.Factory {
    private final SupportSQLiteOpenHelper.Factory mDelegate;
    private final Callable<InputStream> inputStreamProvider;
    private final File databaseFile;
    private final String databaseName;

        public DatabaseOpenHelperFactory(String databaseName, File databaseFile, Callable<InputStream> inputStreamProvider, SupportSQLiteOpenHelper.Factory mDelegate) {
            super();
            this.databaseName = databaseName;
            this.databaseFile = databaseFile;
            this.inputStreamProvider = inputStreamProvider;
            this.mDelegate = mDelegate;
        }

        /**
         * The delegate gets the same configuration, and the version is read from its callback.
         */
        @Override
        public SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration configuration) {
            Context context = configuration.context;
            SupportSQLiteOpenHelper.Callback callback = configuration.callback;
            return new SqliteOpenHelper(context, this.databaseName, this.databaseFile, this.inputStreamProvider, callback.version, this.mDelegate.create(configuration));
        }
}
