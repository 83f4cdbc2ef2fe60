/*
 * Wraps a row id and an EventEncoder as a DatabaseFunction that can be handed around. apply casts
 * its argument to SQLiteDatabase and delegates to ExceptionMapper.runWithDatabase.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

final class EventStoreFunction implements ExceptionMapper.DatabaseFunction {
    private final long rowId;
    private final EventEncoder transportContext;

    private EventStoreFunction(long rowId, EventEncoder transportContext) {
        this.rowId = rowId;
        this.transportContext = transportContext;
    }

    public static ExceptionMapper.DatabaseFunction create(long rowId, EventEncoder transportContext) {
        return new EventStoreFunction(rowId, transportContext);
    }

    @Override
    public Object apply(Object database) {
        // An argument that is not an SQLiteDatabase fails here with ClassCastException.
        return ExceptionMapper.runWithDatabase(this.rowId, this.transportContext, (SQLiteDatabase) database);
    }
}
