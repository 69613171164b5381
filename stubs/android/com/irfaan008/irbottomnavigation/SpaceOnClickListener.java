// Stand-in for IRBottomNavigation's click listener (com.irfaan008:irbottomnavigation, not served).
package com.irfaan008.irbottomnavigation;

public interface SpaceOnClickListener {
    void onCentreButtonClick();

    void onItemClick(int itemIndex, String itemName);

    void onItemReselected(int itemIndex, String itemName);
}
