// Stand-in for IRBottomNavigation's bar (com.irfaan008:irbottomnavigation, not served): the items as buttons around a centre button.
package com.irfaan008.irbottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SpaceNavigationView extends LinearLayout {
    private static final String CURRENT_ITEM = "SpaceNavigationView.currentItem";
    private final List<SpaceItem> items = new ArrayList<>();
    private int currentItem;
    private int centreIcon;
    private int centreColor = Color.GRAY;
    private int centreIconColor = Color.WHITE;
    private SpaceOnClickListener listener;

    public SpaceNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void initWithSaveInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            currentItem = savedInstanceState.getInt(CURRENT_ITEM, 0);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(CURRENT_ITEM, currentItem);
    }

    public void addSpaceItem(SpaceItem item) {
        items.add(item);
        rebuild();
    }

    public void setCentreButtonIcon(int icon) {
        centreIcon = icon;
        rebuild();
    }

    public void setCentreButtonColor(int color) {
        centreColor = color;
        rebuild();
    }

    public void setInActiveCentreButtonIconColor(int color) {
        centreIconColor = color;
        rebuild();
    }

    public void setSpaceOnClickListener(SpaceOnClickListener listener) {
        this.listener = listener;
    }

    private void rebuild() {
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            if (i == (items.size() + 1) / 2) {
                addCentre();
            }
            final int index = i;
            final SpaceItem item = items.get(i);
            TextView button = new TextView(getContext());
            button.setText(item.itemName);
            button.setGravity(Gravity.CENTER);
            button.setCompoundDrawablesWithIntrinsicBounds(0, item.itemIcon, 0, 0);
            button.setSelected(i == currentItem);
            button.setAlpha(i == currentItem ? 1f : 0.6f);
            button.setOnClickListener(v -> {
                if (listener == null) {
                    return;
                }
                if (index == currentItem) {
                    listener.onItemReselected(index, item.itemName);
                } else {
                    currentItem = index;
                    rebuild();
                    listener.onItemClick(index, item.itemName);
                }
            });
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // With fewer than two items, the centre button is simply added after them. The library
        // throws an exception for a bar with fewer than two items.
        if (items.size() < 2) {
            addCentre();
        }
    }

    private void addCentre() {
        // A flat ImageButton filled with the colour stands for the library's round floating action
        // button in the centre.
        ImageButton centre = new ImageButton(getContext());
        if (centreIcon != 0) {
            centre.setImageResource(centreIcon);
        }
        centre.setBackgroundColor(centreColor);
        centre.setColorFilter(centreIconColor);
        centre.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCentreButtonClick();
            }
        });
        addView(centre, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
