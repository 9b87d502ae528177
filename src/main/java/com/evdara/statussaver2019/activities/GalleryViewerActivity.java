/*
 * Shows a swipeable pager of status media files whose paths arrive in the launching intent, with
 * actions for the shown page: send it to WhatsApp, copy it to a downloads folder, share it, or
 * delete it. start() packs the path list, start index, media type and downloaded flag into extras.
 * onCreate reads them back to build the GallerySliderAdapter and to pick whether the download or
 * the delete action is visible. Every action resolves its file from mViewPager.getCurrentItem(),
 * so it acts on whichever page is showing when tapped. An interstitial ad is requested in onCreate
 * and shown only after a successful download, if it has loaded by then.
 */
package com.evdara.statussaver2019.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.evdara.statussaver2019.R;
import com.evdara.statussaver2019.adapters.GallerySliderAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class GalleryViewerActivity extends AppCompatActivity {

    private static final String TYPE = "type";
    private static final String POSITION = "position";
    private static final String STATUSES = "statuses";
    /**
     * Concatenated between the external storage root and the file name in downloadStatus, so it
     * needs both its leading and trailing slash.
     */
    static final String DEST_PATH = "/StatusSaver2019/Downloads/";
    private static final String IS_DOWNLOADED = "isDownloaded";

    private Toolbar mToolbar;
    private ViewPager mViewPager;
    private int mStartPosition;
    private ArrayList<String> mStatuses;
    private TextView mTxtSetStatus, mTxtDownload, mTxtShare, mTxtDelete;
    private InterstitialAd mInterstitialAd;
    private String mType;
    private GallerySliderAdapter mAdapter;

    public static void start(Context context, ArrayList<String> statuses, int position, String type, boolean isDownloaded) {
        Intent galleryViewerIntent = new Intent(context, GalleryViewerActivity.class);
        galleryViewerIntent.putExtra(POSITION, position);
        galleryViewerIntent.putStringArrayListExtra(STATUSES, statuses);
        galleryViewerIntent.putExtra(TYPE, type);
        galleryViewerIntent.putExtra(IS_DOWNLOADED, isDownloaded);
        context.startActivity(galleryViewerIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_viewer);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mViewPager = findViewById(R.id.viewPager);
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getIntent().getStringExtra(""));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mTxtSetStatus = findViewById(R.id.txtSetStatus);
        mTxtDownload = findViewById(R.id.txtDownload);
        mTxtShare = findViewById(R.id.txtShare);
        mTxtDelete = findViewById(R.id.txtDelete);

        // Exactly one of download and delete is visible: items that are already downloaded can
        // only be deleted.
        if (getIntent().getBooleanExtra(IS_DOWNLOADED, false)) {
            mTxtDownload.setVisibility(View.GONE);
            mTxtDelete.setVisibility(View.VISIBLE);
        } else {
            mTxtDelete.setVisibility(View.GONE);
            mTxtDownload.setVisibility(View.VISIBLE);
        }

        mToolbar.setNavigationOnClickListener(v -> finish());

        // Falls back to the first page if no position extra is present.
        mStartPosition = getIntent().getIntExtra(POSITION, 0);
        mStatuses = getIntent().getStringArrayListExtra(STATUSES);
        mType = getIntent().getStringExtra(TYPE);

        mAdapter = new GallerySliderAdapter(this, mStatuses, mType);
        mViewPager.setAdapter(mAdapter);
        // Must follow setAdapter, because ViewPager ignores setCurrentItem while it has no adapter
        // with items.
        mViewPager.setCurrentItem(mStartPosition);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Relies on the adapter tagging each page's VideoView as "videoView" plus its
                // index, so that playback on the page being left pauses as soon as a swipe starts.
                VideoView vv = mViewPager.findViewWithTag("videoView" + mViewPager.getCurrentItem());
                if (vv.isPlaying()) {
                    vv.pause();
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mTxtSetStatus.setOnClickListener(view -> setStatus());
        mTxtDownload.setOnClickListener(view -> downloadStatus());
        mTxtShare.setOnClickListener(view -> shareStatus());
        mTxtDelete.setOnClickListener(view -> deleteItem());

        // Loading starts here so the ad may be ready by the time a download finishes.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Set Selected Status as WhatsApp Status
     */
    private void setStatus() {
        Intent wsharingIntent = new Intent(Intent.ACTION_SEND);
        wsharingIntent.setType(mType + "/*");
        wsharingIntent.setPackage("com.whatsapp");
        wsharingIntent.putExtra(Intent.EXTRA_STREAM, getCurrentStatusUri());
        wsharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(wsharingIntent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "WhatsApp not installed in this phone.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Download Current Selected Status
     */
    private void downloadStatus() {
        // Takes the text after the last slash, e.g. ".../Statuses/abc.jpg" gives "abc.jpg". A path
        // with no slash gives lastIndexOf -1, plus 1 = 0, so the whole string is used.
        String fName = mStatuses.get(mViewPager.getCurrentItem())
                .substring(mStatuses.get(mViewPager.getCurrentItem())
                        .lastIndexOf("/") + 1);
        File source = new File(mStatuses.get(mViewPager.getCurrentItem()));
        // A file of the same name already in the folder is overwritten, because copyFile truncates
        // it.
        File dest = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + DEST_PATH + fName);
        try {
            // Copy the file to Downloads
            copyFile(source, dest);
            Toast.makeText(this, getString(R.string.download_complete), Toast.LENGTH_SHORT).show();
            // Reached only when the copy succeeded, so a failed download never shows the ad.
            showInterstitialAd();
            try {
                // The scanner broadcast lets gallery apps index the new copy.
                Uri destUri = Uri.fromFile(dest);
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destUri);
                sendBroadcast(intent);
            } catch (IllegalArgumentException e) {
                Toast.makeText(this, getString(R.string.error_saving), Toast.LENGTH_LONG).show();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, String.valueOf(e), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creates missing parent folders and the target file first. If creating them fails, the
     * FileOutputStream constructor throws, and the caller reports the error.
     */
    private void copyFile(File sourceFile, File destFile)
            throws IOException {
        if (!destFile.getParentFile().exists())
            destFile.getParentFile().mkdirs();
        if (!destFile.exists())
            destFile.createNewFile();
        // try-with-resources closes both streams even when a read or write throws.
        try (InputStream in = new FileInputStream(sourceFile);
             OutputStream out = new FileOutputStream(destFile)) {
            byte[] buf = new byte[1024];
            int len;
            // Copies in 1 KB chunks; the loop ends when read returns -1 at end of file.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
    }

    /**
     * Share Current Status to Others
     */
    private void shareStatus() {
        // The chooser lets the user pick any app that accepts the type, and the flag gives the
        // chosen app read access to the content URI.
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType(mType + "/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, getCurrentStatusUri());
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_using)));

    }

    /**
     * The shown page's file as a content URI from the manifest's FileProvider, which a target
     * reads when the intent grants it FLAG_GRANT_READ_URI_PERMISSION.
     */
    private Uri getCurrentStatusUri() {
        // getUriForFile throws IllegalArgumentException if the path lies outside the roots
        // configured for this provider authority.
        return FileProvider.getUriForFile(this, getPackageName() + ".provider",
                new File(mStatuses.get(mViewPager.getCurrentItem())));
    }

    /**
     * Delete Current Status
     */
    private void deleteItem() {
        // The path is fixed when the dialog is built and is read from the adapter rather than from
        // mStatuses. The confirmation therefore deletes the page that was showing when delete was
        // tapped.
        final File fdelete = new File(mAdapter.getCurrentGalleryItem(mViewPager.getCurrentItem()));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.confirm_delete));
        builder.setPositiveButton(getString(R.string.delete_caps), (dialog, which) -> {
            if (fdelete.exists()) {
                // On success the media scanner is told, so its index drops the file. The page is
                // then removed, and the activity closes when no pages remain instead of showing an
                // empty pager.
                if (fdelete.delete()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.file_deleted), Toast.LENGTH_SHORT).show();
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(fdelete)));
                    mAdapter.removeView(mViewPager.getCurrentItem());
                    if (mAdapter.getCount() <= 0) {
                        finish();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.detele_failed), Toast.LENGTH_SHORT).show();
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(fdelete)));
                }
            } else {
                // When the file is already gone, the toast shows its path, and a scanner broadcast
                // is still sent as in the other branches.
                Toast.makeText(getApplicationContext(), fdelete.getAbsolutePath(), Toast.LENGTH_SHORT).show();
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(fdelete)));
            }
            dialog.dismiss();
        });

        builder.setNegativeButton(getString(R.string.cancel_caps),
                (dialog, which) -> dialog.dismiss());

        final AlertDialog alert = builder.create();
        // Colours are set in the show listener because AlertDialog creates its buttons only when
        // shown, and getButton returns null before that.
        alert.setOnShowListener(dialog -> {
            alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(android.R.color.holo_blue_dark));
            alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(android.R.color.holo_blue_dark));
        });
        alert.show();
    }

    private void showInterstitialAd() {
        // If the ad has not loaded yet, the download completes without it and only a debug log is
        // written.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
