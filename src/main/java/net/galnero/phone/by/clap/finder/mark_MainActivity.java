/*
 * Shows the listening switch, a settings button and ads, and keeps the on/off state in the
 * package's private preferences under the "screen" key. Tapping the visible switch image swaps
 * which of the two images shows, saves the new state with commit(), and starts or stops
 * mark_SensorService to match. The preference only records what was last tapped and decides which
 * image shows on the next launch; the service itself is never queried. An interstitial ad loaded
 * at creation is shown after each tap if it has finished loading.
 */
package net.galnero.phone.by.clap.finder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class mark_MainActivity extends Activity {
    ImageView ImageViewOn;
    ImageView ImageViewOff;
    ImageView imageViewSetting;
    /**
     * Static, but reassigned in every onCreate to the same preference file that the service and
     * the settings screen open by package name.
     */
    private static SharedPreferences sharedPreferences;
    boolean ClapOnOff = false;
    InterstitialAd entryInterstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mark_activity_main);
        entryInterstitialAd = new InterstitialAd(this);
        entryInterstitialAd.setAdUnitId(getString(R.string.interstitial));
        AdRequest adRequest = new AdRequest.Builder().build();
        entryInterstitialAd.loadAd(adRequest);

        AdView banAdView = findViewById(R.id.adView);
        AdRequest ban= new AdRequest.Builder().build();
        banAdView.loadAd(ban);

        ImageViewOff = findViewById(R.id.ImageViewOff);
        ImageViewOn = findViewById(R.id.ImageViewOn);
        imageViewSetting = findViewById(R.id.imageViewSetting);
        sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // With nothing stored, the flag is false and the "on" image is offered.
        ClapOnOff = sharedPreferences.getBoolean(mark_Utill.screen,mark_Utill.screenflag);
        // Only one image is visible at a time: the "off" image shows while listening is on,
        // because tapping it is how listening is turned off.
        if (ClapOnOff == true) {
            ImageViewOn.setVisibility(View.INVISIBLE);
            ImageViewOff.setVisibility(View.VISIBLE);
        } else {
            ImageViewOn.setVisibility(View.VISIBLE);
            ImageViewOff.setVisibility(View.INVISIBLE);
        }
        imageViewSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mark_MainActivity.this, mark_SettingActivity.class);
                startActivity(intent);
                if (entryInterstitialAd.isLoaded()) {
                    entryInterstitialAd.show();
                }
            }
        });


        ImageViewOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ImageViewOn.setVisibility(View.INVISIBLE);
                ImageViewOff.setVisibility(View.VISIBLE);
                // commit() writes synchronously, so the value is saved before the service is
                // started.
                sharedPreferences.edit().putBoolean(mark_Utill.screen, true).commit();
                Intent i=new Intent(mark_MainActivity.this,mark_SensorService.class);
                startService(i);
                if (entryInterstitialAd.isLoaded()) {
                    entryInterstitialAd.show();
                }
            }
        });
        ImageViewOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ImageViewOn.setVisibility(View.VISIBLE);
                ImageViewOff.setVisibility(View.INVISIBLE);
                sharedPreferences.edit().putBoolean(mark_Utill.screen, false).commit();
                Intent i=new Intent(mark_MainActivity.this,mark_SensorService.class);
                stopService(i);
                if (entryInterstitialAd.isLoaded()) {
                    entryInterstitialAd.show();
                }
            }
        });
    }
}
