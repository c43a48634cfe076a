// Stand-in for the JPTabBar library (not served by any registry): only the members this app calls.
package com.jpeng.jptabbar;

/**
 * Tab selection events of {@link JPTabBar}.
 */
public interface OnTabSelectListener {

    /**
     * A tab has been selected.
     */
    void onTabSelect(int index);

    /**
     * Asked before a tab is selected.
     *
     * @return true to keep the current tab and stop the selection.
     */
    boolean onInterruptSelect(int index);
}
