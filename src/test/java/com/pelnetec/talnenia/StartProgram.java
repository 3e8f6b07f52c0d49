/*
 * Starts the app as a tap on its launcher icon would, then follows the screens it opens, one at a
 * time. start asks the package manager for the launcher activity and builds each screen from the
 * intent the previous screen started. After each screen is set up, it accepts any agreement dialog
 * that is showing and lets delayed work run. write then draws the last screen's decor view into a
 * bitmap and walks its views through tree, which uses safeName to label each view's id.
 */
package com.pelnetec.talnenia;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The program's start under Robolectric (README): starts the launcher activity that the manifest names, as
 * Android would, follows the screens it starts, and writes what the last one shows to target/start/:
 * screen.png (a screenshot) and views.txt (the view tree). Run with -Dtest=StartProgram.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        AppHost.bindServices((android.app.Application) app);
        backend.LocalBackend server = AppHost.backend(); // the backend stand-in on this machine (README, Stand-ins)
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        // Takes the first activity that answers MAIN/LAUNCHER; if the manifest names none, get(0)
        // throws and the run stops here.
        String launcher = found.get(0).activityInfo.name;
        Intent intent = new Intent(main).setClassName(app, launcher);
        Activity shown = null;
        // At most five screens are followed, so a loop of screens that keep starting one another
        // still ends. For example, a launcher that starts the home screen gives two passes: the
        // home screen starts nothing, so the intent becomes null and shown is the home screen.
        for (int screen = 0; screen < 5 && intent != null; screen++) {
            System.out.println("start: " + intent.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            shown = controller.get();
            // The latest alert dialog may belong to an earlier screen and already be closed, so
            // only a showing one is answered.
            android.app.AlertDialog asked = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            if (asked != null && asked.isShowing()) {
                // A first start asks for agreement: the user agrees, as a first run would.
                System.out.println("start: agrees to the dialog that " + type.getSimpleName() + " shows");
                asked.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            }
            // Moves the main looper's clock on by three seconds, so posts a screen delays (a
            // splash timer, say) run before its started activity is read.
            ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
            intent = Shadows.shadowOf(shown).getNextStartedActivity();
            // An intent with no component names no class to build, so following stops at the
            // current screen.
            if (intent != null && intent.getComponent() == null) intent = null;
        }
        write(shown);
        server.stop();
    }

    private static void write(Activity activity) throws Exception {
        File dir = new File("target/start");
        dir.mkdirs();
        View root = activity.getWindow().getDecorView();
        // A decor view that was never laid out has zero size, and a bitmap must be at least 1 by
        // 1, so a 1080 by 1920 canvas stands in.
        int width = root.getWidth() > 0 ? root.getWidth() : 1080, height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter out = new PrintWriter(new File(dir, "views.txt"))) {
            out.println(activity.getClass().getName());
            tree(root, "", out);
        }
        System.out.println("start: shows " + activity.getClass().getName() + "; wrote target/start/screen.png and views.txt");
    }

    private static void tree(View view, String indent, PrintWriter out) {
        String id = view.getId() != View.NO_ID && view.getResources() != null ? safeName(view) : "";
        String text = view instanceof android.widget.TextView ? " \"" + ((android.widget.TextView) view).getText() + "\"" : "";
        out.println(indent + view.getClass().getSimpleName() + id + text
            + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) tree(group.getChildAt(i), indent + "  ", out);
        }
    }

    /**
     * An id with no resource entry, such as one made at runtime, throws NotFoundException, and
     * that view is then printed without a name.
     */
    private static String safeName(View view) {
        try {
            return " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
