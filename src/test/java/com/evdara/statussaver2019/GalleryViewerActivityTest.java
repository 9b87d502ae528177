/*
 * Drives the full-screen viewer the way a user reaches it: by tapping a grid on the main screen
 * or, for saved files, through the saved menu item into a second status screen. Each test writes
 * files, opens the viewer at one position, and then checks the shown page, playback, the download
 * copy, the share intents or deletion against the files on disk. The viewer's file list is read
 * back from its statuses extra, so a test can compare against the path at a given index.
 */
package com.evdara.statussaver2019;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.evdara.statussaver2019.activities.GalleryViewerActivity;
import com.evdara.statussaver2019.activities.StatusActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Scanner;

public class GalleryViewerActivityTest extends AppTest {

    /** Opens the viewer from the grid of a tab, as a tap does. */
    private static GalleryViewerActivity open(StatusActivity screen, int tab, int position) {
        // The thumbnail tap records the viewer intent, and next then starts that activity.
        item(grid(screen, tab), position, R.id.imgThumbnail).performClick();
        return next(screen, GalleryViewerActivity.class);
    }

    private GalleryViewerActivity openSaved(int position) {
        StatusActivity main = startMain();
        // The saved view is itself a status screen; openSaved reads its tab 1, the images.
        shadowOf(main).clickMenuItem(R.id.action_saved);
        return open(next(main, StatusActivity.class), 1, position);
    }

    private static List<String> statuses(GalleryViewerActivity viewer) {
        // The path list the grid passed in; index n is the file shown on page n.
        return viewer.getIntent().getStringArrayListExtra("statuses");
    }

    private static ViewPager pager(GalleryViewerActivity viewer) {
        return viewer.findViewById(R.id.viewPager);
    }

    private static void delete(GalleryViewerActivity viewer, int button) {
        // Presses delete, then answers the confirmation dialog with the given button and drains
        // the looper.
        click(viewer, R.id.txtDelete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void tapOpensThatImageFullScreen() throws Exception {
        statuses.mkdirs();
        for (String name : new String[]{"a.png", "b.png"}) {
            // Copies a real PNG resource so Glide can decode it; files from write hold only text.
            try (InputStream png = app.getResources().openRawResource(R.drawable.status_page_1)) {
                Files.copy(png, new File(statuses, name).toPath());
            }
        }
        GalleryViewerActivity viewer = open(startMain(), 1, 1);
        assertEquals(1, pager(viewer).getCurrentItem());
        // The page root is reached as the grandparent of the view tagged videoView1, and it holds
        // the photo view.
        View page = (View) pager(viewer).findViewWithTag("videoView1").getParent().getParent();
        assertNotNull(loaded(page.findViewById(R.id.photo_view)));
    }

    @Test
    public void swipePausesThePlayingVideo() throws Exception {
        write(statuses, "a.mp4");
        write(statuses, "b.mp4");
        GalleryViewerActivity viewer = open(startMain(), 0, 0);
        VideoView video = pager(viewer).findViewWithTag("videoView0");
        // On a video page the video view's container is visible.
        assertEquals(View.VISIBLE, ((View) video.getParent()).getVisibility());
        video.start();
        // Dragging 50 pixels to the left starts a page change, which must pause the video started
        // just before.
        pager(viewer).beginFakeDrag();
        pager(viewer).fakeDragBy(-50);
        assertFalse(video.isPlaying());
    }

    @Test
    public void downloadCopiesIntoSavedFolder() throws Exception {
        File status = write(statuses, "a.jpg");
        GalleryViewerActivity viewer = open(startMain(), 1, 0);
        click(viewer, R.id.txtDownload);
        File copy = new File(saved, "a.jpg");
        // The copy keeps the file name and every byte.
        assertArrayEquals(Files.readAllBytes(status.toPath()), Files.readAllBytes(copy.toPath()));
        assertEquals(app.getString(R.string.download_complete), toast());
        // The first broadcast is the media scan, which carries the copy's file URI as its data.
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Uri.fromFile(copy), scan.getData());
    }

    @Test
    public void shareAndSetStatusSendTheShownFile() throws Exception {
        write(statuses, "a.jpg");
        write(statuses, "b.jpg");
        GalleryViewerActivity viewer = open(startMain(), 1, 1);
        // Index 1 is the page the viewer opened on, so this is the shown file.
        File file = new File(statuses(viewer).get(1));
        click(viewer, R.id.txtShare);
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        Uri shown = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The target reads the shown file through the granted content URI.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The content read through the URI is the name that write stored, which shows the URI
        // resolves to the shown file.
        try (InputStream in = app.getContentResolver().openInputStream(shown)) {
            assertEquals(file.getName(), new Scanner(in).nextLine());
        }

        click(viewer, R.id.txtSetStatus);
        Intent status = shadowOf(viewer).getNextStartedActivity();
        // Set status targets the chat app's package directly and sends the same content URI as
        // share.
        assertEquals("com.whatsapp", status.getPackage());
        assertEquals(shown, status.getParcelableExtra(Intent.EXTRA_STREAM));

        // With checkActivities(true) a start with no matching activity fails, and the viewer
        // reports that with a toast.
        shadowOf(app).checkActivities(true);
        click(viewer, R.id.txtSetStatus);
        assertEquals("WhatsApp not installed in this phone.", toast());
    }

    @Test
    public void deleteAsksThenRemovesFileAndPage() throws Exception {
        write(saved, "a.jpg");
        write(saved, "b.jpg");
        GalleryViewerActivity viewer = openSaved(0);
        File first = new File(statuses(viewer).get(0));

        // Negative keeps the file and both pages.
        delete(viewer, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(first.exists());
        assertEquals(2, pager(viewer).getAdapter().getCount());

        // Positive deletes the file, toasts and drops its page, and the viewer stays open while a
        // page remains.
        delete(viewer, DialogInterface.BUTTON_POSITIVE);
        assertFalse(first.exists());
        assertEquals(app.getString(R.string.file_deleted), toast());
        assertEquals(1, pager(viewer).getAdapter().getCount());
        assertFalse(viewer.isFinishing());

        // Deleting the last page finishes the viewer.
        delete(viewer, DialogInterface.BUTTON_POSITIVE);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void deleteOfAGoneFileNamesItAndKeepsThePage() throws Exception {
        File gone = write(saved, "a.jpg");
        GalleryViewerActivity viewer = openSaved(0);
        // Removing the file behind the viewer's back makes its delete fail.
        gone.delete();
        delete(viewer, DialogInterface.BUTTON_POSITIVE);
        // The failure toast shows the file's absolute path, and the page stays.
        assertEquals(gone.getAbsolutePath(), toast());
        assertEquals(1, pager(viewer).getAdapter().getCount());
        assertFalse(viewer.isFinishing());
    }
}
