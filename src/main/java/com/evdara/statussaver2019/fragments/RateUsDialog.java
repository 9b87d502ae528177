package com.evdara.statussaver2019.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.evdara.statussaver2019.R;

/**
 * Dialog with three choices: dismiss, close the app's activities, or open the store page.
 */
public class RateUsDialog extends DialogFragment {
    private Button btnCancelDialog, btnExitApp, btnRateApp;

    public static RateUsDialog newInstance() {
        return new RateUsDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_rate_us, container);

        // find the View-s by id
        btnCancelDialog = view.findViewById(R.id.btnCancel);
        btnExitApp = view.findViewById(R.id.btnExit);
        btnRateApp = view.findViewById(R.id.btnRateUs);

        // set a listener on the cancel button to hide dialog view
        btnCancelDialog.setOnClickListener(v -> dismiss());

        // set a listener on the exit button
        btnExitApp.setOnClickListener(v -> {
            // The activity can be null once the fragment is detached. finishAffinity closes this
            // activity and those below it in the task.
            if (getActivity() != null) getActivity().finishAffinity();
        });

        // set a listener on the rate button to open app page in PlayStore
        btnRateApp.setOnClickListener(v -> {
            rateApp();
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Opens app page in PlayStore
     */
    private void rateApp() {
        // A plain web URL, so either the store app or a browser can handle it.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.evdara.statussaver2019"));
        try {
            startActivity(i);
        } catch (ActivityNotFoundException | SecurityException | IllegalArgumentException | NullPointerException e) {
            Toast.makeText(getActivity(), getString(R.string.no_suitable_app), Toast.LENGTH_SHORT).show();
        }
    }
}
