/*
 * Supplies the two tabs of a status screen, videos at position 0 and images at 1, each a
 * StatusFragment built over the same folder path and downloaded flag. The pager reports the page
 * it shows through setPrimaryItem, which stores it so the host can reach that fragment with
 * getCurrentFragment.
 */
package com.evdara.statussaver2019.adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.evdara.statussaver2019.R;
import com.evdara.statussaver2019.fragments.StatusFragment;

public class StatusTabAdapter extends FragmentStatePagerAdapter {
    private Context mContext;
    private String mPath;
    private boolean mIsDownloaded;
    /**
     * Null until the pager first calls setPrimaryItem.
     */
    private Fragment mCurrentFragment;

    public StatusTabAdapter(FragmentManager fm, Context context, String path, boolean isDownloaded) {
        super(fm);
        this.mContext = context;
        this.mPath = path;
        this.mIsDownloaded = isDownloaded;
    }

    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions must match getPageTitle, where 0 is videos and 1 is images; getCount of 2
        // keeps other positions from being asked for.
        switch (position) {
            case 0:
                return StatusFragment.newInstance(mPath, "video", mIsDownloaded);
            case 1:
                return StatusFragment.newInstance(mPath, "image", mIsDownloaded);
            default:
                return null;
        }

    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return mContext.getString(R.string.videos);
            case 1:
                return mContext.getString(R.string.images);
            default:
                return null;
        }
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The pager calls this repeatedly for the same page; the field changes only when a
        // different fragment becomes primary.
        if (getCurrentFragment() != object) {
            mCurrentFragment = ((Fragment) object);
        }
        super.setPrimaryItem(container, position, object);
    }

}
