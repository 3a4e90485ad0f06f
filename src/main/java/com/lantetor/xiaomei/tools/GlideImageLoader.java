/*
 * Loads banner pictures with Glide. Text paths are resolved first, and every other path type goes
 * straight to Glide.
 */
package com.lantetor.xiaomei.tools;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

/**
 * Banner picture loader through Glide; picture paths are resolved like ImageUtil.loadImage.
 */
public class GlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // A String may be a server path. ImageUtil.loadImage turns it into a downloaded local copy
        // or a full URL, and Glide alone would not do this.
        if (path instanceof String) {
            ImageUtil.loadImage(context, (String) path, imageView);
        } else {
            Glide.with(context).load(path).into(imageView);
        }
    }
}
