/*
 * Turns an Activity's result from the camera, the gallery or the crop screen into an image file
 * path, and optionally chains the picked image into ImageCutActivity. It must be called from
 * onActivityResult. The camera path is not in the result intent but in TakePicture.cameraUri,
 * which takeFromCamera sets before launch. When cropping is requested the method returns null, and
 * the final path arrives in a later call with REQUEST_IMAGE_CUT. isTakePicture tells a caller
 * which request codes belong here.
 */
package reconstruction.utils.bitmap;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.garratia.sun.image.ImageCutActivity;

/**
 * 选择图片的辅助类
 *
 */
public class SelectImageUtils {
    /**
     * Request code for the crop screen, chosen to differ from TakePicture's camera and gallery
     * codes.
     */
    private final static int REQUEST_IMAGE_CUT = 10021;//裁剪

    /**
     * 统一的返回结果处理，注意：需要在Activity的onActivityResult中调用该方法。
     *
     * @param activity 上下文
     * @param requestCode  请求码
     * @param resultCode   结果码
     * @param data         Intent对象
     * @param isCut        是否需要裁剪
     * @return 图片路径
     */
    public static String onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, boolean isCut) {
        Intent cutIntent;
        String iconPath;

        switch (requestCode) {

            case TakePicture.REQUEST_CODE_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    // The camera writes to the URI given at launch, so the path comes from the
                    // static field rather than from data; it is null if takeFromCamera was never
                    // called.
                    Uri cameraUri = TakePicture.cameraUri;
                    if (cameraUri != null) {
                        // getEncodedPath keeps percent-escapes, so a path containing escaped
                        // characters is returned in its encoded form.
                        iconPath = cameraUri.getEncodedPath(); // 得到图片路径
                        if (isCut) {
                            cutIntent = new Intent(activity, ImageCutActivity.class);
                            cutIntent.putExtra("PATH", iconPath);
                            // Cropping returns no path now; the cropped file arrives in a later
                            // call with REQUEST_IMAGE_CUT.
                            activity.startActivityForResult(cutIntent, REQUEST_IMAGE_CUT);
                        } else {
                            return iconPath;
                        }
                    }
                }
                break;

            case TakePicture.REQUEST_CODE_GALLERY:
                // resultCode is not checked here; a cancelled pick normally has null data and ends
                // with null.
                if (null != data) {
                    try {
                        Uri imageUri = data.getData();
                        if (imageUri != null) {
                            String[] proj = {MediaStore.Images.Media.DATA};
                            // 从媒体库查询所选图片
                            Cursor cursor = activity.managedQuery(imageUri, proj, null, null, null);
                            if (cursor != null) {

                                // 获得图片路径所在列的索引
                                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

                                // 将光标移至开头 ，这个很重要，不小心很容易引起越界
                                cursor.moveToFirst();
                                // 最后根据索引值获取图片路径
                                iconPath = cursor.getString(column_index);
                            } else {
                                // Without a cursor, the path part of the URI itself is used.
                                iconPath = imageUri.getPath();
                            }

                            if (isCut) {
                                cutIntent = new Intent(activity, ImageCutActivity.class);
                                cutIntent.putExtra("PATH", iconPath);
                                activity.startActivityForResult(cutIntent, REQUEST_IMAGE_CUT);
                            } else {
                                return iconPath;
                            }
                        } else {
                            Toast.makeText(activity, "照片没找到", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(activity, "对不起，您选择的文件格式有误！", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case REQUEST_IMAGE_CUT:
                // A cancelled crop returns no intent, giving null.
                if (null == data) {
                    break;
                }

                // The crop screen reports the cropped file under "RESULT_PATH".
                iconPath = data.getStringExtra("RESULT_PATH");
                return iconPath;
        }
        return null;
    }

    /**
     * 是否为选择图片（拍照、图库、裁剪）的请求码
     *
     * @param requestCode  请求码
     * @return true表示是选择图片的请求码，否则为false
     */
    public static boolean isTakePicture(int requestCode) {
        if ((requestCode == TakePicture.REQUEST_CODE_GALLERY)
                || (requestCode == TakePicture.REQUEST_CODE_CAMERA)
                || (requestCode == REQUEST_IMAGE_CUT)) {
            return true;
        }
        return false;
    }

}
