/*
 * Supplies rows for a Spinner whose items are ScanTypeItem objects. The closed spinner shows each
 * item's icon and short label, while the open drop-down shows the icon and longer description.
 * Both row layouts come from the constructor and must contain the spinnerIcon and spinnerText
 * views.
 */
package com.dorvefen.qrcodescanner;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import app.qr.ViewIds;

public class ScanTypeAdapter extends ArrayAdapter {
    /**
     * Raw list shared with the ArrayAdapter superclass; each element must be a ScanTypeItem, or
     * the casts in getView and getDropDownView throw.
     */
    ArrayList items;
    LayoutInflater inflater;
    int itemLayout;
    int dropDownLayout;

    public ScanTypeAdapter(Activity activity, int itemLayout, int dropDownLayout, int textViewId, ArrayList items) {
        super(activity, textViewId, items);
        this.items=items;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.itemLayout = itemLayout;
        this.dropDownLayout = dropDownLayout;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call; convertView is never reused.
        View view = inflater.inflate(dropDownLayout, parent, false);
        ImageView img = view.findViewById(ViewIds.spinnerIcon);
        img.setImageResource(((ScanTypeItem) items.get(position)).getIconRes());

        TextView text = view.findViewById(ViewIds.spinnerText);

        text.setText(((ScanTypeItem)items.get(position)).getDescription());
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = inflater.inflate(itemLayout, parent, false);
        ImageView img = view.findViewById(ViewIds.spinnerIcon);
        img.setImageResource(((ScanTypeItem) items.get(position)).getIconRes());

        TextView text = view.findViewById(ViewIds.spinnerText);

        text.setText(((ScanTypeItem)items.get(position)).getLabel());
        return view;
    }

    /**
     * Holds one spinner entry; iconRes is unboxed when passed to setImageResource, so a null icon
     * throws.
     */
    public static class ScanTypeItem {
        Integer iconRes;
        String label;
        String description;

        public Integer getIconRes() {
            return iconRes;
        }

        public String getLabel() {
            return label;
        }

        public String getDescription() {
            return description;
        }

        public ScanTypeItem(Integer iconRes, String label, String description) {
            this.iconRes = iconRes;
            this.label = label;
            this.description = description;
        }
    }
}
