/*
 * Browses status media in two tabs, Videos and Images, over one folder. onCreate reads that folder
 * and the saved flag from the intent, using the statuses folder under external storage when no
 * path is given, and sets the toolbar title and up arrow from the flag. It builds the tab pager
 * only once both storage permissions are granted, either at once or later in
 * onRequestPermissionsResult. The grid adapter flips mSelectionStarted through selectionStarted
 * and resetSelection, and each flip rebuilds the menu. Menu actions and back presses go to
 * whichever fragment the tab adapter reports as current.
 */
package com.evdara.statussaver2019.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.evdara.statussaver2019.R;
import com.evdara.statussaver2019.adapters.StatusTabAdapter;
import com.evdara.statussaver2019.fragments.RateUsDialog;
import com.evdara.statussaver2019.fragments.StatusFragment;

/**
 * Videos and Images tabs over one folder: the chat app's statuses, or the saved ones when started
 * with isDownloaded true. A long press in a grid swaps the menu for the selection actions.
 */
public class StatusActivity extends AppCompatActivity {

    /**
     * Extra keys written by start and read back in onCreate; both sides must use the same strings.
     */
    private static final String PATH = "path";
    private static final String IS_DOWNLOADED = "isDownloaded";
    /**
     * Relative to the external storage root; storagePath joins by plain concatenation, so the
     * leading slash is required.
     */
    private static final String STATUSES_PATH = "/WhatsApp/Media/.Statuses/";
    private static final int STORAGE_REQUEST = 1;
    /**
     * hasStoragePermission requires every entry here to be granted before the pager is built.
     */
    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Toolbar mToolbar;
    private ViewPager mViewPager;
    private StatusTabAdapter mTabAdapter;
    /**
     * Folder that both tabs list; fixed in onCreate and handed to the tab adapter.
     */
    private String mPath;
    private boolean mIsDownloaded;
    /**
     * True while a grid is in multi-select; it decides which menu resource onCreateOptionsMenu
     * inflates.
     */
    private boolean mSelectionStarted;

    /**
     * A null path makes onCreate fall back to the statuses folder, which is how the main view is
     * opened.
     */
    public static void start(Context context, String path, boolean isDownloaded) {
        Intent statusIntent = new Intent(context, StatusActivity.class);
        statusIntent.putExtra(PATH, path);
        statusIntent.putExtra(IS_DOWNLOADED, isDownloaded);
        context.startActivity(statusIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Missing extras, as from the launcher, give the main view: not downloaded and the default
        // folder.
        mIsDownloaded = getIntent().getBooleanExtra(IS_DOWNLOADED, false);
        mPath = getIntent().getStringExtra(PATH);
        if (mPath == null) {
            mPath = storagePath(STATUSES_PATH);
        }

        mToolbar = findViewById(R.id.toolbar);
        mViewPager = findViewById(R.id.viewPager);
        setSupportActionBar(mToolbar);
        // The saved view shows its own title and an up arrow; the main view shows the app name and
        // no arrow.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(mIsDownloaded ? R.string.saved_statuses : R.string.app_name);
            getSupportActionBar().setDisplayHomeAsUpEnabled(mIsDownloaded);
        }
        // The up arrow just finishes, returning to the screen that started this one.
        mToolbar.setNavigationOnClickListener(v -> finish());

        // Without both permissions the pager keeps no adapter, so nothing is listed until the
        // permission callback sees them granted.
        if (hasStoragePermission()) {
            setUpPager();
        } else {
            ActivityCompat.requestPermissions(this, STORAGE_PERMISSIONS, STORAGE_REQUEST);
        }
    }

    /**
     * Example: a root of /sdcard and a folder of /x/ give /sdcard/x/.
     */
    private static String storagePath(String folder) {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + folder;
    }

    /**
     * Returns false at the first permission that is not granted, and true only when all of them
     * are.
     */
    private boolean hasStoragePermission() {
        for (String permission : STORAGE_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * mTabAdapter stays null until this runs, which getCurrentFragment checks for.
     */
    private void setUpPager() {
        mTabAdapter = new StatusTabAdapter(getSupportFragmentManager(), this, mPath, mIsDownloaded);
        mViewPager.setAdapter(mTabAdapter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Re-reads the live permission state instead of grantResults, so partial grants do nothing
        // and other request codes are ignored.
        if (requestCode == STORAGE_REQUEST && hasStoragePermission()) {
            setUpPager();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs again after every invalidateOptionsMenu, so a change of mSelectionStarted swaps the
        // whole menu.
        getMenuInflater().inflate(mSelectionStarted ? R.menu.menu_selection : R.menu.menu_status, menu);
        // The saved view does not open itself again.
        if (mIsDownloaded) {
            menu.removeItem(R.id.action_saved);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Opens a second instance of this activity over the saved folder with isDownloaded true,
        // which is why the saved view drops this item.
        if (id == R.id.action_saved) {
            start(this, storagePath(GalleryViewerActivity.DEST_PATH), true);
        } else if (id == R.id.action_direct) {
            WhatsDirectActivity.start(this);
        } else if (id == R.id.action_help) {
            HelpActivity.start(this);
        } else if (id == R.id.action_select_all) {
            getCurrentFragment().selectItems();
        } else if (id == R.id.action_delete) {
            getCurrentFragment().deleteItems();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Null before the pager is set up; the cast relies on every tab page being a StatusFragment.
     */
    private StatusFragment getCurrentFragment() {
        return mTabAdapter == null ? null : (StatusFragment) mTabAdapter.getCurrentFragment();
    }

    /**
     * Called by StatusAdapter when a long press starts selecting.
     */
    public void selectionStarted() {
        mSelectionStarted = true;
        // Makes the framework call onCreateOptionsMenu again, which now inflates the selection
        // menu.
        invalidateOptionsMenu();
    }

    /**
     * Called by StatusAdapter when selecting ends, after a delete or a back press.
     */
    public void resetSelection() {
        mSelectionStarted = false;
        // Rebuilds the menu so the normal items come back.
        invalidateOptionsMenu();
    }

    @Override
    public void onBackPressed() {
        // Back first ends an active selection; otherwise the saved view closes normally, while the
        // main view shows the rate dialog under the tag rateUs instead of finishing.
        StatusFragment fragment = getCurrentFragment();
        if (fragment != null && fragment.isSelectionStarted()) {
            fragment.resetSelection();
        } else if (mIsDownloaded) {
            super.onBackPressed();
        } else {
            RateUsDialog.newInstance().show(getSupportFragmentManager(), "rateUs");
        }
    }
}
