package com.lantetor.xiaomei.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Picture loading (Glide) and picture files.
 */
public class ImageUtil {

    /**
     * Loads a picture given as a server path, a full URL or a local file, fitted to the view.
     */
    public static void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(UtilPublic.getUrlFromLocal(url)).into(imageView);
    }

    /**
     * Like loadImage, and keeps both the original and the resized picture in the disk cache.
     */
    public static void loadImageWithAllSize(Context context, String url, ImageView imageView) {
        Glide.with(context).load(UtilPublic.getUrlFromLocal(url))
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }

    public static void loadImageWithAllSize(Context context, int resourceId, ImageView imageView) {
        Glide.with(context).load(resourceId).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }

    /**
     * Writes a JPEG copy of the picture at srcPath to targetPath, scaled down by a power of two
     * until its longer side is at most maxSize pixels. The target's folder is made if missing.
     */
    public static void compressPicture(String srcPath, String targetPath, float maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / inSampleSize > maxSize) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            Log.e("XM_LOG", "ImageUtil cannot decode " + srcPath);
            return;
        }
        File target = new File(targetPath);
        XmFileUtil.checkFolder(target.getParent());
        try {
            OutputStream out = new FileOutputStream(target);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            Log.e("XM_LOG", "ImageUtil cannot write " + targetPath, e);
        } finally {
            bitmap.recycle();
        }
    }

    /**
     * Draws a view that is not on screen (e.g. just inflated) into a bitmap at its natural size.
     */
    public static Bitmap getViewBitmap(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
