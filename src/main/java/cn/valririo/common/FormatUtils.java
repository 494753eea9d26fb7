/*
 * Static helpers that turn numbers and timestamps into display text. The number helper formats
 * with a shared default pattern or a one-off pattern. The date helpers chain string to Date to
 * string through SimpleDateFormat with Locale.CHINA, defaulting the input pattern to
 * DATE_FORMAT_YMDKMS. getStandardDate renders the gap between now and a millisecond timestamp as a
 * short Chinese relative phrase.
 */
package cn.valririo.common;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FormatUtils {

    public static class DoubleFormatUtils {
        /**
         * Groups thousands and keeps at most two decimals, so 1234.567 becomes 1,234.57 and 5.0
         * becomes 5.
         */
        public static final String DECIMAL_FORMAT_STYLE_SHORT = ",##0.##";

        private static DecimalFormat decimalFormat = new DecimalFormat(DECIMAL_FORMAT_STYLE_SHORT);

        public static String getFormatString(double value) {
            return decimalFormat.format(value);
        }

        public static String getFormatString(double value, String style) {
            return new DecimalFormat(style).format(value);
        }

    }

    public static class DateFormatUtils {
        public static final String DATE_FORMAT_YMDKMS = "yyyy-MM-dd HH:mm:ss";
        public static final String DATE_FORMAT_YMDKM = "yyyy-MM-dd HH:mm";
        public static final String DATE_FORMAT_YMD = "yyyy-MM-dd";

        public static String getString(String date, String outFormat) {
            return getString(date, DATE_FORMAT_YMDKMS, outFormat);
        }

        public static String getString(String date, String inFormat, String outFormat) {
            Date date1 = getDate(date, inFormat);
            return getString(date1, outFormat);
        }

        public static String getString(Date date, String outFormat) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(outFormat, Locale.CHINA);
            return simpleDateFormat.format(date);
        }

        public static Date getDate(String date) {
            return getDate(date, DATE_FORMAT_YMDKMS);
        }

        /**
         * Prints the stack trace and returns null when the text doesn't match the pattern, so
         * callers must expect null.
         */
        public static Date getDate(String date, String fromat) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(fromat, Locale.CHINA);
            try {
                return simpleDateFormat.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return null;
        }


        /**
         * 返回距今时间的描述，如"3天前"
         */
        public static String getStandardDate(long date) {
            StringBuffer sb = new StringBuffer();

            long t = System.currentTimeMillis() - (date);
            // t / 1000 is integer division, so seconds is the floor of elapsed seconds; the larger
            // units use float division and round up.
            long seconds = (long) Math.ceil(t / 1000);
            long time = t / 60;
            long minutes = (long) Math.ceil(time / 1000f);
            long hours = (long) Math.ceil(time / 60 / 1000f);
            long days = (long) Math.ceil(t / 24 / 60 / 60 / 1000f);
            // Months assume 30 days each; for 45 days elapsed, months = ceil(1.5) = 2, giving
            // 2个月前.
            long months = (long) Math.ceil(t / 30 / 24 / 60 / 60 / 1000f);
            float exactYears = t / 12 / 30 / 24 / 60 / 60 / 1000f;
            long years = (long) Math.ceil(exactYears);

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(date);
            long year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH 从 0 开始
            long month = calendar.get(Calendar.MONTH) + 1;
            long day = calendar.get(Calendar.DAY_OF_MONTH);
            long hour = calendar.get(Calendar.HOUR_OF_DAY);
            long minute = calendar.get(Calendar.MINUTE);

            // Each test uses unit - 1 > 0, so a unit is only chosen once it rounds up to at least
            // 2. At 29.5 days, days = 30 but months = 1, so the days branch answers 1个月.
            if (months - 1 > 0) {
                if (months >= 12) {
                    sb.append(year + "." + month + "." + day + " " + hour + ":" + minute);
                } else {
                    sb.append(months + "个月");
                }
            } else if (days - 1 > 0) {
                if (days >= 30) {
                    sb.append(1 + "个月");
                } else {
                    sb.append(days + "天");
                }
            } else if (hours - 1 > 0) {
                if (hours >= 24) {
                    sb.append(1 + "天");
                } else {
                    sb.append(hours + "个小时");
                }
            } else if (minutes - 1 > 0) {
                if (minutes == 60) {
                    sb.append(1 + "个小时");
                } else {
                    sb.append(minutes + "分钟");
                }
            } else if (seconds - 1 > 0) {
                if (seconds == 60) {
                    sb.append(1 + "分钟");
                } else {
                    sb.append(seconds + "秒");
                }
            } else {
                // Reached when under two seconds have passed, or when date lies in the future and
                // every count is zero or negative.
                sb.append("刚刚");

            }
            // Relative phrases get the 前 suffix; for months above 12 the absolute date is returned
            // without it.
            if (months <= 12 && !sb.toString().equals("刚刚")) {
                sb.append("前");
            }
            return sb.toString();
        }
    }


}
