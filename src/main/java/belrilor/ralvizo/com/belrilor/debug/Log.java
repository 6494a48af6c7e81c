/*
 * Gates debug output by one process-wide level, which is NONE until setLogLevel changes it.
 * Messages reach the Android debug log only at FULL, tagged with a fixed prefix plus the given
 * tag. Exception stack traces print at EXCEPTIONS or FULL.
 */
package belrilor.ralvizo.com.belrilor.debug;

@SuppressWarnings("unused")
public final class Log {

    private static final String TAG_PREFIX = "SecureChat - ";

    private static Level sLEVEL = Level.NONE;

    public static void setLogLevel(Level level) {
        sLEVEL = level;
    }

    public static Level getLogLevel() {
        return sLEVEL;
    }

    public static void p(String tag, String message) {
        if (sLEVEL == Level.FULL) {
            logd(tag, message);
        }
    }

    /**
     * The tag is the object's simple class name, for example "Strings".
     */
    public static void p(Object object, String message) {
        p(object.getClass().getSimpleName(), message);
    }

    public static void p(Exception ex) {
        if (sLEVEL == Level.EXCEPTIONS || sLEVEL == Level.FULL) {
            ex.printStackTrace();
        }
    }

    private static void logd(String tag, String message) {
        android.util.Log.d(TAG_PREFIX + tag, message);
    }

    public enum Level {
        NONE, EXCEPTIONS, FULL
    }

}
