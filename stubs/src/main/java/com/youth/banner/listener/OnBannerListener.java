// Stand-in for the Banner library (not served by any registry): only the members this app calls.
package com.youth.banner.listener;

/**
 * A tap on a banner page.
 */
public interface OnBannerListener {

    /**
     * @param position the index of the tapped image in the list given to setImages.
     */
    void OnBannerClick(int position);
}
