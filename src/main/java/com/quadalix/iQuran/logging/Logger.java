/*
 * Routes tagged log messages to logcat and, for some build types, to an appended diagnostics.log
 * file in the app's private files directory. Three static flags, fixed from AppInfo's checks when
 * the class loads, decide where each message goes. Error, info and debug may write to the file,
 * while verbose goes only to logcat. The file writer is created lazily on the first file write and
 * is then shared by all later calls.
 */
package com.quadalix.iQuran.logging;

import android.util.Log;

import com.quadalix.iQuran.iQuran;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.DateFormat;
import java.util.Date;

public class Logger {
    //
    // File logging is on for debuggable and pre-release builds;
    // logcat output only for debuggable builds.
    //

    public final static boolean fileLogging = AppInfo.isDebuggable() || AppInfo.isPreRelease();
    public final static boolean releaseLogging = AppInfo.isReleaseBuild() || AppInfo.isPreRelease();
    /**
     * Reduces to isDebuggable(): when debuggable, fileLogging is already true, so the parenthesis
     * holds; when not, the final term is false.
     */
    public final static boolean debugLogging = (!releaseLogging || fileLogging) && AppInfo.isDebuggable();

    private static FileLogger fileLogger = null;

    /**
     * Synchronized so that concurrent first calls create a single FileLogger.
     */
    public static synchronized void ensureFileLogger() {
        if (fileLogger == null) {
            fileLogger = new FileLogger();
        }
    }

    public static void error(String tag, String text) {
        if (fileLogging) {
            ensureFileLogger();
            fileLogger.writeError(tag, text);
        }

        if (debugLogging) {
            Log.e(tag, text);
        }
    }

    public static void info(String tag, String text) {
        if (fileLogging) {
            ensureFileLogger();
            fileLogger.writeInfo(tag, text);
        }

        if (debugLogging) {
            Log.i(tag, text);
        }
    }

    /**
     * Never written to the file, even when fileLogging is on.
     */
    public static void verbose(String tag, String text) {
        if (debugLogging) {
            Log.v(tag, text);
		}
    }

    public static void debug(String tag, String text) {
        if (fileLogging) {
            ensureFileLogger();
            fileLogger.writeDebug(tag, text);
		}
        
        if (debugLogging) {
            Log.d(tag, text);
		}
    }	

	private static class FileLogger {
        private File file = null;
		private BufferedWriter writer = null;
        private DateFormat dateFormat = DateFormat.getDateTimeInstance();

		FileLogger() {
			// Opens without reset, so existing log lines are kept and new ones are appended.
			open(false);
		}

		private void open(boolean reset) {
			file = logFile();

			// A reset deletes the file, then recreates it readable by everyone before it is
			// opened.
			if (reset && (file != null) && file.exists()) {
				// Delete file
				file.delete();
			}

			if (reset) {
                try {
                    file.createNewFile();
                    file.setReadable(true, false);
                } catch (Exception e) {
                    e.printStackTrace();  // todo: handle this properly
                }
            }

			if (file != null) {
				try {
					// If opening fails, writer stays null and every write method silently does
					// nothing.
					writer = new BufferedWriter(new FileWriter(file, true));
					Log.i("2Do-LOG", "Created log writer...");
				} catch (Exception e) {
					e.printStackTrace();  // todo: handle this properly
				}
			}
		}

        public void writeError(String tag, String text) {
		    if (writer != null) {
                try {
                    // Each line is the timestamp, tag, level and text; flushing per line puts the
                    // entry on disk even if the process later dies.
                    writer.append(dateFormat.format(new Date()) + ":  " + tag + " ERROR: " + text + "\n");
                    writer.flush();
                } catch (Exception e) {
                    // Ignore
                }
            }
		}

        public void writeInfo(String tag, String text) {
            if (writer != null) {
                try {
                    writer.append(dateFormat.format(new Date()) + ":  " + tag + " INFO: " + text + "\n");
                    writer.flush();
                } catch (Exception e) {
                    // Ignore
                }
            }
        }


		public File logFile() {
            File file = null;
            File innerDir = iQuran.getInstance().getFilesDir();
            file = new File(innerDir, "diagnostics.log");
            return file;
		}

        public void writeDebug(String tag, String text) {
            if (writer != null) {
                try {
                    writer.append(dateFormat.format(new Date()) + ":  " + tag + " DEBUG: " + text + "\n");
                    writer.flush();
                } catch (Exception e) {
                    // Ignore
                }
            }
        }

    }
}
