package app.sqlite;

import android.content.Context;

import androidx.room.SQLiteCopyOpenHelper;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.Callable;

    /**
     * Wraps the helper built by the delegate factory in a SQLiteCopyOpenHelper that also carries the
     * asset path, file and input stream to copy the database from, and the schema version.
     */
    public final class DatabaseOpenHelperFactory implements SupportSQLiteOpenHelper.Factory {
    private final SupportSQLiteOpenHelper.Factory mDelegate;
    private final Callable<InputStream> mCopyFromInputStream;
    private final File mCopyFromFile;
    private final String mCopyFromAssetPath;

        public DatabaseOpenHelperFactory(String copyFromAssetPath, File copyFromFile, Callable<InputStream> copyFromInputStream, SupportSQLiteOpenHelper.Factory mDelegate) {
            super();
            this.mCopyFromAssetPath = copyFromAssetPath;
            this.mCopyFromFile = copyFromFile;
            this.mCopyFromInputStream = copyFromInputStream;
            this.mDelegate = mDelegate;
        }

        /**
         * The delegate gets the same configuration, and the version is read from its callback.
         */
        @Override
        public SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration configuration) {
            Context context = configuration.context;
            SupportSQLiteOpenHelper.Callback callback = configuration.callback;
            return new SQLiteCopyOpenHelper(context, this.mCopyFromAssetPath, this.mCopyFromFile, this.mCopyFromInputStream, callback.version, this.mDelegate.create(configuration));
        }
}
