// Stand-in for the maker's list-adapter library (com.chu.adapter), not to be had here:
// the list side of an adapter, as the refresh controller fills it page by page.
package com.chu.adapter;

import java.util.List;

public interface IListAdapter<T> {

    List<T> getList();

    /** Replaces the whole list and redraws. */
    void setList(List<T> list);

    /** Appends a page to the list and redraws the new rows. */
    void addList(List<T> list);

    /** The item at position, or null outside the list. */
    T getItem(int position);

    void clear();
}
