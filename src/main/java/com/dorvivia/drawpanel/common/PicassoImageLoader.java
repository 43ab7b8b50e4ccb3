package com.dorvivia.drawpanel.common;

import android.app.Activity;
import android.widget.ImageView;

import com.lzy.imagepicker.loader.ImageLoader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

/**
 * Image picker loader backed by Picasso; paths are local files.
 */
public class PicassoImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        RequestCreator request = Picasso.get().load(new File(path));
        if (width > 0 || height > 0) {
            request = request.resize(Math.max(width, 0), Math.max(height, 0)).centerInside();
        }
        request.into(imageView);
    }

    /**
     * Picasso 2.71828 has no public call to empty its memory cache; its LRU cache trims itself.
     */
    @Override
    public void clearMemoryCache() {
    }
}
