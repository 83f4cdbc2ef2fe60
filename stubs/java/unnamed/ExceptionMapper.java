// Stand-in for a Google datatransport internal (not served): the event store's database helpers.
package unnamed;

import android.database.sqlite.SQLiteDatabase;

final class ExceptionMapper {

    interface DatabaseFunction {
        Object apply(Object value);
    }

    /** Stores nothing. */
    static Object runWithDatabase(long rowId, EventEncoder transportContext, SQLiteDatabase database) {
        return null;
    }

    /** Rethrows the failure unchecked. */
    static void rethrow(Throwable throwable) {
        throw new RuntimeException(throwable);
    }
}
