/*
 * Hosts one grid of status files loaded from a folder and forwards selection commands to its
 * StatusAdapter. The path, file type and downloaded flag travel through the argument bundle built
 * by newInstance and are read back in onViewCreated. That method lists the files, builds the
 * adapter and a three-column grid, and shows an empty view that opens the help screen. The hosting
 * activity calls the four public methods, which all need onViewCreated to have run, since mAdapter
 * is set only there.
 */
package com.evdara.statussaver2019.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdara.statussaver2019.R;
import com.evdara.statussaver2019.Utils;
import com.evdara.statussaver2019.activities.HelpActivity;
import com.evdara.statussaver2019.adapters.StatusAdapter;

import java.io.File;
import java.util.ArrayList;

public class StatusFragment extends Fragment {

    private static final String PATH = "path";
    private static final String FILE_TYPE = "fileType";
    private static final String IS_DOWNLOADED = "isDownloaded";
    private static final int COLUMN_SIZE = 3;
    private StatusAdapter mAdapter;
    private RecyclerView mRvStatus;
    private String mPath;
    private String mFileType;
    private TextView mEmptyLayout;
    private boolean mIsDownloaded;
    private ArrayList<String> mStatus;


    /**
     * Values go into the argument Bundle rather than a constructor so the framework can recreate
     * the fragment with the same values.
     */
    public static StatusFragment newInstance(String path, String fileType, boolean isDownloaded) {
        StatusFragment fragment = new StatusFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PATH, path);
        bundle.putString(FILE_TYPE, fileType);
        bundle.putBoolean(IS_DOWNLOADED, isDownloaded);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_status, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Without arguments the fields keep their defaults: null path and type, and false for the
        // downloaded flag.
        if (getArguments() != null) {
            mPath = getArguments().getString(PATH);
            mFileType = getArguments().getString(FILE_TYPE);
            mIsDownloaded = getArguments().getBoolean(IS_DOWNLOADED);
        }
        mStatus = Utils.getFiles(mPath, mFileType);
        mRvStatus = view.findViewById(R.id.rvStatus);
        mEmptyLayout = view.findViewById(R.id.emptyView);
        // The adapter keeps mStatus itself, so its deletions change this list.
        mAdapter = new StatusAdapter(getActivity(), mStatus, mFileType, mIsDownloaded);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), COLUMN_SIZE);
        mRvStatus.setLayoutManager(layoutManager);
        mRvStatus.setAdapter(mAdapter);
        // The empty view is chosen once here, from the initial file count.
        if (mAdapter.getItemCount() <= 0) mEmptyLayout.setVisibility(View.VISIBLE);
        else mEmptyLayout.setVisibility(View.GONE);
        mEmptyLayout.setOnClickListener(v -> HelpActivity.start(getActivity()));
    }

    public void resetSelection() {
        mAdapter.resetSelection();
    }

    public void deleteItems() {
        // Files are deleted from disk while the adapter's selection still holds them;
        // mAdapter.deleteItems then drops them from the list and clears the selection, so this
        // order must stay.
        ArrayList<String> items = mAdapter.getSelectedItems();
        for (String item : items) {
            new File(item).delete();
        }
        mAdapter.deleteItems();
    }

    public void selectItems() {
        mAdapter.selectAll();
    }

    public boolean isSelectionStarted() {
        return mAdapter.mSelectionStarted;
    }
}
