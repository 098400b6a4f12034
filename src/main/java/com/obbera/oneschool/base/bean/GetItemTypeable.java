/*
 * Lets list items report and change a numeric view type, so mixed lists can pick a layout per
 * item.
 */
package com.obbera.oneschool.base.bean;

public interface GetItemTypeable {
     int getItemType();
     void setItemType(int itemType);
}
