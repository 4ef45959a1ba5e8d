/*
 * Checks start-up. MainActivity asks for TabbedScanning for a result, and the scanner shows four
 * action-bar tabs, each with a label and an icon. Tabs and ViewPager follow each other both ways,
 * and back sends the task to the background instead of closing it.
 */
package com.dorvefen.qrcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.qr.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchOpensTheFourTabsThatFollowThePager() {
        MainActivity main = TestSupport.launch();
        // peek reads the intent without removing it from the queue, so startScanner can still use
        // it.
        Intent scan = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(TabbedScanning.class.getName(), scan.getComponent().getClassName());
        TabbedScanning activity = TestSupport.startScanner(main);

        ActionBar bar = activity.getSupportActionBar();
        String[] titles = {"Scan", "Create", "History", "Settings"};
        assertEquals(4, bar.getTabCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], ((TextView) bar.getTabAt(i).getCustomView().findViewById(ViewIds.textLabel)).getText());
            assertNotNull(((ImageView) bar.getTabAt(i).getCustomView().findViewById(ViewIds.imageIcon)).getDrawable());
        }

        ViewPager pager = activity.findViewById(ViewIds.pager);
        // A tab selection moves the pager, and a pager move selects the matching tab.
        bar.selectTab(bar.getTabAt(2));
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(3);
        assertEquals(3, bar.getSelectedNavigationIndex());

        activity.onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }
}
