/*
 * Hosts a preference screen and turns clicks on three keyed preferences into outgoing intents:
 * sharing a link to the app, browsing store search results, and opening the licenses screen.
 * Clicks on any other key are reported as not handled.
 */
package com.dorvefen.qrcodescanner;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.qr.LayoutIds;
import app.qr.ThemeIds;
import app.qr.ViewIds;

public class SettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.layoutSettings);
        // replace swaps out whatever the container holds, so a recreated activity does not end up
        // with a second fragment.
        getSupportFragmentManager().beginTransaction()
                .replace(ViewIds.settingsContainer, new SettingsFragment())
                .commit();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(ThemeIds.themeDefault, rootKey);
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            // The superclass's return value is ignored; the key alone decides what this method
            // returns.
            super.onPreferenceTreeClick(preference);
            String selectedKey = preference.getKey();
            Intent intent;
            // default is written first but runs only for keys that match no case, and returns
            // false.
            switch (selectedKey) {
                default:
                    return false;
                case "share_app":
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    String message = "Check out this app: https://play.google.com/store/apps/details?id=" + requireContext().getPackageName();
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "QR Code Scanner");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                    intent = Intent.createChooser(sendIntent, "Share via");
                    break;
                case "more_apps":
                    try {
                        // Tries the store app's URI scheme first and falls back to a web search
                        // page when no activity can handle it; this branch starts its own activity
                        // and returns false.
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example Studio"));
                        startActivity(intent);
                    } catch (ActivityNotFoundException anfe) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:Example Studio"));
                        startActivity(intent);
                    }
                    return false;
                case "open_source_licenses":
                    intent = new Intent(getContext(), LicenserActivity.class);
                    break;
            }
            // Only the share and licenses branches reach this point, each with intent set.
            startActivity(intent);
            return true;
        }
    }
}
