package com.dorvefen.qrcodescanner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.qr.LayoutIds;
import app.qr.RawIds;
import app.qr.ViewIds;

public class LicenserActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle icicle) {
    super.onCreate(icicle);

    setContentView(LayoutIds.layoutHeader);
    RecyclerView licenseList = findViewById(ViewIds.licenseRecycler);
    // A RecyclerView shows no rows without a layout manager; this one lays them out in a vertical
    // list.
    licenseList.setLayoutManager(new LinearLayoutManager(this));

    // All three entries take their license text from the same string resource.
    List<LibraryInfo> list = new ArrayList<>();
    list.add(new LibraryInfo("Android Support Libraries",
        "https://developer.android.com/topic/libraries/support-library/index.html",
        "Copyright (C) 2011 The Android Open Source Project",
        getResources().getString(RawIds.rawSound)
    ));
    list.add(new LibraryInfo("ZXing Library",
        "https://github.com/zxing/zxing",
        "Copyright 2007 ZXing authors\n" +
        "Modifications copyright 2019 Example Apps",
        getResources().getString(RawIds.rawSound)
    ));
    list.add(new LibraryInfo("bitcoinj",
        "https://github.com/bitcoinj/bitcoinj",
        "Copyright 2011 Google Inc.\n" +
        "Copyright 2018 Alex Example",
        getResources().getString(RawIds.rawSound)
    ));

    licenseList.setAdapter(new LibraryAdapter(list));
  }

  public class LibraryAdapter
      extends RecyclerView.Adapter<LibraryAdapter.LibraryViewHolder> {

    List<LibraryInfo> items = new ArrayList<>();

    /**
     * Keeps the caller's list by reference, with no copy, replacing the empty default. Later
     * changes to that list show up in getItemCount and bindView.
     */
    public LibraryAdapter(List inputList) {
      this.items = inputList;
    }

    @Override
    public int getItemCount() {
      return items.size();
    }

    @Override
    public void onBindViewHolder (@NonNull LibraryAdapter.LibraryViewHolder holder, int position) {
      bindView(holder, position);
    }

    public void bindView(LibraryAdapter.LibraryViewHolder holder, int position) {
      holder.title.setText(items.get(position).name);
      holder.copyrightText.setText(items.get(position).copyright);
      holder.licenseText.setText(items.get(position).license);
    }

    @NonNull
    @Override
    public LibraryAdapter.LibraryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // attachToRoot is false because the RecyclerView attaches the row itself. Attaching here
      // would fail when the view is added.
      View rootView = LayoutInflater.from(parent.getContext())
          .inflate(LayoutIds.layoutFooter, parent, false);
      return new LibraryAdapter.LibraryViewHolder(rootView);
    }

    public class LibraryViewHolder extends RecyclerView.ViewHolder {
      public View rootView;
      TextView title;
      TextView copyrightText;
      TextView licenseText;

      /**
       * The three text views are looked up once per holder, so binding a recycled row does not
       * search the view tree again.
       */
      public LibraryViewHolder(View rootView) {
        super(rootView);
        this.rootView = rootView;
        title = this.rootView.findViewById(ViewIds.licenseTitle);
        copyrightText = this.rootView.findViewById(ViewIds.licenseCopyright);
        licenseText = this.rootView.findViewById(ViewIds.licenseText);
      }
    }
  }

  /**
   * Plain value holder; the fields are read directly by the adapter.
   */
  public class LibraryInfo {
    String name, url, copyright, license;
    public LibraryInfo(String name, String url, String copyright, String license) {
      this.name = name;
      this.url = url;
      this.copyright = copyright;
      this.license = license;
    }
  }
}
