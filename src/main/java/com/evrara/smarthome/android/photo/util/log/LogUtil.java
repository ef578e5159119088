package com.evrara.smarthome.android.photo.util.log;

/**
 * Helper for building log tags.
 */
public class LogUtil {

    /** The prefix for log tags. */
    private static final String TAG_PREFIX = "Androidpn_";

    /**
     * Create a log tag for the class.
     * 
     * @param clazz the class
     * @return the log tag
     */
    public static String makeLogTag(Class<?> clazz) {
        // Simple name drops the package, e.g. LogUtil.class gives "Androidpn_LogUtil"; null clazz
        // throws.
        return TAG_PREFIX + clazz.getSimpleName();
    }
}
