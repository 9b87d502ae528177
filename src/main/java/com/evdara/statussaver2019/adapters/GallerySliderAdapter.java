/*
 * Pages through a list of status paths in a ViewPager, one full-size page per entry. Each page is
 * inflated from one layout that holds both an image view and a video frame. The type string fixed
 * at construction picks which one shows on every page: Glide loads images, and a VideoView with
 * playback controls handles anything else. Callers read the path on screen with
 * getCurrentGalleryItem and drop a page with removeView, which edits the list passed to the
 * constructor in place.
 */
package com.evdara.statussaver2019.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.evdara.statussaver2019.GlideApp;
import com.evdara.statussaver2019.R;

import java.util.ArrayList;

public class GallerySliderAdapter extends PagerAdapter {
    private ArrayList<String> mStatuses;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private String mType;

    public GallerySliderAdapter(Context context, ArrayList<String> statuses, String type) {
        this.mContext = context;
        this.mStatuses = statuses;
        this.mType = type;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mStatuses != null ? mStatuses.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = mLayoutInflater.inflate(R.layout.item_image, container, false);
        String status = mStatuses.get(position);
        ImageView imageView = itemView.findViewById(R.id.photo_view);
        FrameLayout frameLayout = itemView.findViewById(R.id.frameLayout);
        final VideoView videoView = itemView.findViewById(R.id.videoView);
        // The tag lets the page's VideoView be found by position with findViewWithTag, for example
        // "videoView2" for the third page.
        videoView.setTag("videoView" + position);
        // Any type other than exactly "image" takes the video branch, and mType must not be null
        // here.
        if (mType.equals("image")) {
            frameLayout.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            // A thumbnail at a tenth of full size shows first, then the full image fades in over
            // it.
            GlideApp.with(mContext)
                    .load(status).thumbnail(.1f)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(imageView);
        } else {
            imageView.setVisibility(View.GONE);
            frameLayout.setVisibility(View.VISIBLE);
            MediaController mediaController = new MediaController(mContext);
            mediaController.setAnchorView(videoView);
            mediaController.setMediaPlayer(videoView);
            Uri video = Uri.parse(status);
            videoView.setMediaController(mediaController);
            videoView.setVideoURI(video);
        }

        // The page is added to the container here, and the same view is returned as the key that
        // isViewFromObject compares.
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout) object);
    }

    public String getCurrentGalleryItem(int pos) {
        return mStatuses.get(pos);
    }

    public void removeView(int pos) {
        // The list is the caller's own object, so it shrinks too; notifyDataSetChanged makes the
        // pager ask getItemPosition about each live page, and a page reported as POSITION_NONE is
        // destroyed and rebuilt.
        mStatuses.remove(pos);
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        if (mStatuses.contains(object)) {
            return mStatuses.indexOf(object);
        } else {
            return POSITION_NONE;
        }
    }
}
