package com.welbelix.utils;

/**
 * Log class
 *
 */
public class Log {

    /**
     * Every tag is prefixed with "[Klitron]" and a tab, so tag "Main" is logged as
     * "[Klitron]\tMain".
     */
    private static final String TAG = "[Klitron]";
    /**
     * Compile-time switch; false turns every method here into a no-op.
     */
    private static final boolean LOG = true;

    /**
     * log info
     * @param tag classname
     * @param msg log message
     */
    public static void i(String tag, String msg) {
        if(LOG) {
            android.util.Log.i(TAG +"\t" + tag, msg);
        }
    }

    /**
     * log error
     * @param tag classname
     * @param msg log message
     */
    public static void e(String tag, String msg) {
        if(LOG) {
            android.util.Log.e(TAG +"\t" + tag, msg);
        }
    }

    /**
     * log debug
     * @param tag classname
     * @param msg log message
     */
    public static void d(String tag, String msg) {
        if(LOG) {
            android.util.Log.d(TAG + "\t" + tag, msg);
        }
    }

    /**
     * log verbose debug
     * @param tag classname
     * @param msg log message
     */
    public static void v(String tag, String msg) {
        if(LOG) {
            android.util.Log.v(TAG +  "\t" +tag, msg);
        }
    }

    /**
     * log warnings
     * @param tag classname
     * @param msg log message
     */
    public static void w(String tag, String msg) {
        if(LOG) {
            android.util.Log.w(TAG + "\t" + tag, msg);
        }
    }

    /**
     * log info
     * @param clazz classname
     * @param msg log message
     */
    public static void i(Class<?> clazz, String msg) {
        if(LOG) {
            // Logs the fully qualified class name, e.g. "com.welbelix.utils.Log".
            i(clazz.getName(), msg);
        }
    }

    /**
     * log error
     * @param clazz classname
     * @param msg log message
     */
    public static void e(Class<?> clazz, String msg) {
        if(LOG) {
            e(clazz.getName(), msg);
        }
    }

    /**
     * log debug
     * @param clazz classname
     * @param msg log message
     */
    public static void d(Class<?> clazz, String msg) {
        if(LOG) {
            d(clazz.getName(), msg);
        }
    }

    /**
     * log verbose
     * @param clazz classname
     * @param msg log message
     */
    public static void v(Class<?> clazz, String msg) {
        if(LOG) {
            v(clazz.getName(), msg);
        }
    }

    /**
     * log warnings
     * @param clazz classname
     * @param msg log message
     */
    public static void w(Class<?> clazz, String msg) {
        if(LOG) {
            w(clazz.getName(), msg);
        }
    }

    /**
     * log info
     * @param obj object where is executing the app
     * @param msg log message
     */
    public static void i(Object obj, String msg) {
        if(LOG) {
            // Uses the runtime class, so a subclass logs its own name; obj must not be null. A
            // String or Class argument binds to the overloads above at compile time and never
            // reaches this one.
            i(obj.getClass().getName(), msg);
        }
    }

    /**
     * log error
     * @param obj object where is executing the app
     * @param msg log message
     */
    public static void e(Object obj, String msg) {
        if(LOG) {
            e(obj.getClass().getName(), msg);
        }
    }

    /**
     * log debug
     * @param obj object where is executing the app
     * @param msg log message
     */
    public static void d(Object obj, String msg) {
        if(LOG) {
            d(obj.getClass().getName(), msg);
        }
    }

    /**
     * log verbose
     * @param obj object where is executing the app
     * @param msg log message
     */
    public static void v(Object obj, String msg) {
        if(LOG) {
            v(obj.getClass().getName(), msg);
        }
    }

    /**
     * log warnings
     * @param obj object where is executing the app
     * @param msg log message
     */
    public static void w(Object obj, String msg) {
        if(LOG) {
            w(obj.getClass().getName(), msg);
        }
    }
}
