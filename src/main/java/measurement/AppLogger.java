/*
 * Gives each of five android.util.Log priorities its own Level bound to one tag, so callers write
 * logger.warn.log(...) instead of passing a priority.
 */
package measurement;

import android.util.Log;

/**
 * Writes the measurement code's messages to android.util.Log under one tag, at five levels.
 */
public final class AppLogger
{
    public final Level error;
    public final Level warn;
    public final Level info;
    public final Level debug;
    public final Level verbose;

    public AppLogger(String tag)
    {
        error = new Level(tag, Log.ERROR);
        warn = new Level(tag, Log.WARN);
        info = new Level(tag, Log.INFO);
        debug = new Level(tag, Log.DEBUG);
        verbose = new Level(tag, Log.VERBOSE);
    }

    public static final class Level
    {
        public final String tag;
        public final int priority;

        Level(String tag, int priority)
        {
            this.tag = tag;
            this.priority = priority;
        }

        public void log(String message)
        {
            Log.println(priority, tag, message);
        }

        public void log(String message, Object argument)
        {
            // Arguments follow the trimmed message after one space: log("EES error. appId,
            // eventName", "key", "_e") becomes log(message, "key, _e") and writes "EES error.
            // appId, eventName key, _e".
            log(message.trim() + " " + argument);
        }

        public void log(String message, Object first, Object second)
        {
            log(message, first + ", " + second);
        }
    }
}
