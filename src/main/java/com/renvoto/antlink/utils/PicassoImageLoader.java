/*
 * Banner image loader that logs each path, then has Picasso load a fixed host plus the path's
 * string form into the given view.
 */
package com.renvoto.antlink.utils;

import android.content.Context;
import android.widget.ImageView;

import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;
import com.youth.banner.loader.ImageLoader;

public class PicassoImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Logger.d(path);
        Picasso.with(context).load("http://app.shop.example/"+path.toString()).into(imageView);
    }

}
