/*
 * Runs five emulator checks once, caches them in a static Boolean array in index order, and
 * returns that array encoded by PendingLinkHolder.encodeFlags. Index 0 tests Build properties.
 * Index 1 tests a shared folder on external storage or BLUE_STACKS_FILES. Index 2 tests the QEMU
 * file list, index 3 looks for installed emulator packages, and index 4 tests the driver, pipe and
 * x86 file lists.
 */
package calendar;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import app.util.AppUtils;
import checks.FileChecker;

public abstract class EmulatorDetector {

  /**
   * Null until the first call fills all five slots; once filled, later calls skip the checks.
   */
  public static Boolean [] cachedResults;

  /**
   * The context is only used on a call that runs the checks, for the package lookup at index 3.
   */
  public static String isEmulator(final Context context) {
    // Every check runs only once; later calls reuse the cached results.
    if(cachedResults == null) {
      cachedResults = new Boolean[5];

      // Slot i holds check i, so the encoded result depends on this order.
      for(int i = 0; i < 5; i++) {
        final boolean resultAtIndex;
        switch(i) {
          case 0:
            // True if any one property matches, since || stops at the first hit. The PRODUCT
            // pattern has optional underscores, so any product containing sdk matches, for example
            // sdk_gphone_x86.
            resultAtIndex = Build.MANUFACTURER.equals(Artifact.EmulatorName.UNKNOWN.toString())
              || Build.MANUFACTURER.equals(Artifact.EmulatorName.GENY_MOTION.toString())
              || Build.MANUFACTURER.contains(Artifact.EmulatorName.ANDY_OS.toString())
              || Build.BRAND.equals(Artifact.EmulatorName.GENERIC.toString())
              || Build.BRAND.equals(Artifact.EmulatorName.GENERIC_X86.toString())
              || Build.BRAND.equals("Android")
              || Build.BRAND.equals(Artifact.EmulatorName.ANDY_OS.toString())
              || Build.DEVICE.equals(Artifact.EmulatorName.ANDY_OSX.toString())
              || Build.DEVICE.equals(Artifact.EmulatorName.DROID_4X.toString())
              || Build.DEVICE.equals(Artifact.EmulatorName.GENERIC.toString())
              || Build.DEVICE.equals(Artifact.EmulatorName.GENERIC_X86.toString())
              || Build.DEVICE.equals(Artifact.EmulatorName.VBOX_86P.toString())
              || Build.HARDWARE.equals(Artifact.EmulatorName.GOLDFISH.toString())
              || Build.HARDWARE.equals(Artifact.EmulatorName.VBOX_86.toString())
              || Build.HARDWARE.equals(Artifact.EmulatorName.ANDY.toString())
              || Build.HARDWARE.equals(Artifact.EmulatorName.RANCHU.toString())
              || Build.HARDWARE.equals(Artifact.EmulatorName.TTVM_X86.toString())
              || Build.HARDWARE.equals(Artifact.EmulatorName.ANDROID_X86.toString())
              || Build.MODEL.equals(Artifact.EmulatorName.SDK.toString())
              || Build.MODEL.equals(Artifact.EmulatorName.GOODLE_SDK.toString())
              || Build.MODEL.equals(Artifact.EmulatorName.ANDROID_SDK_BUILD_FOR_X86.toString())
              || Build.FINGERPRINT.startsWith(Artifact.EmulatorName.GENERIC.toString())
              || Build.PRODUCT.matches(".*_?sdk_?.*")
              || Build.PRODUCT.equals(Artifact.EmulatorName.VBOX_86P.toString())
              || Build.PRODUCT.equals(Artifact.EmulatorName.GENY_MOTION.toString())
              || Build.PRODUCT.equals(Artifact.EmulatorName.DRIOD_4X.toString())
              || Build.PRODUCT.equals(Artifact.EmulatorName.ANDY_OSX.toString())
              || Build.PRODUCT.equals(Artifact.EmulatorName.REMIXEMU.toString());
            break;

          case 1:
            // Builds <external storage>/windows/BstSharedFolder with the platform separator.
            final File file = new File(Environment.getExternalStorageDirectory().toString()
                + File.separatorChar
                + "windows"
                + File.separatorChar
                + "BstSharedFolder");
            resultAtIndex = file.exists() || FileChecker.checkFiles("", RecordFactoryG.BLUE_STACKS_FILES);
            break;

          case 2:
            resultAtIndex = FileChecker.checkFiles("", RecordFactoryG.QEMU);
            break;

          case 3:
            // The package array is copied into a new ArrayList for the lookup.
            resultAtIndex = AppUtils.isAnyPackageInstalled(
              context,
              new ArrayList<>(Arrays.asList(RecordFactoryG.emulatorPackages))
            );
            break;

          case 4:
            // Three file lists are tested, and a match in any one of them sets slot 4.
            resultAtIndex = FileChecker.checkFiles("", RecordFactoryG.QEMU_DRIVERS)
                    || FileChecker.checkFiles("", RecordFactoryG.PIPES)
              || FileChecker.checkFiles("", RecordFactoryG.X86_FILES);
            break;

          // Only reached for an index above 4, which the loop bounds rule out.
          default:
            resultAtIndex = false;
            break;
        }
        cachedResults[i] = resultAtIndex;
      }
    }

    // Runs for cached and freshly computed results alike.
    return PendingLinkHolder.encodeFlags(cachedResults);
  }
}
