// Stand-in for the JPTabBar library (not served by any registry): only the members this app calls.
package com.jpeng.jptabbar;

/**
 * Called when the user dismisses a tab's badge (a tap on the badge).
 */
public interface BadgeDismissListener {

    void onDismiss(int position);
}
