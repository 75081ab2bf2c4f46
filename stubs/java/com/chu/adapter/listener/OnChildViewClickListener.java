// Stand-in for the maker's list-adapter library (com.chu.adapter), not to be had here:
// a click on a child view of a composite view, with an action id and optional data.
package com.chu.adapter.listener;

import android.view.View;

public interface OnChildViewClickListener {

    void onChildViewClick(View view, int id, Object data);
}
