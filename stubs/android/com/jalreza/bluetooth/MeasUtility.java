/* Stand-in for the Bluetooth laser distance meter (a device, not served). It looks for a paired
   meter whose name MeasureDevice supports and reports its state through MeasCallback.GetState with
   the device's texts ("成功连接", "连接超时", "断开连接" when the link drops); GetDistance reports the meter's current
   reading through GetResult in the form MeasureDevice decodes for the connected kind: a text line
   "12.345m" (JMM3, BLE-BOLUTEK, T40+, MJ-50), plain millimetre digits "12345" (EG1000), or a
   7-byte frame whose bytes 3 to 6 hold tenths of a millimetre, big-endian (LDM STUDIO); so does
   the meter's own measure button (press). The reading is the stand-in device's own value
   (setReading), since no laser is attached. */
package com.jalreza.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class MeasUtility {
    private static double reading;
    private static MeasUtility connectedMeter;
    private final MeasCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;

    public interface MeasCallback {
        void GetResult(byte[] bytes);

        void GetState(String state);
    }

    /** What the meter's laser currently reads, in metres. */
    public static void setReading(double metres) {
        reading = metres;
    }

    /** The meter's measure button: a connected meter sends its current reading to the app. */
    public static void press() {
        MeasUtility meter = connectedMeter;
        if (meter != null) {
            meter.GetDistance();
        }
    }

    /** The link to the connected meter drops (e.g. out of range): the app is told "断开连接". */
    public static void dropLink() {
        final MeasUtility meter = connectedMeter;
        if (meter != null) {
            meter.CloseMeasDevice();
            meter.handler.post(new Runnable() {
                @Override
                public void run() {
                    meter.callback.GetState("断开连接");
                }
            });
        }
    }

    public MeasUtility(Context context, Activity activity, MeasCallback callback) {
        this.callback = callback;
        handler.post(new Runnable() {
            @Override
            public void run() {
                search();
            }
        });
    }

    private void search() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled() && adapter.getBondedDevices() != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                String name = device.getName();
                if (name != null && MeasureDevice.getInstance().checkSupportDevice(name)) {
                    MeasureDevice.getInstance().setDeviceName(name);
                    connected = true;
                    connectedMeter = this;
                    callback.GetState("成功连接");
                    return;
                }
            }
        }
        callback.GetState("连接超时");
    }

    public void GetDistance() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    callback.GetResult(frame(MeasureDevice.getInstance().getDeviceType()));
                }
            }
        });
    }

    /** The current reading as the given kind of meter sends it. */
    private static byte[] frame(int deviceType) {
        long millimetres = Math.round(reading * 1000);
        if (deviceType == MeasureDevice.MEASURE_DEVICE_MONOLITH) {
            return Long.toString(millimetres).getBytes(StandardCharsets.UTF_8);
        }
        if (deviceType == MeasureDevice.MEASURE_DEVICE_SNDWAY) {
            long tenths = millimetres * 10;
            return new byte[] {0, 0, 0, (byte) (tenths >> 24), (byte) (tenths >> 16), (byte) (tenths >> 8), (byte) tenths};
        }
        return String.format(Locale.US, "%.3fm", reading).getBytes(StandardCharsets.UTF_8);
    }

    /** Closed by the app: the link is dropped without a state report. */
    public void CloseMeasDevice() {
        connected = false;
        if (connectedMeter == this) {
            connectedMeter = null;
        }
    }
}
