/*
 * Shows a placeholder bitmap in an ImageView at once, then decodes the file on a pooled worker
 * thread and posts the decoded bitmap back through a Handler. Decoded bitmaps are kept per path
 * behind soft references, so a later call for the same path reuses the bitmap until memory
 * pressure clears it.
 */
package com.garratia.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocalImageLoader {
    private Bitmap mDefaultBitmap;
    /**
     * Built with no Looper argument, so it binds to the looper of the thread that constructs the
     * loader, and results are delivered on that thread.
     */
    private final Handler mHandler = new Handler();
    /**
     * Worker threads read and write this map, so every access synchronizes on the map itself.
     */
    private HashMap<String,SoftReference<Bitmap>> mMemoryCacheMap;
    /**
     * One Options instance is used by every task; each decode sets it to ask for a downscaled
     * bitmap.
     */
    private BitmapFactory.Options options = new BitmapFactory.Options();
    private ExecutorService mExecutorService  = Executors.newCachedThreadPool();
    public LocalImageLoader(Bitmap bitmap) {
        mDefaultBitmap = bitmap;
        mMemoryCacheMap = new HashMap<>();
    }

    public void syncLoadLocalImage(final String localPath, final ImageView imageView) {
        // Set before the task is queued so the view does not keep its previous image while
        // decoding runs.
        imageView.setImageBitmap(mDefaultBitmap);
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bp = null;
                SoftReference<Bitmap> ref;
                synchronized (mMemoryCacheMap) {
                    ref = mMemoryCacheMap.get(localPath);
                }
                if(ref != null){
                    bp = ref.get();
                }
                // Reached on a cache miss, or when the soft reference has been cleared.
                if(bp == null){
                    options.inSampleSize = 5;
                    options.inJustDecodeBounds = false;
                    bp = BitmapFactory.decodeFile(localPath,options);
                    synchronized (mMemoryCacheMap) {
                        // decodeFile returns null when the file cannot be decoded, so a null can
                        // be stored; a later call then finds no bitmap and decodes again.
                        mMemoryCacheMap.put(localPath,new SoftReference<Bitmap>(bp));
                    }
                }

                // Copied into a final local so the posted Runnable can capture it.
                final  Bitmap finalBp = bp;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(finalBp);
                    }
                });

            }
        });
    }

}
