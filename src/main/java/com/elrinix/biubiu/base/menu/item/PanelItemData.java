package com.elrinix.biubiu.base.menu.item;

/**
 * One cell of a panel row: its id (a PanelItemId), label and icon. The label is title when set,
 * otherwise the string titleResId.
 */
public class PanelItemData {
    @PanelItemId
    public int itemId;
    public int titleResId;
    public int iconResId;
    public String title;

    public PanelItemData(@PanelItemId int itemId) {
        this.itemId = itemId;
    }
}
