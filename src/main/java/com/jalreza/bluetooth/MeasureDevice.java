/*
 * Keeps one shared controller for a Bluetooth distance meter. A device name picks one of four
 * device types, and that type selects the service UUIDs and the way each reading is parsed. Start,
 * read and close requests are posted as messages to a handler on the activity's main looper, which
 * creates, queries or tears down a MeasUtility. MeasUtility reports back through userCallback,
 * which turns status strings into BluetoothState codes and reading bytes into an integer passed to
 * the registered BluetoothStateListener. Call setActivity before the request methods, and
 * setDeviceName before the UUID getters or any reading.
 */
package com.jalreza.bluetooth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class MeasureDevice {
    private static MeasureDevice mDevice = null;
    private Activity mActivity;
    private MeasUtility mMeasUtility;
    private MainHandler mHandler;
    /**
     * Set true by the connected status. Cleared by the disconnect, timeout and search-failure
     * statuses, and by a close.
     */
    private boolean haveConnect;
    private BluetoothStateListener mBluetoothListener;
    /**
     * The same instance is reused for every status report, so a listener that keeps the reference
     * sees later reports overwrite its code and message.
     */
    BluetoothState bluetoothState = new BluetoothState();
    private Gson gson = new Gson();
    private SharedPreferences preferences;
    /**
     * These type codes are also row indexes into the three UUID arrays, so their values and the
     * array order must stay aligned.
     */
    public static final int MEASURE_DEVICE_JMM = 0x00;
    public static final int MEASURE_DEVICE_MONOLITH = 0x01;
    public static final int MEASURE_DEVICE_SNDWAY = 0x02;
    public static final int MEASURE_DEVICE_THINRAD = 0x03;
    private final int BLUETOOTH_START = 1;
    private final int BLUETOOTH_READ = 2;
    private final int BLUETOOTH_CLOSE = 3;
    /**
     * Each entry is matched as a substring of the device name. setDeviceName relies on these
     * positions: 0 and 1 map to JMM, 2 to MONOLITH, 3 to SNDWAY, and 4 and 5 to THINRAD.
     */
    public static final String[] sSupportDevice = {"JMM3", "BLE-BOLUTEK", "EG1000", "LDM STUDIO", "T40+", "MJ-50"};
    private final String[] Service_UUID = {
            "0000FFB0-0000-1000-8000-00805f9b34fb",
            "0000fff0-0000-1000-8000-00805f9b34fb",
            "0000FFB0-0000-1000-8000-00805f9b34fb",
            "0000cbbb-0000-1000-8000-00805f9b34fb"
    };

    private final String[] Service_CMD_UUID = {
            "0000FFB1-0000-1000-8000-00805f9b34fb",
            "0000fff1-0000-1000-8000-00805f9b34fb",
            "0000FFB1-0000-1000-8000-00805f9b34fb",
            "0000cbb1-0000-1000-8000-00805f9b34fb"
    };

    private final String[] Service_DATA_UUID = {
            "0000FFB2-0000-1000-8000-00805f9b34fb",
            "",
            "0000FFB2-0000-1000-8000-00805f9b34fb",
            "0000cbb1-0000-1000-8000-00805f9b34fb"
    };

    /**
     * This descriptor UUID is shared by all device types, unlike the per-type rows above.
     */
    private final String Service_CCC_UUID = "00002902-0000-1000-8000-00805f9b34fb";
    /**
     * Stays -1 until setDeviceName matches a supported name.
     */
    private int mActiveDeviceType = -1;
    private String sActiveDeviceName;
    private final String MEASURE_SETTING = "MEASURE_SETTING";

    /**
     * Requires a matched device type; with the initial -1 the array lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    public UUID getDeviceUUID() {
        return UUID.fromString(Service_UUID[mActiveDeviceType]);
    }

    public UUID getCMDLineUUID() {
        return UUID.fromString(Service_CMD_UUID[mActiveDeviceType]);
    }

    public UUID getDATALineUUID() {
        return UUID.fromString(Service_DATA_UUID[mActiveDeviceType]);
    }

    public UUID getCCCUUID() {
        return UUID.fromString(Service_CCC_UUID);
    }

    public static MeasureDevice getInstance() {
        if (mDevice == null) {
            mDevice = new MeasureDevice();
        }
        return mDevice;
    }

    /**
     * Returns true as soon as any supported name occurs anywhere inside strDevice, so "MJ-50 Pro"
     * matches "MJ-50". A null name throws NullPointerException.
     */
    public boolean checkSupportDevice(String strDevice) {
        boolean supported = false;
        for (String indexName: sSupportDevice) {
            if (strDevice.indexOf(indexName) >= 0) {
                supported = true;
                break;
            }
        }
        return supported;
    }

    /**
     * The name is stored even when nothing matches, but the type then keeps its previous value.
     * Checks run in array order, so the first matching group wins.
     */
    public void setDeviceName(String strDevice) {
        sActiveDeviceName = strDevice;
        if (strDevice.indexOf(sSupportDevice[0]) >= 0 || strDevice.indexOf(sSupportDevice[1]) >= 0) {
            sActiveDeviceName = strDevice;
            mActiveDeviceType = MEASURE_DEVICE_JMM;
        } else if (strDevice.indexOf(sSupportDevice[2]) >= 0) {
            sActiveDeviceName = strDevice;
            mActiveDeviceType = MEASURE_DEVICE_MONOLITH;
        } else if (strDevice.indexOf(sSupportDevice[3]) >= 0) {
            sActiveDeviceName = strDevice;
            mActiveDeviceType = MEASURE_DEVICE_SNDWAY;
        } else if (strDevice.indexOf(sSupportDevice[4]) >= 0 || strDevice.indexOf(sSupportDevice[5]) >= 0) {
            sActiveDeviceName = strDevice;
            mActiveDeviceType = MEASURE_DEVICE_THINRAD;
        }
    }

    public MeasureDevice() {
    }

    public int getDeviceType() {
        return mActiveDeviceType;
    }

    /**
     * Rebuilds the handler on the new activity's main looper. Passing null keeps the old handler
     * and only clears the activity, so a later start logs an error instead of connecting.
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
        if (mActivity != null) {
            mHandler = null;
            mHandler = new MainHandler(mActivity.getMainLooper());
        }
    }

    public boolean isConnected() {
        return haveConnect;
    }

    public void setBluetoothListener(BluetoothStateListener bluetoothListener) {
        this.mBluetoothListener = bluetoothListener;
    }

    /**
     * Requests are only posted, so they run later on the main thread in order. Before setActivity
     * has created a handler they are dropped silently.
     */
    public void startMeasUtility() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(BLUETOOTH_START);
        }
    }

    public void closeMeasUtility() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(BLUETOOTH_CLOSE);
        }
    }

    public void ReadMeasurment() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(BLUETOOTH_READ);
        }
    }

    private void MeasureDevice() {

    }

    /**
     * Clears the connected flag even when no utility exists.
     */
    private void imCloseBluetoothDevice() {
        if (mMeasUtility != null) {
            mMeasUtility.CloseMeasDevice();
            mMeasUtility = null;
        }
        haveConnect = false;
    }

    private void setBluetoothStatus(BluetoothState state) {
        if (mBluetoothListener != null) {
            mBluetoothListener.setStatus(state);
        }
    }

    public  interface BluetoothStateListener {
        void setStatus(BluetoothState state);
        void setMeasureVal(int val);
    }

    public class BluetoothState {
        public int errorCode;
        public String errorMessage;
    }

    private class MainHandler extends Handler {
        public MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Each case runs on the main looper, one message at a time.
            switch (msg.what) {
                case BLUETOOTH_START:
                    ACSUtilityService.LogCat.e("bluetooth", "start bluetooth!");
                    // Any existing session is closed first, so a repeated start replaces the
                    // connection rather than duplicating it.
                    if (mMeasUtility != null) {
                        mMeasUtility.CloseMeasDevice();
                        mMeasUtility = null;
                    }
                    if (mActivity != null) {
                        mMeasUtility = new MeasUtility(mActivity.getBaseContext(), mActivity, userCallback);
                    } else {
                        ACSUtilityService.LogCat.e("bluetooth", "activity is null!");
                    }
                    break;
                case BLUETOOTH_READ:
                    if (mMeasUtility != null) {
                        mMeasUtility.GetDistance();
                    }
                    break;

                case BLUETOOTH_CLOSE:
                    imCloseBluetoothDevice();
                    break;
            }
        }
    }

    /**
     * Status strings are matched exactly, except the search failure, which only needs to contain
     * its text. Any other string changes nothing.
     */
    public MeasUtility.MeasCallback userCallback = new MeasUtility.MeasCallback() {
        //获取测距结果
        public void GetResult(byte[] bytes) {
            int distance = GetDistanceResult(bytes);
            if (mBluetoothListener != null) {
                mBluetoothListener.setMeasureVal(distance);
            }

        }

        //获取连接状态
        public void GetState(String errorMessage) {
            ACSUtilityService.LogCat.d("bluetooth", "GetState:" + errorMessage);
            // Code 0 means connected, 1 a connection timeout, 2 a disconnect or Bluetooth turned
            // off, and 3 a search failure.
            if (errorMessage.equals("成功连接")) {
                if (!haveConnect) {
                    haveConnect = true;
                }
                bluetoothState.errorCode = 0;
                bluetoothState.errorMessage = "测距仪连接成功";
                setBluetoothStatus(bluetoothState);

            } else if ((errorMessage.equals("断开连接")) || (errorMessage.equals("蓝牙关闭"))) {
                if (haveConnect) {
                    haveConnect = false;
                }
                bluetoothState.errorCode = 2;
                bluetoothState.errorMessage = "连接已断开";
                setBluetoothStatus(bluetoothState);
                // Close is posted rather than called directly, so teardown happens after this
                // callback returns.
                closeMeasUtility();
            } else if (errorMessage.equals("连接超时")) {
                haveConnect = false;
                bluetoothState.errorCode = 1;
                bluetoothState.errorMessage = "未找到测距仪";
                setBluetoothStatus(bluetoothState);
                closeMeasUtility();
            } else if (errorMessage.contains("搜索失败")) {
                haveConnect = false;
                bluetoothState.errorCode = 3;
                // Unlike the other codes, code 3 forwards the received message unchanged.
                bluetoothState.errorMessage = errorMessage ;
                setBluetoothStatus(bluetoothState);
                closeMeasUtility();
            }

        }
    };

    /**
     * Returns -1 only when UTF-8 decoding fails; an unknown device type yields 0.
     */
    public int GetDistanceResult(byte[] bytes) {
        byte[] data = bytes;
        String strLine = null;

        try {
            strLine = new String(data, 0, data.length, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (strLine == null) {
            return -1;
        }
        int meas = 0;
        if (mActivity != null) {
            // The rounding flag is re-read on every reading, from the key MEASURE_SETTING in the
            // preferences file of the same name. It defaults to true, and rounding stays on if no
            // activity was ever set.
            preferences = mActivity.getSharedPreferences(MEASURE_SETTING, Context.MODE_PRIVATE);
        }
        boolean phoneRound = true;
        if (preferences != null) {
            phoneRound = preferences.getBoolean(MEASURE_SETTING, true);
        }

        if (mActiveDeviceType == MEASURE_DEVICE_JMM) {
            if (phoneRound) {
                // For JMM, text containing "1.236" gives 1240 when rounding and 1236 otherwise.
                meas = MeasureStringUtils.getIntNumber(strLine);
            } else {
                meas = MeasureStringUtils.getNumber(strLine);
            }
        } else if (mActiveDeviceType == MEASURE_DEVICE_MONOLITH) {
            meas = MeasureStringUtils.getMonolistData(strLine);
            if (phoneRound) {
                meas = MeasureStringUtils.getRoundVal(meas);
            }
        } else if (mActiveDeviceType == MEASURE_DEVICE_SNDWAY) {
            // This exact reply yields 0 without parsing.
            if (!strLine.equals("ATK010#")) {
                // Parses the raw bytes, not the decoded text.
                meas = MeasureStringUtils.getSDWayData(data);
                if (phoneRound) {
                    meas = MeasureStringUtils.getRoundVal(meas);
                }
            }
        } else if (mActiveDeviceType == MEASURE_DEVICE_THINRAD) {
            meas = MeasureStringUtils.getThinRadData(data);
            if (phoneRound) {
                meas = MeasureStringUtils.getRoundVal(meas);
            }
        }
        return meas;
    }
}
