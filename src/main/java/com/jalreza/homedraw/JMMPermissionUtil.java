/*
 * Checks and requests Android runtime permissions on behalf of one Activity and reports the
 * outcome through a single JMMPermissionResult callback. Each request method checks a fixed set of
 * permissions. If all are granted, it calls the callback with true at once and returns true.
 * Otherwise it starts the system prompt with REQ_PERMISSION and returns false. The answer arrives
 * later in onRequestPermissionsResult, which the host Activity must forward to this object. A
 * denial there shows a toast, opens the app's settings page and reports false. The static checks
 * only test grants and never prompt or call back.
 */
package com.jalreza.homedraw;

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

import com.jalreza.utils.CommonUtil;
import com.jalreza.utils.ToastUtil;

public class JMMPermissionUtil implements ActivityCompat.OnRequestPermissionsResultCallback {


    /**
     * Request code passed to startActivityForResult when the settings page is opened, so the host
     * Activity can recognise that return in onActivityResult.
     */
    public static final int PERMISSION_RESULT = 1;

    /**
     * Request code for the permission prompts; onRequestPermissionsResult acts only on this code.
     */
    private static final int REQ_PERMISSION = 10;

    /**
     * May be null; every call site checks it before use.
     */
    private JMMPermissionResult mPermissionCallback;

    /**
     * Used for the permission checks, the prompts and for launching the settings page.
     */
    private Activity mActivity;

    public interface JMMPermissionResult {
        void onPermissionResult(boolean pmGranted);
    }

    public JMMPermissionUtil(Activity activity, JMMPermissionResult callback) {
        mActivity = activity;
        mPermissionCallback = callback;
    }


    /**
     * 申请相机拍照权限
     */
    public boolean reqCameraPermission() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On API 23 and up, camera, storage and CommonUtil.isCameraUseable() must all
                // hold. If the camera is not usable even though both permissions are granted, the
                // prompt is still shown.
                if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED && CommonUtil.isCameraUseable()) {
                    if (mPermissionCallback != null) {
                        mPermissionCallback.onPermissionResult(true);
                    }
                    return true;
                } else {
                    // A false return means the answer comes later through
                    // onRequestPermissionsResult, not from this call.
                    ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE}
                            , REQ_PERMISSION);
                    return false;
                }
            } else {
                int version = Build.VERSION.SDK_INT;
                int checkResult = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA);
                // The empty branch keeps a granted result. An unusable camera forces checkResult
                // to DENIED, so the camera counts as granted only when both conditions hold.
                if (checkResult == PackageManager.PERMISSION_GRANTED && CommonUtil.isCameraUseable()) {
                } else {
                    checkResult = PackageManager.PERMISSION_DENIED;
                }
                int writeExteRet = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int mountPermissionCheck = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS);
                // The prompt asks only for camera and storage, the same two permissions as on
                // newer versions.
                if (checkResult != PackageManager.PERMISSION_GRANTED || writeExteRet != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQ_PERMISSION);
                    return false;
                }
                if (mPermissionCallback != null) {
                    mPermissionCallback.onPermissionResult(true);
                }
                return true;
            }
        } catch (RuntimeException e) {
            ToastUtil.showMessage("权限不够，请在设置中打开权限！");
            return false;
        }


    }


    /**
     * 获取蓝牙权限
     */
    public void reqBluetoothPermission() {
        // Returns nothing; a caller learns of an immediate grant only through the callback. The
        // same four permissions are checked on every SDK version.
        try {
            int sdkVersion = Build.VERSION.SDK_INT;
            int bluetoothRet = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.BLUETOOTH);
            int bluetoothAdminRet = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.BLUETOOTH_ADMIN);
            int coarseLocationRet = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION);
            int accesLocationRet = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION);
            // All four must be granted; if even one is missing, the prompt asks for all four
            // again.
            if (bluetoothRet == PackageManager.PERMISSION_GRANTED &&
                    bluetoothAdminRet == PackageManager.PERMISSION_GRANTED &&
                    coarseLocationRet == PackageManager.PERMISSION_GRANTED &&
                    accesLocationRet == PackageManager.PERMISSION_GRANTED) {
                if (mPermissionCallback != null) {
                    mPermissionCallback.onPermissionResult(true);
                }
            } else {
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.BLUETOOTH,
                        Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION}, REQ_PERMISSION);
            }
        } catch (RuntimeException e) {
            ToastUtil.showMessage("权限不够，请在设置中打开权限！");
        }

    }

    /**
     * 申请SD卡权限
     */
    public boolean reqExternalStoragePermission() {
        try {
            // On API 23 and up this needs storage, both location permissions and phone state, so a
            // missing phone-state grant alone triggers the prompt.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mActivity,
                        Manifest.permission.ACCESS_COARSE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mActivity,
                        Manifest.permission.ACCESS_FINE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mActivity,
                        Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    if (mPermissionCallback != null) {
                        mPermissionCallback.onPermissionResult(true);
                    }
                    return true;
                } else {
                    // The prompt lists the permissions in a different order from the check. The
                    // result handler only tests whether every entry is granted, so the order does
                    // not change the outcome.
                    ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_PHONE_STATE}
                            , REQ_PERMISSION);
                    return false;
                }
            } else {
                int coarseLocationResult = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION);
                int finelLocationResult = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION);
                int writeExteRet = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int readPhoneStateRet = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_PHONE_STATE);
                // Any one of the four not granted is enough to prompt for all four.
                if (coarseLocationResult != PackageManager.PERMISSION_GRANTED
                        || finelLocationResult != PackageManager.PERMISSION_GRANTED ||
                        writeExteRet != PackageManager.PERMISSION_GRANTED || readPhoneStateRet != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_PHONE_STATE}, REQ_PERMISSION);
                    return false;
                }
                if (mPermissionCallback != null) {
                    mPermissionCallback.onPermissionResult(true);
                }
                return true;
            }
        } catch (RuntimeException e) {
            ToastUtil.showMessage("权限不够，请在设置中打开权限！");
            return false;
        }
    }

    /**
     * 检测SD卡权限
     */
    public static boolean checkExternalStoragePermission(Context context) {
        // Checks only coarse location, fine location and storage, not phone state. It returns
        // false at the first missing grant and never prompts or calls back.
        try {
            boolean result = true;
            int coarseLocationResult = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (coarseLocationResult == PackageManager.PERMISSION_GRANTED) {
            } else {
                return false;
            }
            int finelLocationResult = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
            if (finelLocationResult == PackageManager.PERMISSION_GRANTED) {
            } else {
                return false;
            }
            int writeExteRet = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (writeExteRet == PackageManager.PERMISSION_GRANTED) {
            } else {
                return false;
            }
            return result;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * The grant check uses the given context, while the prompt always goes through mActivity. An
     * empty array counts as fully granted and reports true at once.
     */
    public boolean reqPermission(Context context, String[] permissions) {
        try {
            boolean result = checkPermission(context, permissions);
            if (result) {
                if (mPermissionCallback != null) {
                    mPermissionCallback.onPermissionResult(true);
                }
                return true;
            } else {
                ActivityCompat.requestPermissions(mActivity, permissions,
                        REQ_PERMISSION);
                return false;
            }
        } catch (RuntimeException e) {
            return false;
        }

    }

    /**
     * Stops at the first permission not granted. An empty array yields true. A null array throws
     * NullPointerException on length, which is caught and yields false.
     */
    public static boolean checkPermission(Context context, String[] permissions) {
        try {
            boolean result = true;
            for (int i = 0; i < permissions.length; i++) {
                int ret = ContextCompat.checkSelfPermission(context, permissions[i]);
                if (ret != PackageManager.PERMISSION_GRANTED) {
                    result = false;
                    break;
                }
            }
            return result;
        } catch (RuntimeException e) {
            return false;
        }
    }


    /**
     * 权限申请回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions,
                                           @NonNull int[] grantResults) {
        // Request codes other than REQ_PERMISSION are ignored.
        switch (requestCode) {
            case REQ_PERMISSION:
                // An empty grantResults means the request was interrupted: nothing is reported.
                if (grantResults.length == 0)
                    return;
                boolean result = true;
                // A single denied entry makes the whole request fail; for example, results of
                // GRANTED then DENIED give false.
                for (int i = 0, len = grantResults.length; i < len; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        result = false;
                        break;
                    }
                }

                if (result) {
                    if (mPermissionCallback != null) {
                        mPermissionCallback.onPermissionResult(true);
                    }
                } else {
                    ToastUtil.showMessage("权限不够，请在设置中打开权限！");
                    // The Uri has the form package:<this app's package name>, which the
                    // details-settings action uses to open this app's own permission page.
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", mActivity.getPackageName(), null);
                    intent.setData(uri);
                    mActivity.startActivityForResult(intent, PERMISSION_RESULT);
                    // False is reported as soon as the settings page is launched, without waiting
                    // for the user to come back from it.
                    if (mPermissionCallback != null) {
                        mPermissionCallback.onPermissionResult(false);
                    }
                }
                break;
            default:
                return;
        }
    }


    //获取手机状态
    public boolean requestPhoneStatePermission() {
        try {
            // Both branches check only READ_PHONE_STATE; a grant reports true at once, and a
            // missing grant starts the prompt and returns false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //如果没有读取手机状态的权限的话
                if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.READ_PHONE_STATE}, REQ_PERMISSION);
                    return false;
                } else {
                    //有权限的话我们去执行操作。
                    if (mPermissionCallback != null) {
                        mPermissionCallback.onPermissionResult(true);
                    }
                    return true;
                }
            } else {
                int readPhoneStateRet = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_PHONE_STATE);
                if (readPhoneStateRet == PackageManager.PERMISSION_GRANTED) {
                    if (mPermissionCallback != null) {
                        mPermissionCallback.onPermissionResult(true);
                    }
                    return true;
                } else {
                    ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.READ_PHONE_STATE}
                            , PERMISSION_RESULT);
                    return false;
                }
            }
        } catch (RuntimeException e) {
            // As in the other request methods, a RuntimeException shows the toast and returns
            // false without calling the callback.
            ToastUtil.showMessage("权限不够，请在设置中打开权限！");
            return false;
        }
    }


}
