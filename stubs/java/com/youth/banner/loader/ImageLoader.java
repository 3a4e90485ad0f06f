// Stand-in for the youth Banner 1.x library's ImageLoader (not served by any registry): the app's picture loading hook; see README.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/** Shows one banner picture: path is the element of the list given to Banner.setImages. */
public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
