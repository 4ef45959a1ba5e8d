/*
 * Robolectric tests of the settings screen, the licence list and the scanner's last two tabs. Each
 * preference is checked by the intent its click starts, read from the application shadow's record
 * of started activities. The licence rows are built and bound by hand, and the tabs are switched
 * on the pager, idling the main looper before the fragments are read.
 */
package com.dorvefen.qrcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.qr.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Finds the settings fragment in its container, clicks the preference with that key and takes
     * the next recorded started activity. Each call consumes one intent, so repeated calls read
     * their own intents in order. The result is null if the click starts nothing.
     */
    static Intent click(SettingsActivity activity, String key) {
        SettingsActivity.SettingsFragment fragment = (SettingsActivity.SettingsFragment)
                activity.getSupportFragmentManager().findFragmentById(ViewIds.settingsContainer);
        fragment.findPreference(key).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void eachPreferenceStartsWhatItOffers() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The up arrow must be shown in the action bar.
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        Intent share = click(activity, "share_app");
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser carries the actual share intent as its EXTRA_INTENT.
        Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("QR Code Scanner", text.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only the end of the text is fixed: a store link carrying the app's package id.
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.dorvefen.qrcodescanner"));

        // Activity checking is off here, so the market link is recorded without any app resolving
        // it.
        assertEquals("market://search?q=pub:Example Studio", click(activity, "more_apps").getDataString());
        assertEquals(LicenserActivity.class.getName(), click(activity, "open_source_licenses").getComponent().getClassName());
    }

    @Test
    public void moreAppsFallsBackToTheWebWhereNoAppTakesTheMarketLink() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        String web = "http://play.google.com/store/search?q=pub:Example Studio";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web address resolves. With activity checking on, starting the market link finds
        // no handler, so the recorded intent must be the web fallback.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals(web, click(activity, "more_apps").getDataString());
    }

    @Test
    public void theLicencesListTheThreeLibraries() {
        LicenserActivity activity = Robolectric.buildActivity(LicenserActivity.class).setup().get();
        RecyclerView list = activity.findViewById(ViewIds.licenseRecycler);
        String[] names = {"Android Support Libraries", "ZXing Library", "bitcoinj"};
        assertEquals(3, list.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            // Each position is bound into a fresh holder of view type 0, so every row is read
            // without laying out the list.
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(row, i);
            assertEquals(names[i], ((TextView) row.itemView.findViewById(ViewIds.licenseTitle)).getText().toString());
            assertTrue(((TextView) row.itemView.findViewById(ViewIds.licenseCopyright)).getText().toString().startsWith("Copyright"));
            assertTrue(((TextView) row.itemView.findViewById(ViewIds.licenseText)).getText().toString().contains("Apache License"));
        }
    }

    @Test
    public void theHistoryAndSettingsTabsShowTheirPages() {
        TabbedScanning scanner = TestSupport.startScanner(TestSupport.launch());
        ViewPager pager = scanner.findViewById(ViewIds.pager);
        // Page 2 is the history placeholder. Idling lets the pager's fragments reach the resumed
        // state.
        pager.setCurrentItem(2);
        TestSupport.idle();
        // The placeholder's root view is itself the TextView that holds the message.
        assertTrue(scanner.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof app.qr.PlaceholderFragment
                && f.isResumed() && ((TextView) f.getView()).getText().toString().equals("No history yet")));
        // Page 3 hosts the same settings fragment class that SettingsActivity uses.
        pager.setCurrentItem(3);
        TestSupport.idle();
        assertTrue(scanner.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof SettingsActivity.SettingsFragment && f.isResumed()));
    }
}
