/*
 * Loads head images for users and groups into views, checking an in-memory cache, then an older
 * temporary cache entry, then the downloaded file and the temporary file, and finally queuing a
 * download. Downloads run one at a time on a single-thread executor. Each worker fetches the url
 * into the image save path, decodes a sampled, round-cornered bitmap and posts the result through
 * a Handler. The Handler caches the bitmap, reports it once per tag recorded for the url, then
 * clears those tags and the user's temporary cache entry. Only the listener constructor creates
 * the executor and tag container.
 */
package com.garratia.components;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.garratia.components.image.ImageDownloadListener;
import com.garratia.components.image.TagContainer;
import com.garratia.imagelistdownTool.BitmapUtils;
import com.garratia.util.CacheTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import reconstruction.utils.bitmap.BitmapUtil;

public class HeadDownloader
{

    /**
     * Message code the worker posts its result under; handleMessage acts only on this value.
     */
    private final int HANDLE_RESULT = 0x101;
    /**
     * Corner radius passed to toRoundCorner for every bitmap decoded here.
     */
    private final int roundHeadPicPixel = 15;
    /**
     * May be null, in which case results are not reported and, on success, handleMessage also
     * skips caching the bitmap.
     */
    ImageDownloadListener listener;
    /**
     * Maps a url to the tags of views waiting on it, so one download can update several list
     * positions.
     */
    TagContainer tagContainer;
    private Handler downloadHandler;
    private ExecutorService executorService;

    public HeadDownloader()
    {
        // Built with no Looper argument, so it binds to the constructing thread's looper;
        // construct on the UI thread so handleMessage, the listener calls and any view updates
        // they make run there.
        downloadHandler = new Handler()
        {

            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                Bundle data = msg.getData();
                switch (msg.what)
                {
                    case HANDLE_RESULT:
                        // Keys match those put into the bundle by getHeadImage and the worker;
                        // justDownload's bundle has no reqId, tag or username, so these read as 0
                        // and null for its results.
                        boolean isSuccessful = data.getBoolean("is successful");
                        int reqId = data.getInt("reqId");
                        String url = data.getString("url");
                        String tag = data.getString("tag");

                        String guid = data.getString("guid");
                        String username = data.getString("username");
                        // Success only means the file was fetched; a null bitmap from a failed
                        // decode still reaches onImageDownloadFailed below.
                        if (isSuccessful)
                        {
                            Bitmap bmp = (Bitmap) msg.obj;
                            // Caching needs both a listener and a bitmap; the key is the guid,
                            // which is the head image name, so the next getHeadImage returns at
                            // its first check.
                            if (listener != null && bmp != null)
                            {
                                // cache it first
                                HeadMgr.INSTANCE.putCache(guid, bmp);
                                // notify the same image request
                                ArrayList<String> tags = tagContainer.getTags(url);
                                // Every tag registered for this url while the download was pending
                                // gets the same bitmap; if none were recorded, the request's own
                                // tag is used.
                                if (tags != null)
                                {
                                    Iterator<String> titer = tags.iterator();
                                    while (titer.hasNext())
                                    {
                                        String t = titer.next();
                                        listener.onImageDownloadSuccessfully(reqId, url, t, bmp);
                                    }
                                } else
                                {
                                    listener.onImageDownloadSuccessfully(reqId, url, tag, bmp);
                                }
                            } else if (listener != null)
                                listener.onImageDownloadFailed(reqId, url, tag);
                        } else
                        {
                            if (listener != null)
                                listener.onImageDownloadFailed(reqId, url, tag);
                        }
                        // Runs after every result, success or not, so a later request for this url
                        // starts fresh, and the temp entry is dropped so the second check no
                        // longer returns the old image.
                        tagContainer.removeTags(url);
                        HeadMgr.INSTANCE.removeCache(HeadMgr.getTempHeadImageName(username));
                        break;
                }
            }
        };
    }

    public HeadDownloader(ImageDownloadListener listener)
    {
        // Runs the no-arg constructor first so the Handler exists before any download can post to
        // it.
        this();
        this.listener = listener;
        // One thread means queued downloads run one at a time in submission order.
        executorService = Executors.newFixedThreadPool(1);
        tagContainer = new TagContainer();
    }

    /**
     * Resolves the user's icon url, with the second argument fixed to true, and delegates to the
     * url overload.
     */
    public Bitmap getHeadImage(View view, String username, Integer position, boolean isReload)
    {
        String url = BitmapUtil.getInstance(view.getContext()).getPersonIconUrl(username, true);
        return getHeadImage(view, username, position, url, isReload);
    }

    /**
     * Same path as user heads with the group id in the username role, so cache keys and file names
     * come from HeadMgr.getHeadImageName(groupId).
     */
    public Bitmap getGroupHeadImage(View view, String groupId, Integer position, boolean isSmall, boolean isReload)
    {
        String url = BitmapUtil.getInstance(view.getContext()).getGroupIconUrl(groupId, isSmall);

        return getHeadImage(view, groupId, position, url, isReload);
    }

    /**
     * 头像图片
     *
     * @param position 将url与position建立关系，以便滚动时，异步下载之前的图片，能够正确的更新相应view的image
     */
    public Bitmap getHeadImage(View view, String username, Integer position, String url, boolean isReload)
    {
        // Returns a bitmap when one is found without downloading, otherwise null, and a queued
        // download reports later through the listener; isReload skips all four local checks and
        // goes straight to step 5.
        Bitmap scaledDownBitmap = null;
        try
        {
            // A null name returns before any tag is recorded or download queued.
            if (username == null)
                return null;

            // Pairs the name with the list position, for example username u1 at position 3 gives
            // "head u1 3".
            String tag = HeadMgr.composeTag(username, position);

            String headImageName = HeadMgr.getHeadImageName(username);
            String tempImageName = HeadMgr.getTempHeadImageName(username);
            if (!isReload)
            {
                // 1.check in cache
                scaledDownBitmap = HeadMgr.INSTANCE.getCache(headImageName);
                // A hit goes straight onto the view: an ImageView gets the bitmap, any other view
                // gets it as its background.
                if (scaledDownBitmap != null)
                {
                    if (view instanceof ImageView)
                    {
                        ImageView imageView = (ImageView) view;
                        imageView.setImageBitmap(scaledDownBitmap);
                    } else
                        view.setBackgroundDrawable(new BitmapDrawable(scaledDownBitmap));
                    return scaledDownBitmap;
                }

                // 2. check in tempCache
                scaledDownBitmap = HeadMgr.INSTANCE.getCache(tempImageName);
                if (scaledDownBitmap != null)
                {
                    // The old temp image is returned without setting the view and without queuing
                    // a download. The tag is recorded only when a download of this url is already
                    // pending, so that download also updates this position.
                    if (tagContainer.getTags(url) != null)
                        tagContainer.putTag(url, tag);
                    return scaledDownBitmap;
                }

                // 3. check in the file system
                String headPath = HeadDownloader.constructFilePathForDownloading(headImageName);
                if (isFileExist(headPath))
                {
                    int targetW = 110;
                    int targetH = 110;
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    // The first pass reads only the bounds, so the full-size image is never
                    // allocated.
                    bmOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(headPath, bmOptions);
                    int photoWidth = bmOptions.outWidth;
                    int photoHeight = bmOptions.outHeight;
                    // Integer division picks the sample size, for example 440x330 gives min(4, 3)
                    // = 3; the decoder treats values of 1 or less as 1 and may round down to a
                    // power of two, so images under 110 pixels decode at full size.
                    int scaleFactor = Math.min(photoWidth / targetW, photoHeight / targetH);
                    bmOptions.inJustDecodeBounds = false;
                    bmOptions.inSampleSize = scaleFactor;
                    bmOptions.inPurgeable = true;
                    scaledDownBitmap = BitmapFactory.decodeFile(headPath, bmOptions);
                    if (scaledDownBitmap != null)
                    {
                        scaledDownBitmap = BitmapUtils.toRoundCorner(scaledDownBitmap, roundHeadPicPixel);
                        if (scaledDownBitmap != null)
                        {
                            // Cached under the head name so later calls return at step 1 without
                            // reading the file again.
                            HeadMgr.INSTANCE.putCache(headImageName, scaledDownBitmap);
                            if (view instanceof ImageView)
                            {
                                ImageView imageView = (ImageView) view;
                                imageView.setImageBitmap(scaledDownBitmap);
                            } else
                                view.setBackgroundDrawable(new BitmapDrawable(scaledDownBitmap));
                            return scaledDownBitmap;
                        }
                    }

                }

                // 4.check for temp file
                String tempHeadPath = HeadDownloader.constructFilePathForDownloading(tempImageName);
                if (isFileExist(tempHeadPath))
                {
                    int targetW = 110;
                    int targetH = 110;
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    bmOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(tempHeadPath, bmOptions);
                    int photoWidth = bmOptions.outWidth;
                    int photoHeight = bmOptions.outHeight;
                    int scaleFactor = Math.min(photoWidth / targetW, photoHeight / targetH);
                    bmOptions.inJustDecodeBounds = false;
                    bmOptions.inSampleSize = scaleFactor;
                    bmOptions.inPurgeable = true;
                    scaledDownBitmap = BitmapFactory.decodeFile(tempHeadPath, bmOptions);
                    if (scaledDownBitmap != null)
                    {
                        scaledDownBitmap = BitmapUtils.toRoundCorner(scaledDownBitmap, roundHeadPicPixel);
                        if (scaledDownBitmap != null)
                        {
                            HeadMgr.INSTANCE.putCache(tempImageName, scaledDownBitmap);
                            if (view instanceof ImageView)
                            {
                                ImageView imageView = (ImageView) view;
                                imageView.setImageBitmap(scaledDownBitmap);
                            } else
                                view.setBackgroundDrawable(new BitmapDrawable(scaledDownBitmap));
                            return scaledDownBitmap;
                        }
                    }

                }

            }

            // 5. request for download
            if (!tagContainer.putTag(url, tag))
            {
                Bundle b = new Bundle();
                b.putString("url", url);
                b.putString("tag", tag);
                // reqId is the list position, handed back to the listener; a null position fails
                // unboxing here and is reported by the Exception catch.
                b.putInt("reqId", position);
                // The worker saves the file under this name, and handleMessage uses it as the
                // cache key.
                b.putString("guid", headImageName);
                b.putString("username", username);
                executorService.execute(this.new ImageDownloadThread(b));
            }
        } catch (OutOfMemoryError error)
        {
            // In both catches the listener gets reqId 0 and the raw username as tag rather than
            // the composed tag; out of memory also asks CommonDataManager to release memory.
            if (listener != null)
                listener.onImageDownloadFailed(0, url, username);
            CommonDataManager.getInstance().onLowMemory();
            error.printStackTrace();
            scaledDownBitmap = null;
        } catch (Exception e)
        {
            e.printStackTrace();
            if (listener != null)
                listener.onImageDownloadFailed(0, url, username);
            scaledDownBitmap = null;
        }
        return scaledDownBitmap;
    }

    /**
     * True only for an existing regular file with nonzero length; a missing file also prints a
     * message.
     */
    public boolean validedFile(String filename)
    {
        boolean isValided = false;
        File file = new File(filename);
        boolean exists = (file.exists() && file.isFile());
        if (!exists)
        {
            System.out.println("File doesn't exist");
        } else
        {
            isValided = file.length() > 0;
        }
        return isValided;
    }

    /**
     * The download path plus the suffix "thumb", for example guid headpic_u1 ends in
     * headpic_u1thumb.
     */
    public String constructThumbFilePathForDownloading(String guid)
    {
        return constructFilePathForDownloading(guid) + "thumb";
    }

    /**
     * construct the filepath for downloading
     *
     * @param guid not a full path, with no extension
     * @return if sdcard exists, return the full path, otherwise return null
     */
    public static String constructFilePathForDownloading(String guid)
    {
        if (guid != null)
        {
            String storageState = Environment.getExternalStorageState();
            // Only the fully mounted state yields a path; a read-only mount also returns null.
            if (Environment.MEDIA_MOUNTED.equals(storageState))
            {
                String filePath = CacheTool.getImageSavePath();
                return filePath + guid;
            } else
            {
                return null;
            }
        }
        return null;
    }

    /**
     * Directories do not count; a null path throws from the File constructor.
     */
    public boolean isFileExist(String filePath)
    {
        File file = new File(filePath);
        return file.exists() && file.isFile();
    }

    public void deleteFile(String filePath)
    {
        File file = new File(filePath);
        if (file.exists() && file.isFile())
            file.delete();
    }

    /**
     * Replaces any earlier thumbnail for guid with a quality-100 JPEG of bmp.
     */
    private void saveThumbedFileToSdcard(String guid, Bitmap bmp)
    {
        String filePath = constructThumbFilePathForDownloading(guid);
        File file = new File(filePath);
        if (file.exists() && file.isFile())
            file.delete();
        FileOutputStream fos;
        try
        {
            fos = new FileOutputStream(file);
            if (bmp != null && fos != null)
            {
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
            }
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
        } catch (IOException e1)
        {
            e1.printStackTrace();
        }
    }

    /**
     * Being static synchronized, all copies from every instance serialize on the class lock.
     * Copies in 1024-byte chunks until read returns -1. Any exception is printed and rethrown
     * unchecked.
     */
    public static synchronized void CopyStream(InputStream is, OutputStream os)
    {
        try
        {
            final int buffer_size = 1024;
            byte[] bytes = new byte[buffer_size];
            while (true)
            {
                int count = is.read(bytes);
                if (count == -1)
                    return;
                os.write(bytes, 0, count);
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }

    /**
     * Picks a power-of-two sample size that keeps both halved sides at least 70: for 300x200,
     * halving once gives 150x100 and scale 2, then 75x50 stops because 50 < 70, so decoding uses
     * scale 2. A missing file returns null.
     */
    private Bitmap decodeFile(String fileName)
    {
        Bitmap bitmap = null;
        BitmapFactory.Options o = null;
        BitmapFactory.Options o2 = null;
        try
        {
            // decode image size
            o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(new FileInputStream(fileName), null, o);

            // Find the correct scale value. It should be the power of 2.
            final int REQUIRED_SIZE = 70;
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            while (true)
            {
                if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE)
                    break;
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            // decode with inSampleSize
            o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            bitmap = BitmapFactory.decodeStream(new FileInputStream(fileName), null, o2);
        } catch (FileNotFoundException e)
        {
        }

        return bitmap;
    }

    /**
     * Queues a download of the user's head image with no view or tag; the result still passes
     * through handleMessage with reqId 0 and a null tag and username.
     */
    public void justDownload(String username)
    {
        String url = CommonDataManager.getInstance().getHttpStringWithArg("http://ims.example/SunInterface/getHeadPic.do?", "id", username);

        String headImageName = HeadMgr.getHeadImageName(username);
        Bundle b = new Bundle();
        b.putString("url", url);
        b.putString("guid", headImageName);
        executorService.execute(this.new ImageDownloadThread(b));
    }


    /**
     * The executor calls run() on its own thread rather than starting this as a thread; the bundle
     * carries the request in and the success flag out to the Handler.
     */
    private class ImageDownloadThread extends Thread
    {
        private Bundle data = null;

        public ImageDownloadThread(Bundle b)
        {
            data = b;
        }

        @Override
        public synchronized void run()
        {
            super.run();
            String guid = data.getString("guid");
            String url = data.getString("url");
            try
            {
                // The old file is deleted before the fetch, so after any failed fetch no file
                // remains under this name; a null path from unmounted storage throws and is posted
                // as a failure.
                String fileName = constructFilePathForDownloading(guid);

                File file = new File(fileName);
                if (file.exists())
                    file.delete();
                URL imageUrl = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
                // Connect and read each time out after 30 seconds, raising an IOException handled
                // below.
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                conn.setInstanceFollowRedirects(true);
                InputStream is = conn.getInputStream();
                OutputStream os = new FileOutputStream(fileName);
                try
                {
                    // A copy failure deletes the partial file and rethrows, landing in the
                    // Exception catch; finally closes both streams and the connection either way.
                    CopyStream(is, os);
                } catch (RuntimeException e)
                {
                    file.delete();
                    throw e;
                } finally
                {
                    os.close();
                    is.close();
                    conn.disconnect();
                }

                // Set before decoding, so a bitmap that fails to decode reaches the Handler as
                // success with no object, which handleMessage reports as a failure.
                data.putBoolean("is successful", true);
                {
                    int targetW = 110;
                    int targetH = 110;
                    Bitmap scaledDownBitmap;
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    bmOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(fileName, bmOptions);
                    int photoWidth = bmOptions.outWidth;
                    int photoHeight = bmOptions.outHeight;
                    // Same sampling and rounding as the file checks in getHeadImage, so downloaded
                    // and file-loaded heads match in size and corners.
                    int scaleFactor = Math.min(photoWidth / targetW, photoHeight / targetH);
                    bmOptions.inJustDecodeBounds = false;
                    bmOptions.inSampleSize = scaleFactor;
                    bmOptions.inPurgeable = true;
                    scaledDownBitmap = BitmapFactory.decodeFile(fileName, bmOptions);
                    if (scaledDownBitmap != null)
                    {
                        scaledDownBitmap = BitmapUtils.toRoundCorner(scaledDownBitmap, roundHeadPicPixel);
                    }
                    sendMessage(scaledDownBitmap);
                }
            } catch (MalformedURLException e)
            {
                data.putBoolean("is successful", false);
                sendMessage(null);
            } catch (IOException e)
            {
                data.putBoolean("is successful", false);
                sendMessage(null);
            } catch (OutOfMemoryError e)
            {
                data.putBoolean("is successful", false);
                sendMessage(null);
                CommonDataManager.getInstance().onLowMemory();
            } catch (Exception e)
            {
                data.putBoolean("is successful", false);
                sendMessage(null);
            }

        }

        /**
         * Sends the shared bundle as message data; obj is left unset for a null bitmap.
         */
        private void sendMessage(Object obj)
        {

            Message msg = downloadHandler.obtainMessage(HANDLE_RESULT);
            msg.setData(data);
            if (obj != null)
                msg.obj = obj;
            downloadHandler.sendMessage(msg);

        }

    }

}
