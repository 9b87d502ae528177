/*
 * Shows a list of status file paths as a grid of thumbnails and tracks a multi-select mode over
 * them. A long press turns selection on, selects that item and tells the hosting StatusActivity.
 * While selection is on, taps toggle items in the selected list; while it is off, a tap opens the
 * gallery viewer at that position. Each bind picks video or image display from the given type or,
 * without one, from the file name, and videos also get a duration read from the file's metadata.
 * The host calls deleteItems, selectAll and resetSelection, and resetSelection calls back into the
 * activity.
 */
package com.evdara.statussaver2019.adapters;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evdara.statussaver2019.GlideApp;
import com.evdara.statussaver2019.R;
import com.evdara.statussaver2019.activities.GalleryViewerActivity;
import com.evdara.statussaver2019.activities.StatusActivity;

import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;

public class StatusAdapter extends RecyclerView.Adapter<StatusAdapter.ViewHolder> {
    /**
     * The list passed in is kept by reference, so deleteItems removes entries from the caller's
     * list too.
     */
    private ArrayList<String> mStatuses;
    /**
     * A type containing "video" forces video binding for every item; a null or empty type makes
     * each item's kind be guessed from its file name.
     */
    private String mType;
    private Context mContext;
    /**
     * Holds selected paths rather than positions, matched with equals, and is handed out live by
     * getSelectedItems.
     */
    private ArrayList<String> mSelectedItems = new ArrayList<>();
    /**
     * Public so the fragment can read whether selection mode is on; only a long press sets it and
     * only resetSelection clears it.
     */
    public boolean mSelectionStarted = false;
    private boolean mIsDownloaded;

    public StatusAdapter(Context context, ArrayList<String> statuses, String type, boolean isDownloaded) {
        this.mContext = context;
        this.mStatuses = statuses;
        this.mType = type;
        this.mIsDownloaded = isDownloaded;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_status, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final String status = mStatuses.get(position);
        //set Status selection view
        if (mSelectionStarted) {
            if (mSelectedItems.contains(status)) {
                holder.mImgDeselect.setVisibility(View.GONE);
                holder.mImgSelect.setVisibility(View.VISIBLE);
                holder.mViewSelect.setVisibility(View.VISIBLE);
            } else {
                holder.mViewSelect.setVisibility(View.GONE);
                holder.mImgSelect.setVisibility(View.GONE);
                holder.mImgDeselect.setVisibility(View.VISIBLE);
            }
        } else {
            //hide select views
            holder.mImgSelect.setVisibility(View.GONE);
            holder.mImgDeselect.setVisibility(View.GONE);
            holder.mViewSelect.setVisibility(View.GONE);
        }
        //bind Image and videos views
        if (mType != null && mType.length() > 0) {
            //if video type is passed
            if (mType.contains("video")) {
                // The duration is read from the file each time this row is bound.
                holder.bindVideo(mContext, status, getDuration(status));

            } else {
                //if imagetype is passed
                holder.bindImage(mContext, status);
            }
        } else {
            //check file type
            String mimeType = URLConnection.guessContentTypeFromName(status);
            // Falls back to the MIME type guessed from the file name's extension; a null guess
            // binds the item as an image.
            if (mimeType != null && mimeType.contains("video")) {
                holder.bindVideo(mContext,status,getDuration(status));
            } else {
                holder.bindImage(mContext,status);
            }
        }

        //set click listener on item
        holder.mThumbnail.setOnClickListener(v -> {
            if (mSelectionStarted) {
                if (mSelectedItems.contains(status)) {
                    mSelectedItems.remove(status);
                    // notifyItemChanged redraws only this row so its tick updates; position is the
                    // index captured when the row was bound.
                    notifyItemChanged(position);
                } else {
                    mSelectedItems.add(status);
                    notifyItemChanged(position);
                }
            } else {
                // The viewer gets the whole list and the tapped index, along with the same type
                // and downloaded flag.
                GalleryViewerActivity.start(mContext, mStatuses, position, mType, mIsDownloaded);
            }
        });

        //set long click listener on item
        holder.mThumbnail.setOnLongClickListener(v -> {
            // A long press always leaves the pressed item selected, and returning true consumes it
            // so the plain click listener does not also run.
            mSelectionStarted = true;
            if (!mSelectedItems.contains(status)) {
                mSelectedItems.add(status);
            }
            ((StatusActivity) mContext).selectionStarted();
            // Rebinds every row so all of them switch to showing selection markers.
            notifyDataSetChanged();
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return mStatuses.size();
    }

    public void deleteItems() {
        // Removes every selected path from the shown list before resetSelection runs, because
        // resetSelection empties mSelectedItems.
        mStatuses.removeAll(mSelectedItems);
        resetSelection();
    }

    public void selectAll() {
        // Clearing first keeps already selected paths from being added a second time.
        mSelectedItems.clear();
        mSelectedItems.addAll(mStatuses);
        notifyDataSetChanged();
    }

    public void resetSelection() {
        mSelectionStarted = false;
        mSelectedItems.clear();
        notifyDataSetChanged();
        ((StatusActivity) mContext).resetSelection();
    }

    /**
     * Returns the live list, not a copy, so callers see it emptied by resetSelection or
     * deleteItems.
     */
    public ArrayList<String> getSelectedItems() {
        return mSelectedItems;
    }

    /**
     * Caches the views of one item_status row; bindVideo and bindImage each set the play icon and
     * duration label, so a recycled row never keeps the other kind's overlay.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private View mViewSelect;
        private ImageView mPlayButton, mImgSelect, mImgDeselect;
        private TextView mVideoDuration;
        private ImageView mThumbnail;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            mThumbnail = itemView.findViewById(R.id.imgThumbnail);
            mPlayButton = itemView.findViewById(R.id.imgPlayButton);
            mVideoDuration = itemView.findViewById(R.id.txtVideoDuration);
            mImgSelect = itemView.findViewById(R.id.imgSelect);
            mImgDeselect = itemView.findViewById(R.id.imgDeselect);
            mViewSelect = itemView.findViewById(R.id.viewSelect);
        }
        private void bindVideo(Context context,String path,String duration) {
            mThumbnail.setVisibility(View.VISIBLE);
            mPlayButton.setVisibility(View.VISIBLE);
            mVideoDuration.setVisibility(View.VISIBLE);
            GlideApp.with(context)
                    .load(path)
                    .into(mThumbnail);
            mVideoDuration.setText(duration);
        }
        private void bindImage(Context context,String path){
            mPlayButton.setVisibility(View.GONE);
            mVideoDuration.setVisibility(View.GONE);
            mThumbnail.setVisibility(View.VISIBLE);
            GlideApp.with(context)
                    .load(path)
                    .into(mThumbnail);
        }
    }

    /**
     * Reads the video length in milliseconds and formats whole seconds, e.g. 45000 ms gives
     * "00:45s". If setDataSource rejects the path, or the duration is missing and parseLong fails,
     * the RuntimeException is caught and the single-space default is returned.
     */
    private String getDuration(String path) {
        String durationStr = " ";
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            long durationLong = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            durationStr = "00:" + String.valueOf(durationLong / 1000) + "s";
        } catch (RuntimeException exception) {
            return durationStr;
        } finally {
            // The retriever is freed on failure too.
            try {
                retriever.release();
            } catch (IOException exception) {
                // release() declares IOException from API 29 on; the result stands.
            }
        }
        return durationStr;
    }
}
