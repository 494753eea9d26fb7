/*
 * Static helpers that turn a meter's reply into an integer. The first decimal number or digit run
 * is cut out with a regular expression, then scaled by 1000 or taken as is, and optionally rounded
 * to a multiple of 10. Binary replies are instead read as a big-endian number.
 */
package com.jalreza.bluetooth;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MeasureStringUtils {
    public static String splitNumberString(String s) {
        // Takes the first match only: one to three digits, a dot, then one to three digits. So
        // "12.3456" yields "12.345", and text with no match gives "0".
        Pattern p = Pattern.compile("[0-9]{1,3}\\.[0-9]{1,3}");
        Matcher m = p.matcher(s);
        while (m.find()) {// 在字符串内查找
            if (!"".equals(m.group())) {
                System.out.println(m.group());
            }
            return m.group();// 返回由以捕获组为基础来满足匹配而输入的子序列
        }
        return "0";
    }

    public static int getNumber(String strLine)  {
        int measVal = 0;
        double val = 0.00;

        val = Double.parseDouble(splitNumberString(strLine));
        // Truncates rather than rounds: "2.5" gives 2500 and "1.2349" is cut to "1.234", giving
        // 1234.
        measVal = (int)(val * 1000);
        return measVal;
    }

    public static int getIntNumber(String strLine) {
        int measVal = 0;
        double val = 0.00;
        try {
            val = Double.parseDouble(splitNumberString(strLine));
            // Rounds by the last digit: 1234 gives 1230 and 1236 gives 1240. A last digit of 0 or
            // 5 is kept, so 1235 stays 1235.
            measVal = (int) Math.round(val * 1000);
            int meas = measVal % 10;
            if ((meas > 0) && (meas < 5)) {
                measVal = (measVal / 10) * 10;
            } else if (meas > 5){
                measVal = (measVal / 10) * 10 + 10;
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return measVal;
    }

    public static int getRoundVal(int val) {
        int meas = 0;
        int unit = 10;
        // Rounds half up to a multiple of 10: 1234 gives 1230, and 1235 becomes (1245 / 10) * 10 =
        // 1240.
        if ((val % 10) < 5) {
            meas = (val / unit) * unit;
        } else {
            meas = ((val + unit) / unit) * unit;
        }
        return meas;
    }

    //纯数字
    public static String splitMonilistNumberString(String s) {
        // Takes the first run of up to five digits, so "12345678" gives "12345".
        Pattern p = Pattern.compile("[0-9]{1,5}");
        Matcher m = p.matcher(s);
        while (m.find()) {// 在字符串内查找
            if (!"".equals(m.group())) {
                System.out.println(m.group());
            }
            return m.group();// 返回由以捕获组为基础来满足匹配而输入的子序列
        }
        return "0";
    }

    public static int getMonolistData(String strLine) {
        String blueMsg;
        int data = 0;
        String val;
        blueMsg = strLine;

        android.util.Log.d("bluetooth","device num:" + blueMsg);
        val = splitMonilistNumberString(blueMsg);
        android.util.Log.d("bluetooth","num:" + val);

        try {
            data = Integer.parseInt(val);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return data;
    }

    public static int getSDWayData(byte[] bytes) {
        int measVal = 0;
        double distance;
        int offsetIndex = 3;
        int length = 4;

        byte[] data = bytes;
        // Needs bytes 3 through 6; shorter replies give 0.
        if (data.length < 7) {
            return measVal;
        }
        long value = 0;
        for (int i = offsetIndex; i < (offsetIndex + length); i++) {
            // Reads unsigned big-endian: bytes 00 00 30 39 at indexes 3 to 6 give 12345, then
            // 1234.5, which Math.rint rounds half to even to 1234.
            value = (value * 0x100) + (0xff & data[i]);
        }

        distance = value / 10.0;
        measVal = (int)Math.rint((float) distance);

        return measVal;
    }

    public static int getThinRadData(byte[] bytes) {
        // Decodes with the platform default charset. The matched text passes through
        // splitNumberString again inside getNumber, which returns it unchanged.
        String strLine = new String(bytes);
        return getNumber(splitNumberString(strLine));
    }
}
