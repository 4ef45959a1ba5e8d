/*
 * Lets the user pick a QR format, version, error correction level, mask pattern and encoding mode
 * from five spinners, each of which writes one field, then enter text to encode. Pressing the
 * generate button copies version, mode set and mask into the encode-options object held on App.
 * The level, format and text go to QrDetailsActivity as intent extras. Empty text stops the launch
 * but leaves the options already written.
 */
package com.dorvefen.qrcodescanner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.qr.LayoutIds;
import app.qr.ScanState;
import app.qr.ViewIds;

import com.google.zxing.qrcode.decoder.Mode;

public class GenerateTextQRActivity extends AppCompatActivity {

    String qrType;
    public final int maxValue = 65535;
    int version = 0;
    /**
     * Also set when Auto is chosen, so downstream code cannot tell Auto apart from an explicit M.
     */
    String errorCorrectionLevel = "M";
    /**
     * Becomes null after the Auto entry is selected, which the click handler turns into an empty
     * mode set.
     */
    String encodingMode = "Auto";
    /**
     * -1 stands for Auto; 0 to 7 are explicit mask patterns.
     */
    int maskPattern = -1;

    /**
     * List order sets the display order; the first entry, Auto, is the one shown at the start.
     */
    List getErrorCorrectionLevels() {
        List levels = new ArrayList();
        levels.add("Auto");
        levels.add("L");
        levels.add("M");
        levels.add("Q");
        levels.add("H");
        return levels;
    }

    List getMaskPatterns() {
        List patterns = new ArrayList();
        patterns.add("Auto");
        patterns.add("0");
        patterns.add("1");
        patterns.add("2");
        patterns.add("3");
        patterns.add("4");
        patterns.add("5");
        patterns.add("6");
        patterns.add("7");
        return patterns;
    }

    List getEncodingModes() {
        List modes = new ArrayList();
        modes.add("Auto");
        modes.add(Mode.BYTE.toString());
        modes.add(Mode.ALPHANUMERIC.toString());
        modes.add(Mode.KANJI.toString());
        modes.add(Mode.NUMERIC.toString());
        modes.add(Mode.HANZI.toString());
        modes.add(Mode.STRUCTURED_APPEND.toString());
        return modes;
    }

    List getVersions() {
        List versions = new ArrayList();
        versions.add("Auto");
        // Bounds are inclusive, so with Auto the list has 41 entries.
        for (int i = 1; i <= 40; i++) {
            versions.add(String.valueOf(i));
        }
        return versions;
    }

    List getFormats() {
        List items = new ArrayList();
        items.add("QR_CODE");
        return items;
    }

    /**
     * Finds the spinner by id, wraps the strings in an adapter and attaches the listener. The id
     * must exist in the current layout, so this runs only after setContentView.
     */
    public void setupSpinner(int id, List items, AdapterView.OnItemSelectedListener itemSelected) {
        Spinner spinner = findViewById(id);

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, items);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
        spinner.setOnItemSelectedListener(itemSelected);
    }

    @Override
    public void onBackPressed() {
        // Starts MainActivity and finishes this screen rather than just returning to the previous
        // back-stack entry.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the setupSpinner calls, because they look up views in this layout.
        setContentView(LayoutIds.layoutItem);

        setupSpinner(ViewIds.formatSpinner, getFormats(),
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View arg1, int pos, long id) {
                        qrType = (String) parent.getItemAtPosition(pos);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });

        setupSpinner(ViewIds.versionSpinner, getVersions(),
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View arg1, int pos, long id) {
                        String value = (String) parent.getItemAtPosition(pos);
                        if (!value.equals("Auto")) {
                            // Parses the chosen label, e.g. "12" gives version 12.
                            version = Integer.valueOf(value);
                        } else {
                            version = 0;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });

        setupSpinner(ViewIds.errorCorrectionSpinner, getErrorCorrectionLevels(),
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View arg1, int pos, long id) {
                        String value = (String) parent.getItemAtPosition(pos);
                        if (!value.equals("Auto")) {
                            errorCorrectionLevel = value;
                        } else {
                            // Auto is mapped to M here, not left unset.
                            errorCorrectionLevel = "M";
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });

        setupSpinner(ViewIds.maskPatternSpinner, getMaskPatterns(),
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View arg1, int pos, long id) {
                        String value = (String) parent.getItemAtPosition(pos);
                        if (!value.equals("Auto")) {
                            // E.g. "3" gives mask pattern 3.
                            maskPattern = Integer.valueOf(value);
                        } else {
                            maskPattern = -1;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });

        setupSpinner(ViewIds.encodingModeSpinner, getEncodingModes(),
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View arg1, int pos, long id) {
                        String value = (String) parent.getItemAtPosition(pos);
                        if (!value.equals("Auto")) {
                            encodingMode = value;
                        } else {
                            // null is the Auto signal checked in the click handler.
                            encodingMode = null;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });

        findViewById(ViewIds.generateButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Version, mode and mask travel through this shared object on App. The level, type
                // and text travel as intent extras below.
                ScanState opt = App.getInstance().getEncodeOptions();
                opt.reset();
                // A version of 0 stands for "Auto"; 1 to 40 are explicit versions.
                opt.version = version;

                // A new set is built on each click: empty for Auto, or one element, e.g. BYTE
                // gives {BYTE}.
                Set<Mode> modes = new HashSet<>();
                if (encodingMode != null) {
                    // valueOf needs the spinner string to match a Mode constant name,
                    // which holds because the list is built from toString of those constants.
                    modes.add(Mode.valueOf(encodingMode));
                }
                opt.modes = modes;
                opt.maskPattern = maskPattern;

                EditText textView = findViewById(ViewIds.textInput);
                String text = textView.getText().toString();
                // Empty text shows a toast and starts no activity, though the shared options above
                // have already been changed.
                if (text.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please enter text", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getApplicationContext(), QrDetailsActivity.class);
                    intent.putExtra("errorCorrectionLevel", errorCorrectionLevel);
                    intent.putExtra("type", qrType);
                    intent.putExtra("str", text);
                    // Marks the request as coming from this generate screen.
                    intent.putExtra("fromGenerate", true);
                    startActivity(intent);
                }

            }
        });
    }
}
