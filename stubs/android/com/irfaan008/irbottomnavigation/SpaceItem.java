// Stand-in for IRBottomNavigation's item (com.irfaan008:irbottomnavigation, not served).
package com.irfaan008.irbottomnavigation;

public class SpaceItem {
    final String itemName;
    final int itemIcon;

    public SpaceItem(String itemName, int itemIcon) {
        this.itemName = itemName;
        this.itemIcon = itemIcon;
    }
}
