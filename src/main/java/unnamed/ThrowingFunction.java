/*
 * Singleton DatabaseFunction whose apply casts its argument to Throwable and passes it to
 * ExceptionMapper.rethrow.
 */
package unnamed;

final class ThrowingFunction implements ExceptionMapper.DatabaseFunction {
    private static final ThrowingFunction INSTANCE = new ThrowingFunction();

    private ThrowingFunction() {
    }

    public static ExceptionMapper.DatabaseFunction getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object value) {
        ExceptionMapper.rethrow((Throwable) value);
        // If rethrow returns, throwing null raises NullPointerException, so apply never returns
        // normally.
        throw null;
    }
}
