// Stand-in for the maker's list-adapter library (com.chu.adapter), not to be had here:
// a click on a child view of a list row, reported with the row position, an action id and data.
package com.chu.adapter.listener;

import android.view.View;

public interface OnItemChildViewClickListener {

    void onItemChildViewClick(View view, int position, int id, Object data);
}
