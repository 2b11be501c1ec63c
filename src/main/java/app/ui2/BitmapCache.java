/*
 * Keeps bitmaps in one static map by key, recycling any bitmap that a new one replaces under the
 * same key.
 */
package app.ui2;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class BitmapCache {
    public static Map<String, Bitmap> cache = new HashMap<>();

    public static void putBitmap(String key, Bitmap bitmap) {
        if (cache.containsKey(key)) {
            cache.get(key).recycle();
        }
        cache.put(key, bitmap);
    }
}
