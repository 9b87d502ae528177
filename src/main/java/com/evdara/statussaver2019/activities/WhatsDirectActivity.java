/*
 * Lets the user enter a phone number with a country code and opens an api.whatsapp.com send link
 * for it through an app chooser. The country picker is bound to the number field, so
 * getFullNumber() yields the country code and the typed digits together. An interstitial ad is
 * requested in onCreate and is shown as soon as it finishes loading, independent of any user
 * action.
 */
package com.evdara.statussaver2019.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.hbb20.CountryCodePicker;
import com.evdara.statussaver2019.R;

public class WhatsDirectActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private CountryCodePicker mCountryCodePicker;
    private EditText mMobileNum;
    private Button mOpenBtn;
    private InterstitialAd mInterstitialAd;

    public static void start(Context context) {
        Intent directIntent = new Intent(context, WhatsDirectActivity.class);
        context.startActivity(directIntent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whats_direct);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mToolbar = findViewById(R.id.toolbar);
        mCountryCodePicker = findViewById(R.id.ccp);
        mMobileNum = findViewById(R.id.edMobileNum);
        mOpenBtn = findViewById(R.id.btnOpen);

        // Binding the field lets the picker validate and combine its digits with the chosen
        // country code in getFullNumber().
        mCountryCodePicker.registerCarrierNumberEditText(mMobileNum);

        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Whats Direct");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mToolbar.setNavigationOnClickListener(view -> finish());

        mOpenBtn.setOnClickListener(view -> openInWhatsApp());

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // The listener shows the ad the moment loading completes, typically while the screen has
        // just opened.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitialAd();
            }
        });

    }

    private void openInWhatsApp() {
        // Rejects numbers under five characters. For example, country code "1" with "234" gives
        // "1234", which is 4 characters and is refused.
        if (mCountryCodePicker.getFullNumber().length() < 5) {
            Toast.makeText(this, getString(R.string.invalid_mobile_number), Toast.LENGTH_SHORT).show();
            return;
        }
        String phoneNum = mCountryCodePicker.getFullNumber();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // This is an https link, so any app that handles it, a browser included, may appear in the
        // chooser.
        intent.setData(Uri.parse("https://api.whatsapp.com/send?phone="
                + phoneNum));
        // Catches the case where no activity can handle the intent.
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.open_with)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, getString(R.string.whatsapp_not_installed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Here it is called from onAdLoaded, so the loaded check normally passes.
     */
    private void showInterstitialAd() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }
    }

}
