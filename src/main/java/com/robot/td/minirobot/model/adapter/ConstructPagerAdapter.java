/*
 * Pager adapter that builds one stretched ImageView per item. An Integer item is decoded as a raw
 * resource and a String item as a file path. Each decoded bitmap is stored in a static map keyed
 * by keyOf(item), shared by all instances. When a page is destroyed, its entry is looked up by
 * position, removed and recycled.
 */
package com.robot.td.minirobot.model.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.robot.td.minirobot.base.BasePagerAdapter;
import com.robot.td.minirobot.utils.LogUtils;
import com.robot.td.minirobot.utils.ResUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class ConstructPagerAdapter extends BasePagerAdapter<Object> {

    private static HashMap<String, Bitmap> bitmapCache = new HashMap<>();

    @Override
    public View createView(Object object) {
        ImageView imageView = new ImageView(context);

        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel instead of 4, halving memory at the cost of alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;

        Bitmap bitmap = null;
        if (object instanceof Integer) {
            try (InputStream stream = ResUtils.getResources().openRawResource((Integer) object)) {
                bitmap = BitmapFactory.decodeStream(stream, null, options);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (object instanceof String) {
            bitmap = BitmapFactory.decodeFile((String) object, options);
        }
        bitmapCache.put(keyOf(object), bitmap);

        imageView.setImageBitmap(bitmap);

        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        recycleItem(position);
    }

    public void recycleItem(int position) {
        // Removing the entry means a second call for the same item finds nothing and recycles
        // nothing.
        Bitmap bitmap = bitmapCache.remove(keyOf(data.get(position)));
        if (bitmap != null) {
            bitmap.recycle();
            LogUtils.debug("recycle item");
        }
    }

    private String keyOf(Object object) {
        String key = "";

        if (object instanceof Integer) {
            // An id of 42 gives the key "42".
            key = key + (Integer) object;
        } else if (object instanceof String) {
            key = (String) object;
        }
        return key;
    }
}
