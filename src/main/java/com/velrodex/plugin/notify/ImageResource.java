package com.velrodex.plugin.notify;

import android.content.Context;
import android.graphics.BitmapFactory;

public class ImageResource {
    public final String label;
    public final int resourceId;
    public final int width;
    public final int height;

    public ImageResource(String label, int resourceId, int width, int height) {
        this.label = label;
        this.resourceId = resourceId;
        this.width = width;
        this.height = height;
    }

    public static ImageResource load(Context context, String label) {
        if (label != null) {
            try {
                int resourceId = IoUtils.getIconResourceId(context);
                PluginKit.getLogger().debug(StringDecoder.decodeString(""), StringDecoder.decodeString("") + resourceId);

                // Only the bounds are decoded, the bitmap itself is not loaded
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(context.getResources(), resourceId, options);
                return new ImageResource(label, resourceId, options.outWidth, options.outHeight);
            } catch (Exception e) {
                PluginKit.getLogger().e(StringDecoder.decodeString(""), StringDecoder.decodeString(""), e);
            }
        }

        return null;
    }
}
