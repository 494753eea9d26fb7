/*
 * Checks and requests Android runtime permissions for one Activity and reports the outcome through
 * a single JMMPermissionResult callback. Each req method reports true at once when everything is
 * already granted; otherwise it asks the system with the shared request code REQ_PERMISSION and
 * returns false, leaving the answer to onRequestPermissionsResult, which the Activity must call
 * from its own override. That handler reports true when every permission was granted, or shows a
 * message, opens the app's settings page and reports false. Because every group uses the same
 * request code, the handler cannot tell which group a result belongs to. Runtime exceptions during
 * the checks are caught rather than propagated.
 */
package com.jalreza.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 此类负责管理申请各种权限，并实现了监听返回结果的方法
 * 使用方法：
 * <ul>
 * <li>直接创建此对象</li>
 * <li>调用此对象的reqCameraPermission等方法</li>
 * <li>在Activity中的onRequestPermissionsResult方法中调用此对象的onRequestPermissionsResult方法</li>
 * </ul>
 */
public class JMMPermissionUtil implements ActivityCompat.OnRequestPermissionsResultCallback{
    /**
     * Request code 10, shared by every request; onRequestPermissionsResult ignores any other code.
     */
    private static final int REQ_PERMISSION = 0x0a;         //申请权限请求码
    /**
     * Request code under which the app settings screen, opened after a denial, returns its result
     * to the Activity.
     */
    public static final int PERMISSION_RESULT = 0x01;
    /**
     * Must be the Activity that forwards its onRequestPermissionsResult here, since the system
     * delivers the answer to that Activity.
     */
    private Activity mActivity;                                 //申请权限Activity
    /**
     * May be null; every call is guarded, so a null callback only suppresses reports.
     */
    private JMMPermissionResult mPermissionCallback;             //权限申请完成后的回调

    public JMMPermissionUtil(Activity activity, JMMPermissionResult permissionCallback){
        this.mActivity = activity;
        this.mPermissionCallback = permissionCallback;
    }

    /**
     * Asks for camera and external write together. Returns true when both are held and the camera
     * check passes, after calling back true; returns false when a request was started or an
     * exception was caught, and in the request case the answer comes later through
     * onRequestPermissionsResult.
     */
    public boolean reqCameraPermission() {
        try {
            // From API 23 each permission is checked at runtime; a camera that
            // CommonUtil.isCameraUseable() reports as unusable starts the request even when both
            // permissions are granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int cameraPermissionCheck = ActivityCompat.checkSelfPermission(mActivity,
                        Manifest.permission.CAMERA);
                int exterWritePermissionCheck = ActivityCompat.checkSelfPermission(mActivity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (cameraPermissionCheck != PackageManager.PERMISSION_GRANTED
                        || exterWritePermissionCheck != PackageManager.PERMISSION_GRANTED
                        || !CommonUtil.isCameraUseable()) {
                    String[] perms = { Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE };
                    ActivityCompat.requestPermissions(mActivity, perms, REQ_PERMISSION);
                    return false;
                } else {
                    if (mPermissionCallback != null) {
                        mPermissionCallback.onPermissionResult(true);
                    }
                }
            } else {
                int sdkVersion = android.os.Build.VERSION.SDK_INT;
                int cameraPermissionCheck = ContextCompat.checkSelfPermission(mActivity,
                        Manifest.permission.CAMERA);
                // Below API 23 permissions are normally granted at install, so an unusable camera
                // is folded into the camera result as -1 to force the same request path.
                if (cameraPermissionCheck == PackageManager.PERMISSION_GRANTED) {
                    if (!CommonUtil.isCameraUseable()) {
                        cameraPermissionCheck = -1;
                    }
                }
                int writePermissionCheck = ContextCompat.checkSelfPermission(mActivity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int mountPermissionCheck = ContextCompat.checkSelfPermission(mActivity,
                        "android.permission.MOUNT_UNMOUNT_FILESYSTEMS");
                // Both must pass; unlike the upper branch, this one returns true itself right
                // after calling back.
                if (cameraPermissionCheck == PackageManager.PERMISSION_GRANTED
                        && writePermissionCheck == PackageManager.PERMISSION_GRANTED) {
                    if (mPermissionCallback != null) {
                        mPermissionCallback.onPermissionResult(true);
                    }
                    return true;
                } else {
                    //有权限没有通过，需要申请
                    String[] perms = { Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE };
                    ActivityCompat.requestPermissions(mActivity, perms, REQ_PERMISSION);
                    return false;
                }
            }
        } catch (RuntimeException e) {
            // A RuntimeException from any check or request ends in a message and false, with no
            // callback.
            ToastUtil.showMessage("权限不够，请在设置中打开权限！");
            return false;
        }
        return true;
    }

    /**
     * 藍牙相關權限申請
     */
    public void reqBluetoothPermission() {
        // Bluetooth, Bluetooth admin, coarse and fine location must all be granted; if any is
        // missing, all four are requested together. There is no return value, so callers learn the
        // outcome only from the callback, which runs immediately when all are held or later via
        // onRequestPermissionsResult.
        try {
            int sdkVersion = android.os.Build.VERSION.SDK_INT;
            int BTPermissionCheck = ContextCompat.checkSelfPermission(mActivity,
                    Manifest.permission.BLUETOOTH);
            int BTAPermissionCheck = ContextCompat.checkSelfPermission(mActivity,
                    Manifest.permission.BLUETOOTH_ADMIN);

            int ACLPermissionCheck = ContextCompat.checkSelfPermission(mActivity,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            int AFLPermissionCheck = ContextCompat.checkSelfPermission(mActivity,
                    Manifest.permission.ACCESS_FINE_LOCATION);
            if (BTPermissionCheck == PackageManager.PERMISSION_GRANTED
                    && BTAPermissionCheck == PackageManager.PERMISSION_GRANTED
                    && ACLPermissionCheck == PackageManager.PERMISSION_GRANTED
                    && AFLPermissionCheck == PackageManager.PERMISSION_GRANTED){
                if (mPermissionCallback != null) {
                    mPermissionCallback.onPermissionResult(true);
                }
            } else {
                String[] perms = { Manifest.permission.BLUETOOTH,
                        Manifest.permission.BLUETOOTH_ADMIN,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION};
                ActivityCompat.requestPermissions(mActivity, perms, REQ_PERMISSION);
            }
        } catch (RuntimeException e) {
            ToastUtil.showMessage("权限不够，请在设置中打开权限！");
        }
    }

    /**
     * 申请外部存储及定位权限。
     * @return 已有全部权限时返回true
     */
    public boolean reqExternalStoragePermission() {
        // Same pattern for coarse location, fine location and external write; both API branches
        // apply the identical rule and differ only in which compat class performs the check.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int exterWritePermissionCheck = ActivityCompat.checkSelfPermission(mActivity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int coarsePermissionCheck = ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION);
                int finePermissionCheck = ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION);
                // Any one missing sends a request for all three, so the request array always holds
                // the full set.
                if (exterWritePermissionCheck != PackageManager.PERMISSION_GRANTED
                        || coarsePermissionCheck != PackageManager.PERMISSION_GRANTED
                        || finePermissionCheck != PackageManager.PERMISSION_GRANTED) {
                    String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    ActivityCompat.requestPermissions(mActivity, perms, REQ_PERMISSION);
                    return false;
                } else {
                    if (mPermissionCallback != null) {
                        mPermissionCallback.onPermissionResult(true);
                    }
                }
            } else {
                int coarsePermissionCheck = ContextCompat.checkSelfPermission(mActivity,
                        Manifest.permission.ACCESS_COARSE_LOCATION);
                int finePermissionCheck = ContextCompat.checkSelfPermission(mActivity,
                        Manifest.permission.ACCESS_FINE_LOCATION);
                int writePermissionCheck = ContextCompat.checkSelfPermission(mActivity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);

                if (coarsePermissionCheck != PackageManager.PERMISSION_GRANTED
                        || finePermissionCheck != PackageManager.PERMISSION_GRANTED
                        || writePermissionCheck != PackageManager.PERMISSION_GRANTED) {
                    String[] perms = { Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    ActivityCompat.requestPermissions(mActivity, perms, REQ_PERMISSION);
                    return false;
                } else {
                    if (mPermissionCallback != null) {
                        mPermissionCallback.onPermissionResult(true);
                    }
                }
            }
        } catch (RuntimeException e) {
            ToastUtil.showMessage("权限不够，请在设置中打开权限！");
            return false;
        }
        return true;
    }

    /** 检查外部存储权限，不会申请权限，只能检查 */
    public static boolean checkExternalStoragePermission(Context context) {
        // Check only: nothing is requested and the callback is not called, so it needs just a
        // Context.
        try {
            int coarsePermissionCheck = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            int finePermissionCheck = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_FINE_LOCATION);
            int writePermissionCheck = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return (coarsePermissionCheck == PackageManager.PERMISSION_GRANTED
                    && finePermissionCheck == PackageManager.PERMISSION_GRANTED
                    && writePermissionCheck == PackageManager.PERMISSION_GRANTED);
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Generic form where the caller supplies the list; context is used only for the check, while
     * the request always goes through mActivity.
     */
    public boolean reqPermission(Context context, String[] permissions) {
        try {
            // An empty array passes the check, so the callback gets true and nothing is requested.
            if (checkPermission(context, permissions)) {
                if (mPermissionCallback != null) {
                    mPermissionCallback.onPermissionResult(true);
                }
                return true;
            } else {
                ActivityCompat.requestPermissions(mActivity, permissions, REQ_PERMISSION);
                return false;
            }
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Stops at the first permission not granted; true only when all pass, which includes an empty
     * array.
     */
    public static boolean checkPermission(Context context, String[] permissions) {
        try {
            boolean permissionCheck = true;
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    permissionCheck = false;
                    break;
                }
            }
            return permissionCheck;
        } catch (RuntimeException e) {
            // A RuntimeException from the check counts as not granted.
            return false;
        }
    }


    /**
     * The Activity must call this from its own onRequestPermissionsResult with unchanged
     * arguments; for REQ_PERMISSION it reports true only when every entry in grantResults is
     * granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // An empty grantResults means the request was interrupted: nothing is reported.
        if (grantResults.length == 0)
            return;
        // e.g. {GRANTED, DENIED} sets result to false at the second entry and stops scanning.
        boolean result = true;
        for (int permission : grantResults) {
            if (permission != PackageManager.PERMISSION_GRANTED) {
                result = false;
                break;
            }
        }
        switch (requestCode) {
            case REQ_PERMISSION:    // 申请权限
                if (result) {
                    if (mPermissionCallback != null) {
                        mPermissionCallback.onPermissionResult(true);
                    }
                } else {
                    // Denial path: the settings page for this package opens via a "package:" Uri
                    // so the user can grant manually, and the callback gets false right away, not
                    // after returning from settings.
                    ToastUtil.showMessage("权限不够，请在设置中打开权限！");
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", mActivity.getPackageName(), null);
                    intent.setData(uri);
                    mActivity.startActivityForResult(intent, PERMISSION_RESULT);
                    if (mPermissionCallback != null) {
                        mPermissionCallback.onPermissionResult(false);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Receives true when all asked permissions are held and false after a denial; an exception
     * caught in a req method produces no call at all.
     */
    public interface JMMPermissionResult {
        public void onPermissionResult(boolean result);
    }

}
