/*
 * Covers the status screen from launch: how the two tabs split files by type, the permission gate,
 * the empty tab's link to help, the saved view opened from the menu, multi-select with delete, and
 * the back press that leads to the rate dialog. Selection mode is detected from the toolbar menu,
 * because only the selection menu holds the delete item. Files are written into the folders the
 * activity reads before it starts.
 */
package com.evdara.statussaver2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.Uri;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evdara.statussaver2019.activities.GalleryViewerActivity;
import com.evdara.statussaver2019.activities.HelpActivity;
import com.evdara.statussaver2019.activities.StatusActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;


import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class StatusActivityTest extends AppTest {

    private static boolean selecting(StatusActivity activity) {
        // Drains the looper first so the menu invalidated by a selection change has been rebuilt.
        idle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        return toolbar.getMenu().findItem(R.id.action_delete) != null;
    }

    private static String duration(RecyclerView videos, int position) {
        return ((TextView) item(videos, position, R.id.txtVideoDuration)).getText().toString();
    }

    @Test
    public void launcherListsVideosAndImagesApart() throws Exception {
        File known = write(statuses, "a.mp4");
        write(statuses, "b.mp4");
        write(statuses, "c.jpg");
        write(statuses, "d.png");
        // Gets no media type from its name, so neither tab lists it.
        write(statuses, ".nomedia");
        // Only a.mp4 gets a duration: 45300 ms is 45.3 s, which the grid shows as 00:45s.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(known.getAbsolutePath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "45300");

        StatusActivity activity = startMain();

        RecyclerView videos = grid(activity, 0);
        // The grid has three columns.
        assertEquals(3, ((GridLayoutManager) videos.getLayoutManager()).getSpanCount());
        // Two videos here; the jpg and png go to the images tab.
        assertEquals(2, videos.getAdapter().getItemCount());
        // The comparison below uses sets, so the two videos may appear in either order.
        assertEquals(View.VISIBLE, item(videos, 0, R.id.imgPlayButton).getVisibility());
        // An unknown duration shows " ".
        assertEquals(new HashSet<>(Arrays.asList("00:45s", " ")),
                new HashSet<>(Arrays.asList(duration(videos, 0), duration(videos, 1))));
        RecyclerView images = grid(activity, 1);
        assertEquals(2, images.getAdapter().getItemCount());
        assertEquals(View.GONE, item(images, 0, R.id.imgPlayButton).getVisibility());
    }

    @Test
    public void asksForStorageBeforeListing() throws Exception {
        write(statuses, "a.jpg");
        // Built without granting permissions, so onCreate asks for them and leaves the pager
        // without an adapter.
        StatusActivity activity = Robolectric.buildActivity(StatusActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertNull(pager.getAdapter());
        assertNotNull(shadowOf(activity).getLastRequestedPermission());

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Calls the callback directly with the code 1 the activity uses; it re-reads the granted
        // state, so the empty arrays do not matter.
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertEquals(1, grid(activity, 1).getAdapter().getItemCount());
    }

    @Test
    public void emptyTabOpensHelpWithItsScreenshot() throws Exception {
        StatusActivity activity = startMain();
        // No files were written, so the images tab shows its empty view.
        View empty = grid(activity, 1).getRootView().findViewById(R.id.emptyView);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // Tapping the empty view opens help, whose screenshot image must load.
        empty.performClick();
        HelpActivity help = next(activity, HelpActivity.class);
        assertNotNull(loaded(help.findViewById(R.id.img_screenshot)));
    }

    @Test
    public void menuOpensSavedViewWhoseViewerOffersDelete() throws Exception {
        write(saved, "a.jpg");
        StatusActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.action_saved);
        StatusActivity savedView = next(main, StatusActivity.class);
        item(grid(savedView, 1), 0, R.id.imgThumbnail).performClick();
        GalleryViewerActivity viewer = next(savedView, GalleryViewerActivity.class);
        // A viewer opened from the saved view shows delete instead of download.
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.txtDelete).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.txtDownload).getVisibility());

        // The saved view finishes on back instead of showing the rate dialog.
        savedView.onBackPressed();
        assertTrue(savedView.isFinishing());
    }

    @Test
    public void menuOpensHelp() {
        StatusActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.action_help);
        assertEquals(HelpActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void longPressSelectsAndTapsToggle() throws Exception {
        File a = write(statuses, "a.jpg");
        File b = write(statuses, "b.jpg");
        StatusActivity activity = startMain();
        RecyclerView images = grid(activity, 1);
        // A long press starts selection, after which the toolbar holds delete.
        item(images, 0, R.id.imgThumbnail).performLongClick();
        assertTrue(selecting(activity));
        // During selection a tap toggles an item rather than opening the viewer: the first tap
        // shows the select mark, the second the deselect mark.
        item(images, 1, R.id.imgThumbnail).performClick();
        idle();
        assertEquals(View.VISIBLE, item(images, 1, R.id.imgSelect).getVisibility());
        item(images, 1, R.id.imgThumbnail).performClick();
        idle();
        assertEquals(View.VISIBLE, item(images, 1, R.id.imgDeselect).getVisibility());
        // None of those taps started the viewer.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Delete leaves one item and exactly one of the two files; the test does not fix which
        // one.
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        assertEquals(1, images.getAdapter().getItemCount());
        assertTrue(a.exists() != b.exists());
        // Delete also ends selection and restores the normal menu.
        assertFalse(selecting(activity));
    }

    @Test
    public void selectAllThenDeleteEmptiesTheTab() throws Exception {
        File a = write(statuses, "a.mp4");
        File b = write(statuses, "b.mp4");
        StatusActivity activity = startMain();
        RecyclerView videos = grid(activity, 0);
        item(videos, 0, R.id.imgThumbnail).performLongClick();
        // Select all marks both videos, so delete empties the tab and removes both files.
        shadowOf(activity).clickMenuItem(R.id.action_select_all);
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        assertEquals(0, videos.getAdapter().getItemCount());
        assertFalse(a.exists() || b.exists());
    }

    @Test
    public void backEndsSelectionThenOffersRateUs() throws Exception {
        write(statuses, "a.jpg");
        StatusActivity activity = startMain();
        item(grid(activity, 1), 0, R.id.imgThumbnail).performLongClick();
        // The first back only ends the selection, so no dialog is shown yet.
        activity.onBackPressed();
        assertFalse(selecting(activity));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("rateUs"));

        // The second back shows the rate dialog; cancel dismisses it and the activity stays open.
        activity.onBackPressed();
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("rateUs");
        dialog.requireView().findViewById(R.id.btnCancel).performClick();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("rateUs"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void rateUsExitsOrOpensTheStore() {
        StatusActivity activity = startMain();
        activity.onBackPressed();
        idle();
        View dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("rateUs")).requireView();
        // Rate opens the store page built from this package's id.
        dialog.findViewById(R.id.btnRateUs).performClick();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.evdara.statussaver2019"),
                shadowOf(activity).getNextStartedActivity().getData());
        // With activity checks on, nothing handles that link, so the dialog shows a toast instead.
        shadowOf(app).checkActivities(true);
        dialog.findViewById(R.id.btnRateUs).performClick();
        assertEquals(app.getString(R.string.no_suitable_app), toast());
        // Exit finishes the activity.
        dialog.findViewById(R.id.btnExit).performClick();
        assertTrue(activity.isFinishing());
    }
}
