/*
 * Pulls the first decimal number out of a measured distance string and turns it into an integer
 * scaled by 1000, either truncated or rounded to a multiple of ten.
 */
package cn.valririo.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MeasureStringUtils {

	/**
	 * 从测量出的距离字符串中取出形如42.002的数值,未找到时返回"0"
	 * 
	 * @param numberString
	 * @return
	 */
	public static String splitNumberString(String numberString) {
		// One to three digits, a dot, then one to three digits; for "123.4567" the match is
		// "123.456".
		String reg2 = "[0-9]{1,3}\\.[0-9]{1,3}";
		Pattern p2 = Pattern.compile(reg2);
		Matcher matcher = p2.matcher(numberString);
		if (matcher.find()) {
			if (!"".equals(matcher.group())) {
				System.out.println(matcher.group());
			}
			return matcher.group();
		}
		return "0";
	}

	public static int getNumber(String numberString) {
		// The cast truncates toward zero, unlike the Math.round used in getIntNumber.
		return (int) (Double.parseDouble(splitNumberString(numberString)) * 1000);
	}
	
	/**
	 * 格式化数据:按个位舍入到十位(个位为5时保持不变)
	 * 
	 * @param numberString
	 * @return
	 */
	public static int getIntNumber(String numberString) {
		int i = 0;
		try {
			i = (int) Math.round(Double.parseDouble(splitNumberString(numberString)) * 1000);
			// Example: "4.123" gives 4123, remainder 3, so 4120; "4.127" gives 4130; "4.125" stays
			// 4125; remainder 0 is untouched.
			int x = i % 10;
			if (x > 0&& x <5) {
				i = i / 10 * 10;
			} else if (x>5) {
				i = i / 10 * 10 + 10;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return i;
	}
}
