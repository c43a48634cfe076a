// Stand-in for the Banner library (not served by any registry): only the members this app calls.
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

/**
 * Makes the view of one banner page and fills it with an image.
 */
public interface ImageLoaderInterface<T extends View> {

    /**
     * Show the image (a url, a resource id, a file...) in the view made by createImageView.
     */
    void displayImage(Context context, Object path, T imageView);

    T createImageView(Context context);
}
