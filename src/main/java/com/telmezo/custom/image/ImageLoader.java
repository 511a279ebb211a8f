/*
 * Wraps Glide so callers load a URL as a bitmap into a target they own, then clear that same
 * target to drop its request.
 */
package com.telmezo.custom.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Loads images with Glide.
 */
@Singleton
public class ImageLoader {

    @Inject
    public ImageLoader() {
    }

    public void loadThumbnailBitmap(Context context, String url, Target<Bitmap> target) {
        Glide.with(context).load(url).asBitmap().into(target);
    }

    public void clear(Target<?> target) {
        Glide.clear(target);
    }

}
