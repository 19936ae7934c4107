/*
 * Keeps a static map from resource id to soft references of decoded bitmaps, so repeated
 * backgrounds reuse one Bitmap, and detaches and frees view backgrounds. setBackgroud looks up the
 * bitmap with get, decodes and stores it with put on a miss, then wraps it as the view's
 * background. The unbind methods remove a view's background and clear its callback. They recycle
 * the bitmap only when isCached finds no cache entry pointing to it, so shared bitmaps stay
 * usable. The map is a plain HashMap with no synchronization.
 */
package com.garratia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.SoftReference;
import java.util.HashMap;

import reconstruction.utils.bitmap.BitmapUtil;

@Deprecated
public class DrawableTool {
    /**
     * Entries are never removed. When the GC clears a soft reference its key stays, get returns
     * null, and setBackgroud decodes again and overwrites the entry.
     */
    private static HashMap<Integer, SoftReference<Bitmap>> cache = new HashMap<Integer, SoftReference<Bitmap>>();

    public static Bitmap get(int id) {
        Bitmap bmp = null;

        if (!cache.containsKey(id)) {
            bmp = null;
        } else {
            SoftReference<Bitmap> softBmp = cache.get(id);
            // Null when the GC has cleared the reference under memory pressure, the same result as
            // a missing key.
            bmp = softBmp.get();
        }
        return bmp;
    }

    public static void put(int id, Bitmap bmp) {
        cache.put(id, new SoftReference<Bitmap>(bmp));
    }

    /**
     * Compares by identity across all entries, so the cost grows with the cache size.
     */
    private static boolean isCached(Bitmap bmp) {
        for (SoftReference<Bitmap> ref : cache.values()) {
            if (ref.get() == bmp) {
                return true;
            }
        }
        return false;
    }

    public static void setBackgroud(Context context, View rootView, int resourceID) {
        try {
            Bitmap bm = get(resourceID);
            if (bm == null) {
                // On OutOfMemoryError from decoding, the catch below logs it and the view keeps
                // its old background.
                bm = BitmapFactory.decodeResource(context.getResources(), resourceID);
                put(resourceID, bm);
            }
            BitmapDrawable bd = new BitmapDrawable(context.getResources(), bm);
            rootView.setBackgroundDrawable(bd);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * 销毁单个View的背景
     */
    public static void unbindDrawable(View view) {
        unbindOneDrawable(view);
    }

    /**
     * 销毁多个背景
     *
     * @param view
     */
    public static void unbindDrawables(View view) {
        unbindDrawableviewgroup(view);
        // System.gc is only a request for a collection after the backgrounds have been released.
        System.gc();
    }

    /**
     * 销毁一个
     *
     * @param view
     */
    private static void unbindOneDrawable(View view) {
        try {
            if (null != view.getBackground()) {
                if (view.getBackground() instanceof BitmapDrawable) {
                    BitmapDrawable b = (BitmapDrawable) view.getBackground();
                    // The background is detached before recycling so the view never draws a
                    // recycled bitmap. Clearing the callback stops the drawable holding the view.
                    // Shared bitmaps still held in the cache are left to the GC instead.
                    view.setBackgroundResource(0);
                    b.setCallback(null);
                    if (!isCached(b.getBitmap())) {
                        BitmapUtil.recycle(b.getBitmap());
                    }
                } else if (view.getBackground() instanceof NinePatchDrawable) {
                    NinePatchDrawable b = (NinePatchDrawable) view.getBackground();
                    view.setBackgroundResource(0);
                    b.setCallback(null);
                    // Nine-patch backgrounds get no recycle call here; the view's reference is
                    // dropped and a collection is requested.
                    System.gc();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 销毁该View及其直接子View的背景
     *
     * @param view
     */
    private static void unbindDrawableviewgroup(View view) {
        try {
            if (null != view.getBackground()) {
                if (view.getBackground() instanceof BitmapDrawable) {
                    BitmapDrawable b = (BitmapDrawable) view.getBackground();
                    view.setBackgroundResource(0);
                    b.setCallback(null);
                    if (!isCached(b.getBitmap())) {
                        BitmapUtil.recycle(b.getBitmap());
                    }
                } else if (view.getBackground() instanceof NinePatchDrawable) {
                    NinePatchDrawable b = (NinePatchDrawable) view.getBackground();
                    view.setBackgroundResource(0);
                    b.setCallback(null);
                    System.gc();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Children go through unbindDrawable, which does not recurse, so views nested deeper than
        // one level keep their backgrounds.
        if (view instanceof ViewGroup) {
            for (int i = 0, n = ((ViewGroup) view).getChildCount(); i < n; i++) {
                unbindDrawable(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
