/*
 * Turns a birth date held as a yyyyMMdd integer into whole years by building today's date in the
 * same form and subtracting. The static calendar and text fields are overwritten on every call, so
 * the result follows the current date.
 */
package com.lanmedex.bubble.bluehole.util;

import java.util.Calendar;

public class AgeCount {
	static Calendar calendar = Calendar.getInstance();// 获取当前系统的日期
	static String yearText;
	static String monthText;
	static String dayText;
	static Integer cachedAge;
	
	static int year = calendar.get(Calendar.YEAR);
	static int month = calendar.get(Calendar.MONTH) + 1;
	static int day = calendar.get(Calendar.DAY_OF_MONTH);
	
	public static Integer ageSwitch(Integer birthDate){
		if (birthDate != null) {
			calendar = Calendar.getInstance();
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH) + 1;
			day = calendar.get(Calendar.DAY_OF_MONTH);
			yearText = String.valueOf(year);
			// The month and day are padded to two digits so the joined string always has eight
			// digits and lines up digit by digit with the birth date.
			if (String.valueOf(month).length() == 1) {
				monthText = "0" + String.valueOf(month);
			} else {
				monthText = String.valueOf(month);
			}
			if (String.valueOf(day).length() == 1) {
				dayText = "0" + String.valueOf(day);
			} else {
				dayText = String.valueOf(day);
			}
			String date = yearText + monthText + dayText;
			Integer time = Integer.valueOf(date);
			Integer age = time - birthDate;
			// The digits above the last four give the years, because a birthday not yet reached
			// borrows from them: 339695 yields 33 and 39714 yields 3. A difference shorter than
			// five digits is returned in full.
			if (String.valueOf(age).length() == 5) {
				cachedAge = Integer.parseInt(String.valueOf(age).substring(0, 1));
			} else if (String.valueOf(age).length() == 6) {
				cachedAge = Integer.parseInt(String.valueOf(age).substring(0, 2));
			} else {
				cachedAge = Integer.parseInt(String.valueOf(age));
			}
			return cachedAge;
		}
		return null;
			
	}
}
