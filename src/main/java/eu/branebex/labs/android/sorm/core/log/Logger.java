/*
 * Static wrappers around android.util.Log that tag every message with TAG. The info, debug and
 * message-only error methods write nothing unless loggingEnabled is set, and it starts false;
 * debug also needs Log.isLoggable at DEBUG level. Both error methods that take a Throwable log
 * regardless of the flag.
 */
package eu.branebex.labs.android.sorm.core.log;

import android.util.Log;

public class Logger
{

    public static final String TAG = "Mojorm";

    private static boolean loggingEnabled = false;

    public static void e(final String message)
    {
        if (loggingEnabled)
        {
            Log.e(TAG, message);
        }
    }

    public static void e(final String message, final Throwable th)
    {
        Log.e(TAG, message, th);
    }

    public static void e(final Throwable th)
    {
        Log.e(TAG, th.getMessage(), th);
    }

    public static void i(String message, Object... args)
    {
        if (loggingEnabled)
        {
            if (args == null || args.length == 0)
            {
                Log.i(TAG, message);
            } else
            {
                // Formatting only happens when arguments are given, so a message containing a
                // literal % is logged verbatim when called without arguments.
                Log.i(TAG, String.format(message, args));
            }
        }
    }

    public static void d(String message)
    {
        if (loggingEnabled && Log.isLoggable(TAG, Log.DEBUG))
        {
            Log.d(TAG, message);
        }
    }

    public static void d(String message, Throwable th)
    {
        if (loggingEnabled && Log.isLoggable(TAG, Log.DEBUG))
        {
            Log.d(TAG, message, th);
        }
    }
}
