package com.quarorex.interfaces;

/**
 * Told when the number of items in a list has changed.
 */
public interface IListItemNumberChangedListener {

    void onListItemNrChanged();
}
