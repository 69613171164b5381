/*
 * Shows the given strings as a one-column list in a dialog whose ListView is built in onCreate.
 * Tapping a row hands that row's string to the listener and then closes the dialog.
 */
package com.king.klipking.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.king.klipking.interfaces.OnCountryCodeSelectedListener;

/**
 * A dialog listing the given items; tapping one hands it to the listener and closes the dialog.
 */
public class CityListDialog extends Dialog {

    private final String[] items;
    private final OnCountryCodeSelectedListener listener;

    public CityListDialog(Context context, String[] items, OnCountryCodeSelectedListener listener) {
        super(context);
        this.items = items;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is built in code and set as the whole content view, so it is the first child of
        // the dialog's content frame.
        ListView listView = new ListView(getContext());
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            listener.onCountryCodeSelected(items[position]);
            dismiss();
        });
        setContentView(listView);
    }
}
