package seq.sink;

/**
 * A sink that does nothing.
 */
public class NullSink {

    /**
     * Accepts an object and performs no action.
     *
     * @param o the object to discard
     */
    public static void discard(Object o) {}
}
