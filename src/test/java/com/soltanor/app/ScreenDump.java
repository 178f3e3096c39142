/*
 * Robolectric harness that starts one activity chosen by system property and prints its view tree,
 * so a screen can be inspected from the command line. The test method resolves the class name,
 * builds and resumes the activity, can advance the main looper, then prints the tree and the next
 * activity the screen started, and can also save a PNG of the decor view. The recursive dump
 * prints one indented line per visible view with its id name, size and any text.
 */
package com.soltanor.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts a screen in its host, not a real test (Surefire's default patterns skip it):
 * mvn -q test -Dtest=ScreenDump [-Dactivity=module.cpucooler.CpuCoolerActivity] [-DidleMs=500] [-Dpng=/tmp/screen.png]
 * With no -Dactivity it starts the launcher, main.MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenDump {

    @Test
    public void dump() throws Exception {
        String name = System.getProperty("activity", "");
        if (name.isEmpty()) name = "main.MainActivity";
        // Short names are taken relative to com.soltanor.app, so
        // module.cpucooler.CpuCoolerActivity becomes
        // com.soltanor.app.module.cpucooler.CpuCoolerActivity; names starting with com. are used
        // as given.
        if (!name.startsWith("com.")) name = "com.soltanor.app." + name;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        Activity a = Robolectric.buildActivity(cls).setup().get();
        long idleMs = Long.parseLong(System.getProperty("idleMs", "0"));
        // The optional idle moves the paused looper's clock forward so delayed work can run; the
        // idle() after it runs what is already due.
        if (idleMs > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(idleMs));
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder sb = new StringBuilder();
        sb.append("=== SCREEN ").append(cls.getName()).append(" title=").append(a.getTitle()).append('\n');
        dump(a.getWindow().getDecorView(), 0, sb);
        // Shows whether the screen asked to start another activity, as screens that move straight
        // on do.
        Intent next = shadowOf(a).getNextStartedActivity();
        sb.append("=== next started activity: ").append(next == null ? "none" : next.getComponent().getClassName()).append('\n');
        System.out.print(sb);
        String png = System.getProperty("png");
        if (png != null) {
            View root = a.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, and native graphics mode lets
            // draw() paint real pixels into it.
            android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(
                    root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(bmp));
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
                bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("=== screenshot written to " + png);
        }
    }

    private static void dump(View v, int depth, StringBuilder sb) {
        // Gone views and their children are skipped, while invisible views are still listed.
        if (v.getVisibility() == View.GONE) return;
        sb.append("  ".repeat(depth)).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            // An id without a resource entry name makes the lookup throw, and such a view is
            // printed without its id.
            try { sb.append(" #").append(v.getResources().getResourceEntryName(v.getId())); } catch (Exception ignored) { }
        }
        sb.append(" [").append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        if (v instanceof TextView) sb.append(" \"").append(((TextView) v).getText()).append('"');
        sb.append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1, sb);
        }
    }
}
