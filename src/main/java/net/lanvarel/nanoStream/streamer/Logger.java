package net.lanvarel.nanoStream.streamer;

import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * Static gate in front of android.util.Log. The enabled flag and the minimal level apply to every
 * caller in the process.
 */
public class Logger {

    /**
     * define log level
     *
     */
    public enum LogLevel {

        /**
         * The declaration order VERBOSE to ASSERT is the severity order. log compares ordinals, so
         * reordering these constants changes what gets filtered.
         */
        VERBOSE(new LogPrinter() {
            @Override
            public final int print(String tag, String msg) {
                return android.util.Log.v(tag, msg);
            }
            
            @Override
            public final int printWithThrowable(String tag, String msg, Throwable e) {
                return android.util.Log.v(tag, msg, e);
            }
        }), 
        DEBUG(new LogPrinter() {
            @Override
            public final int print(String tag, String msg) {
                return android.util.Log.d(tag, msg);
            }
            
            @Override
            public final int printWithThrowable(String tag, String msg, Throwable e) {
                return android.util.Log.d(tag, msg, e);
            }
        }), 
        INFO(new LogPrinter() {
            @Override
            public final int print(String tag, String msg) {
                return android.util.Log.i(tag, msg);
            }
            
            @Override
            public final int printWithThrowable(String tag, String msg, Throwable e) {
                return android.util.Log.i(tag, msg, e);
            }
        }), 
        WARN(new LogPrinter() {
            @Override
            public final int print(String tag, String msg) {
                return android.util.Log.w(tag, msg);
            }
            
            @Override
            public final int printWithThrowable(String tag, String msg, Throwable e) {
                return android.util.Log.w(tag, msg, e);
            }
        }), 
        ERROR(new LogPrinter() {
            @Override
            public final int print(String tag, String msg) {
                return android.util.Log.e(tag, msg);
            }
            
            @Override
            public final int printWithThrowable(String tag, String msg, Throwable e) {
                return android.util.Log.e(tag, msg, e);
            }
        }),
        ASSERT(new LogPrinter() {
            @Override
            public final int print(String tag, String msg) {
                return android.util.Log.println(android.util.Log.ASSERT, tag, msg);
            }
            
            @Override
            public final int printWithThrowable(String tag, String msg, Throwable e) {
                // At ASSERT level the throwable is not printed, because Log.println takes no
                // throwable argument.
                return android.util.Log.println(android.util.Log.ASSERT, tag, msg);
            }
        });
        
        // define log printer interface
        public interface LogPrinter {
            int print(String tag, String msg);
            int printWithThrowable(String tag, String msg, Throwable e);
        };
        
        // define log printer member
        private LogPrinter printer;

        /**
         * Private constructor for defining enum members.
         * 
         * @param printer A LogPrinter object associated with the new enum member.
         */
        private LogLevel(final LogPrinter printer) {
            this.printer = printer;
        }
    }

    /**
     * With the default VERBOSE, every level passes until setLevel is called.
     */
    private static LogLevel minLevel = LogLevel.VERBOSE;

    /**
     * 0 disables all output; any other value enables it.
     */
    private static int enabled = 1;

    /**
     * Set the internal minimal log level.
     *
     * @param level
     */
    public static void setLevel(final LogLevel level) {
        // Takes effect for all later log and logWithThrowable calls in the process.
        Logger.minLevel = level;
    }

    /**
     * Enable / disable internal logging.
     *
     * @param enabled
     */
    public static void setEnabled(int enabled) {
        Logger.enabled = enabled;
    }

    /**
     * Log message using the logger
     *
     * @param level Log level of the message
     * @param logTag Tag to add to the log message
     * @param message Log message itself
     */
    public static void log(LogLevel level, String logTag, String message) {
        if (enabled == 0) {
            return;
        }

        // For example, with minLevel WARN, messages at WARN, ERROR and ASSERT are printed and INFO
        // is dropped.
        if (level.ordinal() >= minLevel.ordinal()) {
            level.printer.print(logTag, message);
        }
    }

    /**
     * Log message and Throwable using the logger
     *
     * @param level Log level of the message
     * @param logTag Tag to add to the log message
     * @param message Log message itself
     * @param throwable Throwable to add to the log message
     *
     */
    public static void logWithThrowable(LogLevel level, String logTag, String message, Throwable throwable) {
        if (enabled == 0) {
            return;
        }

        if (level.ordinal() >= minLevel.ordinal()) {
            level.printer.printWithThrowable(logTag, message, throwable);
        }
    }
    
    /**
     * class that holds the configuration information
     *
     */
    public static class LogConfig {

        /**
         * Settings for file logging: target folder, file name, level, number of files kept and
         * flags. Every constructor sets all five fields.
         */
        private String folder;
        private String fileName;
        private int flags;
        private LogLevel level;
        private int maxFiles;

        /**
         * Constructor.
         * 
         * Initializes default values
         */
        public LogConfig() {
            // The folder is stored as a file URI string for the external storage root, not as a
            // plain path.
            folder = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "")).toString();
            fileName = "RTMPStream.log";
            level = LogLevel.ERROR;
            maxFiles = 1;
            flags = 0;
        }

        /**
         * Converts the log level to a log priority value.
         *
         * @param logLevel Log level to convert
         * @return Log priority value
         */
        public static int toLogPriority(Logger.LogLevel logLevel) {
            // The numbers rise as the level gets more verbose, the reverse of the enum order.
            // ERROR is 4, WARN 5, INFO 6, DEBUG 7 and VERBOSE 9. ASSERT falls through to 3, and no
            // level maps to 8.
            int logPriority;
            switch (logLevel) {
                case ERROR:
                    logPriority = 4;
                    break;
                case WARN:
                    logPriority = 5;
                    break;
                case INFO:
                    logPriority = 6;
                    break;
                case DEBUG:
                    logPriority = 7;
                    break;
                case VERBOSE:
                    logPriority = 9;
                    break;
                default:
                    logPriority = 3;
                    break;
            }

            return logPriority;
        }

        /**
         * Gets the file name to write the log messages to.
         *
         *
         * @return File name where log messages will be written to.
         */
        final String getFileName() {
            return fileName;
        }

        /**
         * Gets current log write configuration flags.
         *
         *
         * @return Current log write configuration flags.
         */
        final int getFlags() {
            return flags;
        }

        /**
         * Gets the path to the folder where the log file will be written.
         * 
         * @return Path to the folder where the log file will be written.
         */
        final String getFolder() {
            return folder;
        }

        /**
         * Gets the maximum number of log files.
         * 
         * @return Maximum number of log files.
         */
        final int getMaxFiles() {
            return maxFiles;
        }

        /**
         * Gets the log level to display from this LogConfig.
         *
         * @return Level to display
         */
        final LogLevel getLevel() {
            return level;
        }

        /**
         * Returns the log priority from `level` field
         *
         * @return Log priority
         */
        final int getPriority() {
            // Derived from level on each call. For example, WARN gives 5.
            return toLogPriority(level);
        }

        /**
         * Constructor.
         *
         * @param logLevel Minimum log level that will be printed and saved.
         * @param maxLogFiles max. nr of files to have in cycle
         */
        public LogConfig(LogLevel logLevel, int maxLogFiles) {
            folder = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "")).toString();
            fileName = "RTMPStream.log";
            level = logLevel;
            maxFiles = maxLogFiles;
            flags = 0;
        }

        /**
         * Constructor. Initializes configuration with provided values
         *
         * @param folder Path to folder where log file will be written
         * @param fileName File name of the file to write the log message to
         * @param level Minimum log level that will be printed and stored
         * @param maxFiles Maximum amount of log files per session
         *
         */
        public LogConfig(String folder, String fileName, LogLevel level, int maxFiles) {
            // Values are stored as given, without checks. A null folder or file name is kept as
            // null.
            this.folder = folder;
            this.fileName = fileName;
            this.level = level;
            this.maxFiles = maxFiles;
            this.flags = 0;
        }

        /**
         * Constructor. Initializes configuration with provided values
         *
         * @param folder Path to folder where log file will be written
         * @param fileName File name of the file to write the log message to
         * @param level Minimum log level that will be printed and stored
         * @param maxFiles Maximum amount of log files per session
         * @param flags Flags
         *
         */
        public LogConfig(String folder, String fileName, LogLevel level, int maxFiles, int flags) {
            this.folder = folder;
            this.fileName = fileName;
            this.level = level;
            this.maxFiles = maxFiles;
            this.flags = flags;
        }

        /**
         * Copy constructor
         * 
         * @param src The LogConfig instance to copy from.
         */
        public LogConfig(LogConfig src) {
            // src must not be null. All fields are strings, enum constants or ints, so the copy
            // does not depend on src afterwards.
            this.folder = src.folder;
            this.fileName = src.fileName;
            this.level = src.level;
            this.maxFiles = src.maxFiles;
            this.flags = src.flags;
        }
    }
}
