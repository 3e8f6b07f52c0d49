/*
 * Runs a fixed set of root checks once, indexed by HomeTab.RootCheck, and caches the outcomes in a
 * static Boolean array. It returns that array encoded by PendingLinkHolder.encodeFlags. The checks
 * cover the build tags, the two paths supplied by lookupPath, installed root management packages,
 * and three RootBinary names searched in the listed su paths. A path check that throws is logged
 * and counted as false.
 */
package calendar;

import android.content.Context;
import android.os.Build;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import app.util.AppUtils;
import checks.FileChecker;
import log.Logger;

public abstract class RootDetector {

    /**
     * Sets both the cache size and the loop bound; an index that fromIndex cannot map makes
     * detectRoot return null.
     */
    public static final int NUMBER_OF_ROOTED_FLAGS = HomeTab.RootCheck.NUMBER_OF_ROOTED_FLAGS.getCount();
    /**
     * Null until the first call allocates it; once allocated, later calls skip the checks.
     */
    public static Boolean[] cachedResults = null;

    /**
     * Runs every root check once, caches the results and returns them encoded.
     * Returns null if an index has no matching check.
     * */
    public static String detectRoot(final Context context) {
        if(cachedResults == null) {
            cachedResults = new Boolean[NUMBER_OF_ROOTED_FLAGS];

            for(int i = 0; i < NUMBER_OF_ROOTED_FLAGS; i++) {
                final HomeTab.RootCheck RootCheck_enum = HomeTab.RootCheck.fromIndex(i);
                if(RootCheck_enum == null) {
                    return null;
                }

                boolean resultAtIndex;

                switch (RootCheck_enum) {
                    case IS_TEST_KEYS_FOUND:
                        final String this_tag = Build.TAGS;
                        // A null TAGS value counts as no match.
                        resultAtIndex = this_tag != null && this_tag.contains("test-keys");
                        break;

                    case IS_SU_FOUND:
                        try {
                            // The key is present in lookupPath's text, so a path comes back. Any
                            // exception from the lookup or from File goes to the catch and counts
                            // as false.
                            final String suFileName = RootDetector.lookupPath("suFileName");
                            final File suFile = new File(suFileName);
                            resultAtIndex = suFile.exists();
                        } catch(Exception e) {
                            Logger.logException(RootDetector.class, e);
                            resultAtIndex = false;
                        }
                        break;

                    case IS_SUPER_USER_APK_FOUND:
                        try {
                            final String superUserApkPath = RootDetector.lookupPath("superUserApk");
                            final File superUserApk = new File(superUserApkPath);
                            resultAtIndex = superUserApk.exists();
                        } catch(Exception e) {
                            Logger.logException(RootDetector.class, e);
                            resultAtIndex = false;
                        }
                        break;

                    case DETECT_ROOT_MANAGEMENT_APPS:
                        // The known root package array is copied into a new ArrayList before the
                        // lookup.
                        resultAtIndex = AppUtils.isAnyPackageInstalled(
                          context,
                          new ArrayList<>(Arrays.asList(HomeTab.KNOWN_ROOT_APPS_PACKAGES.getValues()))
                        );
                        break;

                    // Each binary check passes one RootBinary name and the shared su path list to
                    // FileChecker.
                    case CHECK_FOR_BINARY_SU: resultAtIndex = FileChecker.checkFiles(HomeTab.RootBinary.SU.toString(), HomeTab.SU_PATHS.getValues()); break;
                    case CHECK_FOR_BINARY_BUSYBOX: resultAtIndex = FileChecker.checkFiles(HomeTab.RootBinary.BUSYBOX.toString(), HomeTab.SU_PATHS.getValues()); break;
                    case CHECK_FOR_BINARY_MAGISK: resultAtIndex = FileChecker.checkFiles(HomeTab.RootBinary.MAGISK.toString(), HomeTab.SU_PATHS.getValues()); break;

                    default:
                        resultAtIndex = false;
                        break;
                }
                // Stored in slot i, the same index that fromIndex was given.
                cachedResults[i] = resultAtIndex;
            }
        }

        return PendingLinkHolder.encodeFlags(cachedResults);
    }

    /**
     * Looks up a path by key in the built-in properties (su binary, Superuser.apk).
     *
     * @return the path for the key, or null if there is none.
     */
    public static String lookupPath(final String path) throws IOException {
        // The built-in text is parsed again on every call, and nothing is cached.
        Properties properties = new Properties();
        InputStream in = new ByteArrayInputStream("suFileName=/system/xbin/su\nsuperUserApk=/system/app/Superuser.apk\nemptyIp=0.0.0.0".getBytes("UTF-8"));
        try {
            properties.load(in);
        } catch(Exception e) {
            Logger.logException(RootDetector.class, e);

        } finally {
          // The stream is closed in finally whether or not load failed. A load error is logged and
          // leaves properties empty, so getProperty then returns null.
          in.close();
        }
        String value = properties.getProperty(path);
        return value;
    }
}
