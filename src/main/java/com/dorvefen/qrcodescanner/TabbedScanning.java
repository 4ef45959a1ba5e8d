/*
 * Hosts a four-page ViewPager driven by action-bar tabs, kept in sync both ways: selecting a tab
 * moves the pager, and changing page selects the tab. ScanFragment owns a camera barcode view and
 * reconfigures it by writing extras into the activity's own Intent and reinitializing the view
 * from it, so formats, scan type and camera ID set by one control persist for the next. The chosen
 * scan type is stored in default SharedPreferences under selectedSpinnerItem and restored when the
 * view is built. A gallery image the user picks is handed to ScanFromImageActivity as a URI.
 */
package com.dorvefen.qrcodescanner;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.ArrayList;

import app.qr.DrawableIds;
import app.qr.GenerateTextFragment;
import app.qr.LayoutIds;
import app.qr.PlaceholderFragment;
import app.qr.ViewIds;

public class TabbedScanning extends AppCompatActivity implements ActionBar.TabListener {

    /**
     * onTabSelected reads this field, so onCreate assigns it before any tab is added.
     */
    private ViewPager viewPager;

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // Tab positions equal page indices because onCreate adds one tab per adapter position, in
        // order.
        viewPager.setCurrentItem(tab.getPosition());
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    @Override
    public void onBackPressed() {
         // Back sends the whole task to the background instead of finishing the activity.
         moveTaskToBack(true);
    }


    public static class ScanFragment extends Fragment {

        /**
         * Static accessor the spinner listener in onCreateView uses to reach this fragment's
         * private barcode view.
         */
        static DecoratedBarcodeView getBarcodeView(ScanFragment f)
        {
            return f.barcodeView;
        }

        public static ScanFragment newInstance() {
            return new ScanFragment();
        }

        /**
         * Local mirror of the torch state; it starts off and flips on each tap without reading the
         * camera's actual state.
         */
        private boolean torchEnabled = false;
        /**
         * Camera index written to SCAN_CAMERA_ID; only 0 and 1 are ever used.
         */
        private int cameraId = 0;
        private ActivityResultLauncher imageLauncher;

        private DecoratedBarcodeView barcodeView;

        private void handleImageResult(ActivityResult result) {
            // A cancelled pick, or a result without data, does nothing.
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                Uri imageUri = result.getData().getData();
                Intent intent = new Intent(requireActivity(), ScanFromImageActivity.class);
                intent.setData(imageUri);
                startActivity(intent);
            }
        }

        private void toggleTorch(View v) {
            if (!torchEnabled) {
                barcodeView.setTorchOn();
                torchEnabled = true;
            } else {
                barcodeView.setTorchOff();
                torchEnabled = false;
            }

        }

        /**
         * Writes the new index into the shared intent, reinitializes the view from it, then pauses
         * and resumes so the camera reopens with the new settings; the index stays in the intent
         * for later spinner-driven reinitialization.
         */
        private void switchCamera(Intent i, View v) {
            cameraId = (cameraId == 0) ? 1 : 0; // Toggle between 0 and 1
            i.putExtra("SCAN_CAMERA_ID", cameraId);
            barcodeView.initializeFromIntent(i);
            barcodeView.pause();
            barcodeView.resume();
        }

        private void pickImage(View v) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // The launcher is registered in onCreateView, so this works only once the view has
            // been built.
            imageLauncher.launch(intent);
        }

        @Override
        public void onPause() {
            super.onPause();
            barcodeView.pause();
        }

        @Override
        public void setUserVisibleHint(final boolean visible) {
            super.setUserVisibleHint(visible);

            // The pager can deliver this hint before onCreateView has run, hence the null check;
            // pages that are hidden are paused and the visible one is resumed.
            if (barcodeView != null) {
                if (visible) {
                    barcodeView.resume();
                } else {
                    barcodeView.pause();
                }
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(LayoutIds.layoutToolbar, container, false);

            barcodeView = rootView.findViewById(ViewIds.barcodeScanner);

            // Registration happens while the fragment is being created, before it starts, which
            // the Activity Result API requires.
            imageLauncher = registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    this::handleImageResult
            );

            // Shared state: every control below writes extras into this Intent and reinitializes
            // the barcode view from it.
            final Intent intent = requireActivity().getIntent();

            TextView torchText = rootView.findViewById(ViewIds.textLabel);
            torchText.setText("Light");
            ImageView torchIcon = rootView.findViewById(ViewIds.imageIcon);
            torchIcon.setImageResource(DrawableIds.iconHistory);

            TextView scanImageText = rootView.findViewById(ViewIds.scanImageText);
            scanImageText.setText("Scan image");
            ImageView scanImageIcon = rootView.findViewById(ViewIds.scanImageIcon);
            scanImageIcon.setImageResource(DrawableIds.iconSettings);

            TextView flipText = rootView.findViewById(ViewIds.flipText);
            flipText.setText("Flip");
            ImageView flipIcon = rootView.findViewById(ViewIds.flipIcon);
            flipIcon.setImageResource(DrawableIds.iconShare);

            // Set up scan spinner
            ArrayList<ScanTypeAdapter.ScanTypeItem> dataList = new ArrayList<ScanTypeAdapter.ScanTypeItem>();
            dataList.add(new ScanTypeAdapter.ScanTypeItem(DrawableIds.iconText, "QR", "Only QR codes (Fast)"));
            dataList.add(new ScanTypeAdapter.ScanTypeItem(DrawableIds.iconCopy, "All", "All codes (Slow)"));
            dataList.add(new ScanTypeAdapter.ScanTypeItem(DrawableIds.iconBack, "Custom", "Custom codes"));

            Spinner scanTypeSpinner = rootView.findViewById(ViewIds.scanTypeSpinner);
            ScanTypeAdapter adapter = new ScanTypeAdapter(requireActivity(), LayoutIds.layoutHistory, LayoutIds.layoutScan, ViewIds.spinnerText, dataList);
            scanTypeSpinner.setPopupBackgroundResource(DrawableIds.iconKey);
            scanTypeSpinner.setAdapter(adapter);

            scanTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                    SharedPreferences.Editor editor = sharedPreferences.edit();

                    // Positions follow dataList order. Positions 0 and 1 rewrite the formats and
                    // reinitialize the view at once; position 2 only records the choice and keeps
                    // the current formats.
                    switch (i) {
                        case 0:
                            intent.putExtra("SCAN_FORMATS", "QR_CODE");
                            intent.putExtra("SCAN_TYPE", 2);
                            ScanFragment.getBarcodeView(ScanFragment.this).initializeFromIntent(intent);
                            editor.putInt("selectedSpinnerItem", i);
                            break;
                        case 1:
                            intent.putExtra("SCAN_FORMATS", "AZTEC,CODABAR,CODE_39,CODE_93,CODE_128,DATA_MATRIX,EAN_8,EAN_13,ITF,MAXICODE,PDF_417,QR_CODE,RSS_14,RSS_EXPANDED,UPC_A,UPC_E,UPC_EAN_EXTENSION");
                            intent.putExtra("SCAN_TYPE", 2);
                            ScanFragment.getBarcodeView(ScanFragment.this).initializeFromIntent(intent);
                            editor.putInt("selectedSpinnerItem", i);
                            break;
                        case 2:
                            editor.putInt("selectedSpinnerItem", i);
                            break;
                    }
                    editor.apply();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            // The listener is attached before the saved index is restored, so the restored choice
            // can reach it; a missing preference gives 0, the QR-only entry.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            int selectedItem = sharedPreferences.getInt("selectedSpinnerItem", 0);
            scanTypeSpinner.setSelection(selectedItem);

            LinearLayout torchButton = rootView.findViewById(ViewIds.torchButton);
            torchButton.setOnClickListener(this::toggleTorch);

            LinearLayout flipButton = rootView.findViewById(ViewIds.flipButton);
            flipButton.setOnClickListener(v -> switchCamera(intent, v));

            LinearLayout scanImageButton = rootView.findViewById(ViewIds.scanImageButton);
            scanImageButton.setOnClickListener(this::pickImage);


            final App app = App.getInstance();

            // Resets the app-wide encode options each time this page's view is built.
            app.getEncodeOptions().reset();


            // The extras below set SCAN_FORMATS to QR only and enable BARCODE_IMAGE_ENABLED before
            // both the view and the CaptureManager read the intent; decode() then starts scanning.
            final CaptureManager capture = new CaptureManager(requireActivity(), barcodeView);
            intent.putExtra("BARCODE_IMAGE_ENABLED", true);
            intent.putExtra("SCAN_FORMATS", "QR_CODE");
            intent.putExtra("SCAN_TYPE", 2);
            barcodeView.initializeFromIntent(intent);

            capture.initializeFromIntent(intent, savedInstanceState);
            capture.decode();

            return rootView;
        }

        @Override
        public void onResume() {
            super.onResume();
            // A page that the pager keeps but does not show stays paused, as its visibility hint
            // left it.
            if (getUserVisibleHint()) {
                barcodeView.resume();
            }
        }
    }

    /**
     * Positions 0 to 3; the count returned by getCount() must match the cases in getItem,
     * getPageTitle and getIconResource.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Positions past 3 fall back to a PlaceholderFragment, the same type as position 2.
            if (position == 0) {
                return ScanFragment.newInstance();
            } else if (position == 1) {
                return GenerateTextFragment.newInstance();
            } else if (position == 2) {
                return new PlaceholderFragment();
            } else if (position == 3) {
                return new SettingsActivity.SettingsFragment();
            }
            return new PlaceholderFragment();
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Scan";
                case 1:
                    return "Create";
                case 2:
                    return "History";
                case 3:
                    return "Settings";
            }
            return null;
        }

        public int getIconResource(int position) {
            switch (position) {
                case 0:
                    return DrawableIds.iconLink;
                case 1:
                    return DrawableIds.iconClose;
                case 2:
                    return DrawableIds.iconFlash;
                case 3:
                    return DrawableIds.iconWallet;
            }
            // Unknown positions get 0; onCreate asks only for positions below getCount().
            return 0;
        }
    }
   @Override
   protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(app.qr.LayoutIds.layoutCard);

        final TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());

        // Initialize the ViewPager and set an adapter
        viewPager = findViewById(app.qr.ViewIds.pager);
        viewPager.setAdapter(adapter);

        // Set the action bar to use tabs
        final ActionBar actionBar = getSupportActionBar();
        // The theme must provide an action bar, since the result is used without a null check.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setDisplayShowTitleEnabled(false);

        // Set up the ViewPager change listener to sync with the tabs
        viewPager.setOffscreenPageLimit(0);
        // ViewPager raises an offscreen limit below 1 to 1, so neighbouring pages are still
        // created; ScanFragment's visibility hint is what pauses the camera on hidden pages.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Selecting the tab calls onTabSelected, which asks the pager for the page it
                // already shows, so no further page change follows.
                actionBar.setSelectedNavigationItem(position);
            }
        });

        // Add tabs to the ActionBar
        for (int i = 0; i < adapter.getCount(); i++) {

            // Each tab gets its own custom view, inflated without a parent because the action bar
            // attaches it.
            View customTab = LayoutInflater.from(this).inflate(app.qr.LayoutIds.layoutHelp, null);

            // Set the text and icon for the custom tab
            TextView tabText = customTab.findViewById(app.qr.ViewIds.textLabel);
            tabText.setText(adapter.getPageTitle(i));

            ImageView tabIcon = customTab.findViewById(app.qr.ViewIds.imageIcon);
            tabIcon.setImageResource(adapter.getIconResource(i));

            // Create the tab
            actionBar.addTab(
                    actionBar.newTab()
                            .setCustomView(customTab)
                            .setTabListener(this));
        }
    }
}
