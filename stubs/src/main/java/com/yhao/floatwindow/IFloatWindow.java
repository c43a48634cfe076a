// Stand-in for the FloatWindow library (not served by any registry): only the members this app calls.
package com.yhao.floatwindow;

/**
 * A floating window built by {@link FloatWindow#with} and kept under its tag.
 */
public abstract class IFloatWindow {

    public abstract void show();

    /**
     * Take the view out of the window manager for good; {@link FloatWindow#destroy} calls it.
     */
    abstract void dismiss();
}
