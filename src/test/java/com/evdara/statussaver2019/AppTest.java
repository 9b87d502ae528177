/*
 * Base for the Robolectric tests. It holds the application and the two folders the app reads, and
 * it offers helpers that open screens from the same intents the app sends. Tests write their files
 * before starting a screen, so the files are there when the tabs are created. grid, click and
 * loaded drain the main looper so that posted work finishes before a test asserts.
 */
package com.evdara.statussaver2019;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evdara.statussaver2019.activities.StatusActivity;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The phone's part for the tests: files in storage, granted permissions, screens started from the
 * intents that the app itself sends.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final Application app = RuntimeEnvironment.getApplication();
    /**
     * Same folder the activity lists by default, here without the trailing slash.
     */
    protected final File statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
    /**
     * Folder the saved view lists; the download test expects copies to land here.
     */
    protected final File saved = new File(Environment.getExternalStorageDirectory(), "StatusSaver2019/Downloads");

    /**
     * Creates the folder if needed and writes the file's own name as its content, so each file has
     * different bytes; returns the written file.
     */
    protected static File write(File folder, String name) throws IOException {
        folder.mkdirs();
        return Files.write(new File(folder, name).toPath(), name.getBytes()).toFile();
    }

    /**
     * Granting both permissions first makes onCreate build the pager at once instead of asking.
     */
    protected StatusActivity startStatuses(Intent intent) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(StatusActivity.class, intent).setup().get();
    }

    /** Starts the screen that the launcher starts. */
    protected StatusActivity startMain() {
        // Starts whichever activity the manifest marks as the launcher, with its own intent.
        return startStatuses(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Shows tab 0 (Videos) or 1 (Images) and returns its grid. */
    protected static RecyclerView grid(StatusActivity activity, int tab) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // false skips the scroll animation; idle then lets the shown fragment create its view.
        pager.setCurrentItem(tab, false);
        idle();
        // Relies on the fragment manager listing the tab fragments in tab order.
        Fragment fragment = activity.getSupportFragmentManager().getFragments().get(tab);
        return fragment.requireView().findViewById(R.id.rvStatus);
    }

    protected static View item(RecyclerView grid, int position, int id) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so only
        // visible positions work here.
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Starts the screen that the activity asked for last. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the last intent the activity started and runs that activity through create, start
        // and resume.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for Glide, which decodes on its own threads, to give the view its drawable. */
    protected static Drawable loaded(ImageView view) throws InterruptedException {
        // Polls up to 100 times at 20 ms, about 2 seconds, then returns whatever is there, which
        // may be null.
        for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        return view.getDrawable();
    }

    protected static String toast() {
        // Text of the most recent toast in this test, or null if none was shown.
        return ShadowToast.getTextOfLatestToast();
    }
}
