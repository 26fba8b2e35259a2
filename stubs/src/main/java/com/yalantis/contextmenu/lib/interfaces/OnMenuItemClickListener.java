// Stand-in for com.yalantis.contextmenu.lib.interfaces.OnMenuItemClickListener of the Yalantis
// context-menu library (not served by any registry).
package com.yalantis.contextmenu.lib.interfaces;

import android.view.View;

/** Told which item of a context menu was clicked. */
public interface OnMenuItemClickListener {
    void onMenuItemClick(View clickedView, int position);
}
