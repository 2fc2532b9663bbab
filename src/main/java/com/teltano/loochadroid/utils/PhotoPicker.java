/*
 * Launches the launch activity class configured in AppConfig for a result, to take or pick photos
 * and videos, and turns a returned Uri into a file path. Most features come as a pair of
 * overloads, one for a support Fragment and one for an Activity, plus a dispatcher that takes both
 * and uses the fragment when it is non-null, so the result then reaches the fragment's
 * onActivityResult. The camera-based methods first test the camera by opening and releasing it,
 * and show a toast instead of launching when opening throws. The requested mode travels only as
 * intent extras such as _photo_way, _select_media, crop sizes and multi-select counts, and
 * requestCode is passed through unchanged.
 */
package com.teltano.loochadroid.utils;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.teltano.loochadroid.AppConfig;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.R;

public class PhotoPicker {

	private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 获取路径
     */
    public static String getPathFromUri(Uri uri) {
        // A null uri returns null before the content resolver is touched.
        if (uri == null)
            return null;
        // path starts as the raw Uri path, which is what schemes other than content and file
        // return, and what a content Uri keeps when no row or no _data column is found.
        String path = uri.getPath();
        String scheme = uri.getScheme();

        if ("content".equals(scheme)) {
            Cursor cursor = null;
            try {
                // A null projection asks for all columns, and only the first row is read.
                cursor = BaseApplication.getInstance().getContentResolver().query(uri, null, null, null, null);
                if (cursor.moveToFirst()) {
                    int column = cursor.getColumnIndex("_data");
                    // getColumnIndex gives -1 when the provider has no _data column, and in that
                    // case path keeps the raw Uri path.
                    if (column != -1) {
                        path = cursor.getString(column);
                    }
                }
                cursor.close();
            } catch (Exception e) {
                // Any exception from the query or the cursor shows the generic error toast, and
                // path keeps whatever value it had when the exception was thrown.
                AppHelper.showToastWithType(BaseApplication.getInstance().getString(R.string.unknown_error), 0, 1);
                e.printStackTrace();
            } finally {
                // Closes the cursor here only when an exception skipped the close in the try
                // block, so a cursor is never closed twice.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        } else if ("file".equals(scheme)) {
            path = uri.getPath();
        }
        return path;
    }

    /**
     * Uses the fragment when it is non-null, so the result goes to that fragment; otherwise
     * activity is used and must be non-null.
     */
    public static void startCamera(Fragment fragment, Activity activity, int requestCode) {
        if (fragment != null)
            startCamera(fragment, requestCode);
        else
            startCamera(activity, requestCode);
    }

    public static void startCamera(Fragment fragment, int requestCode) {
        boolean canUseCamera = false;
        Camera mCamera = null;
        // Camera.open throws when the camera is busy or permission is missing, so canUseCamera
        // becomes true only if open returns normally.
        try {
            mCamera = Camera.open();
            canUseCamera = true;
        } catch (Exception e) {
        }
        if (mCamera != null) {
            // Releases the camera right away so the launched activity can open it.
            mCamera.release();
        }
        if (canUseCamera) {
            Intent intent = new Intent(fragment.getActivity(), AppConfig.getInstance().getLaunchActivityClass());
            // startCamera sets both _select_media and _photo_way to 1, while takePhoto sets only
            // _photo_way.
            intent.putExtra("_select_media", 1);
            intent.putExtra("_photo_way", 1);
            fragment.startActivityForResult(intent, requestCode);
        } else {
            AppHelper.showToastWithType(BaseApplication.getInstance().getApplicationContext().getString(R.string.check_camera_authority), 0, 1);
        }
    }

    public static void startCamera(Activity activity, int requestCode) {
        boolean canUseCamera = false;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            canUseCamera = true;
        } catch (Exception e) {
        }
        if (mCamera != null) {
            mCamera.release();
        }
        if (canUseCamera) {
            Intent intent = new Intent(activity, AppConfig.getInstance().getLaunchActivityClass());
            intent.putExtra("_select_media", 1);
            intent.putExtra("_photo_way", 1);
            activity.startActivityForResult(intent, requestCode);
        } else {
            AppHelper.showToastWithType(BaseApplication.getInstance().getApplicationContext().getString(R.string.check_camera_authority), 0, 1);
        }
    }

    /**
     * Has only an Activity form, and differs from startCamera only by adding the _video_limit
     * extra as a long.
     */
    public static void startCameraWithLimit(Activity activity, long videoLimit, int requestCode) {
        boolean canUseCamera = false;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            canUseCamera = true;
        } catch (Exception e) {
        }
        if (mCamera != null) {
            mCamera.release();
        }
        if (canUseCamera) {
            Intent intent = new Intent(activity, AppConfig.getInstance().getLaunchActivityClass());
            intent.putExtra("_select_media", 1);
            intent.putExtra("_photo_way", 1);
            intent.putExtra("_video_limit", videoLimit);
            activity.startActivityForResult(intent, requestCode);
        } else {
            AppHelper.showToastWithType(BaseApplication.getInstance().getApplicationContext().getString(R.string.check_camera_authority), 0, 1);
        }
    }

    /**
     * The gallery methods skip the camera test because they do not open the camera.
     */
    public static void pickFromGallery(Fragment fragment, Activity activity, int requestCode) {
        if (fragment != null)
            pickFromGallery(fragment, requestCode);
        else
            pickFromGallery(activity, requestCode);
    }

    public static void pickFromGallery(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), AppConfig.getInstance().getLaunchActivityClass());
        intent.putExtra("_select_media", 1);
        // _photo_way is 0 here and 1 in the camera methods, with _select_media 1 in both.
        intent.putExtra("_photo_way", 0);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void pickFromGallery(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, AppConfig.getInstance().getLaunchActivityClass());
        intent.putExtra("_select_media", 1);
        intent.putExtra("_photo_way", 0);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void takePhoto(Fragment fragment, Activity activity, int requestCode) {
        if (fragment != null)
            takePhoto(fragment, requestCode);
        else
            takePhoto(activity, requestCode);
    }

    /**
     * Runs the same camera test as startCamera, but the intent leaves out _select_media.
     */
    public static void takePhoto(Fragment fragment, int requestCode) {
        boolean canUseCamera = false;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            canUseCamera = true;
        } catch (Exception e) {
        }
        if (mCamera != null) {
            mCamera.release();
        }

        if (canUseCamera) {
            Intent intent = new Intent(fragment.getActivity(), AppConfig.getInstance().getLaunchActivityClass());
            intent.putExtra("_photo_way", 1);
            fragment.startActivityForResult(intent, requestCode);
        } else {
            AppHelper.showToastWithType(BaseApplication.getInstance().getApplicationContext().getString(R.string.check_camera_authority), 0, 1);
        }
    }

    public static void takePhoto(Activity activity, int requestCode) {
        boolean canUseCamera = false;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            canUseCamera = true;
        } catch (Exception e) {
        }
        if (mCamera != null) {
            mCamera.release();
        }

        if (canUseCamera) {
            Intent intent = new Intent(activity, AppConfig.getInstance().getLaunchActivityClass());
            intent.putExtra("_photo_way", 1);
            activity.startActivityForResult(intent, requestCode);
        } else {
            AppHelper.showToastWithType(BaseApplication.getInstance().getApplicationContext().getString(R.string.check_camera_authority), 0, 1);
        }
    }

    public static void startCameraCrop(Fragment fragment, Activity activity, int width, int height, int requestCode) {
        if (fragment != null)
            startCameraCrop(fragment, width, height, requestCode);
        else
            startCameraCrop(activity, width, height, requestCode);
    }

    /**
     * Runs the same camera test, then adds the crop width and height as _photo_crop_x and
     * _photo_crop_y.
     */
    public static void startCameraCrop(Fragment fragment, int width, int height, int requestCode) {
        boolean canUseCamera = false;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            canUseCamera = true;
        } catch (Exception e) {
        }
        if (mCamera != null) {
            mCamera.release();
        }
        if (canUseCamera) {
            Intent intent = new Intent(fragment.getActivity(), AppConfig.getInstance().getLaunchActivityClass());
            intent.putExtra("_photo_way", 1);
            intent.putExtra("_photo_crop_x", width);
            intent.putExtra("_photo_crop_y", height);
            fragment.startActivityForResult(intent, requestCode);
        } else {
            AppHelper.showToastWithType(BaseApplication.getInstance().getApplicationContext().getString(R.string.check_camera_authority), 0, 1);
        }
    }

    public static void startCameraCrop(Activity activity, int width, int height, int requestCode) {
        boolean canUseCamera = false;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            canUseCamera = true;
        } catch (Exception e) {
        }
        if (mCamera != null) {
            mCamera.release();
        }
        if (canUseCamera) {
            Intent intent = new Intent(activity, AppConfig.getInstance().getLaunchActivityClass());
            intent.putExtra("_photo_way", 1);
            intent.putExtra("_photo_crop_x", width);
            intent.putExtra("_photo_crop_y", height);
            activity.startActivityForResult(intent, requestCode);
        } else {
            AppHelper.showToastWithType(BaseApplication.getInstance().getApplicationContext().getString(R.string.check_camera_authority), 0, 1);
        }

    }

    public static void pickImage(Fragment fragment, Activity activity, int requestCode) {
        if (fragment != null)
            pickImage(fragment, requestCode);
        else
            pickImage(activity, requestCode);
    }

    /**
     * A gallery pick without _select_media, and with no camera test.
     */
    public static void pickImage(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), AppConfig.getInstance().getLaunchActivityClass());
        intent.putExtra("_photo_way", 0);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void pickImage(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, AppConfig.getInstance().getLaunchActivityClass());
        intent.putExtra("_photo_way", 0);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * oldPath is passed through, so a null oldPath behaves like the overload without it.
     */
    public static void pickCroppedImage(Fragment fragment, Activity activity, int width, int height, String oldPath, int requestCode) {
        if (fragment != null)
            pickCroppedImage(fragment, width, height, oldPath, requestCode);
        else
            pickCroppedImage(activity, width, height, oldPath, requestCode);
    }

    /**
     * Delegates with a null oldPath, so no _photo_edit extra is sent.
     */
    public static void pickCroppedImage(Fragment fragment, Activity activity, int width, int height, int requestCode) {
        if (fragment != null)
            pickCroppedImage(fragment, width, height, null, requestCode);
        else
            pickCroppedImage(activity, width, height, null, requestCode);
    }

    public static void pickCroppedImage(Fragment fragment, int width, int height, String oldPath, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), AppConfig.getInstance().getLaunchActivityClass());
        intent.putExtra("_photo_way", 0);
        // _photo_edit is added only for a non-null oldPath, so the extra is absent rather than
        // null.
        if (oldPath != null)
            intent.putExtra("_photo_edit", oldPath);
        intent.putExtra("_photo_crop_x", width);
        intent.putExtra("_photo_crop_y", height);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void pickCroppedImage(Activity activity, int width, int height, String oldPath, int requestCode) {
        Intent intent = new Intent(activity, AppConfig.getInstance().getLaunchActivityClass());
        intent.putExtra("_photo_way", 0);
        if (oldPath != null)
            intent.putExtra("_photo_edit", oldPath);
        intent.putExtra("_photo_crop_x", width);
        intent.putExtra("_photo_crop_y", height);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void pickMultipleImages(Fragment fragment, Activity activity, int requestCode) {
        if (fragment != null)
            pickMultipleImages(fragment, requestCode);
        else
            pickMultipleImages(activity, requestCode);
    }

    public static void pickMultipleImages(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), AppConfig.getInstance().getLaunchActivityClass());
        intent.putExtra("_photo_way", 0);
        // Here _photo_multi is the boolean true; the overloads with maxCount put an int count
        // under the same key.
        intent.putExtra("_photo_multi", true);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void pickMultipleImages(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, AppConfig.getInstance().getLaunchActivityClass());
        intent.putExtra("_photo_way", 0);
        intent.putExtra("_photo_multi", true);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void pickMultipleImages(Fragment fragment, Activity activity, int maxCount, int requestCode) {
        if (fragment != null)
            pickMultipleImages(fragment, maxCount, requestCode);
        else
            pickMultipleImages(activity, maxCount, requestCode);
    }

    public static void pickMultipleImages(Fragment fragment, int maxCount, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), AppConfig.getInstance().getLaunchActivityClass());
        intent.putExtra("_photo_way", 0);
        // maxCount is sent as an int under _photo_multi.
        intent.putExtra("_photo_multi", maxCount);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void pickMultipleImages(Activity activity, int maxCount, int requestCode) {
        Intent intent = new Intent(activity, AppConfig.getInstance().getLaunchActivityClass());
        intent.putExtra("_photo_multi", maxCount);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The intent is always built from the activity argument, so activity must be non-null even
     * when a fragment is given; the fragment only decides who receives the result.
     */
    public static void pickImageWithOptions(Fragment fragment, Activity activity, int maxCount, int width, int height, int requestCode) {
        Intent cat = new Intent(activity, AppConfig.getInstance().getLaunchActivityClass());
        cat.putExtra("_photo_way", 0);
        // _photo_no_gif is always true in this method, unlike the other pick methods.
        cat.putExtra("_photo_no_gif", true);
        cat.putExtra("_photo_multi", maxCount);
        // Crop extras are added only when both sizes are positive; for example, width 300 with
        // height 0 sends no crop extras.
        if (width > 0 && height > 0) {
            cat.putExtra("_photo_crop_x", width);
            cat.putExtra("_photo_crop_y", height);
        }
        if (fragment != null)
            fragment.startActivityForResult(cat, requestCode);
        else
            activity.startActivityForResult(cat, requestCode);
    }
}
