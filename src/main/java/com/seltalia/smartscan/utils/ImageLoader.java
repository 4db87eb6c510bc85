package com.seltalia.smartscan.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads an image (URL or file path) into an ImageView with Glide.
 */
public class ImageLoader {

    public static void loadImage(Context context, String url, ImageView imageView) {
        // Glide.with(context) ties the request to the lifecycle of that context when it is an
        // activity.
        Glide.with(context).load(url).into(imageView);
    }
}
