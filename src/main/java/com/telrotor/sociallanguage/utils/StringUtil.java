/*
 * Static helpers for text: file names from URLs, conversion between birth year and age, blank and
 * URL tests, MD5 hex digests, email and password checks, and date display. parseDate reads server
 * times as UTC. getRelativeDateTimeString and getOnlineTimeString then turn that time into short
 * strings such as "5 minutes", built from string resources obtained through Controller. The String
 * wrappers parseDateToLocal and parseOnlineDate return the raw text unchanged when parsing fails.
 */
package com.telrotor.sociallanguage.utils;

import air.com.telrotor.sociallanguage.R;

import android.content.res.Resources;
import android.text.format.DateUtils;
import android.util.Patterns;

import com.telrotor.sociallanguage.framework.controller.Controller;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class StringUtil {

	public static final String PREFIX_POSITIVE = "+";
	public static final String PREFIX_NEGATIVE = "-";

	public static String getFileName(String url) {
		String fileName = null;
		if (url != null && url.length() >= 0) {
			// Keeps the text after the last slash, so "a/b/c.png" gives "c.png"; without a slash
			// lastIndexOf is -1 and the whole url comes back.
			fileName = url.substring(url.lastIndexOf("/") + 1);
		}
		return fileName;
	}
	
	public static String trimNumber(int num){
		return num + "";
	}

	/**
	 * Returns 0 for a non-positive birth year or one later than the current year, so the result is
	 * never negative.
	 */
	public static int dob2Age(int birthYear) {
		Calendar cal = Calendar.getInstance();
		int currentYear = cal.get(Calendar.YEAR);
		int age = currentYear - birthYear;
		if (birthYear <= 0) {
			age = 0;
		}
		if (age <= 0) {
			age = 0;
		}
		return age;
	}

	public static int age2Dob(int age) {
		if (age < 0) {
			age = 0;
		}
		Calendar cal = Calendar.getInstance();
		int currentYear = cal.get(Calendar.YEAR);
		int birthYear = currentYear - age;
		return birthYear;
	}

	/**
	 * Matches "http" anywhere in the text, not only as a prefix.
	 */
	public static boolean isURL(String url) {
		return url != null && url.contains("http");
	}

	/**
	 * Null, "" and strings made only of ' ' count as empty; tabs or newlines count as content.
	 */
	public static boolean isEmpty(String s) {
		if (s != null && s.length() > 0) {
			for (int i = 0; i < s.length(); i++) {
				if (s.charAt(i) != ' ')
					return false;
			}
		}
		return true;
	}

	public static String md5(String string) {
		byte[] hash;
		try {
			// A null argument throws NullPointerException here, before any digest is made.
			hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}

		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			// Pads single-digit bytes, so 0x0a becomes "0a" and the result is always 32 lowercase
			// hex characters.
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}
		return hex.toString();
	}

	public static boolean verifyEmail(String email) {
		if (email == null) return false;
		else return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
	
	public static boolean verifyLoginPswd(String pswd) {
		boolean result = false;
		if (pswd == null) return result;
		// Accepts 6 to 16 characters drawn from letters, ASCII punctuation and decimal digits;
		// spaces reject the password.
		Pattern p = Pattern.compile("^[\\p{Ll}\\p{Lu}\\p{Lt}\\p{Punct}\\p{Nd}]{6,16}$");
		result = p.matcher(pswd).matches();
		return result;
	}
	
	public static boolean verifyRegisterPswd(String pswd) {
		boolean result = false;
		if (pswd == null) return result;
		Pattern p = Pattern.compile("^[\\p{Ll}\\p{Lu}\\p{Lt}\\p{Punct}\\p{Nd}]{6,16}$");
		result = p.matcher(pswd).matches();
		return result;
	}

	public static String parseDateToLocal(String date) {
		if (date == null) {
			return null;
		} else {
			String result = date;

			Date dateObj = parseDate(result);
			String str = getRelativeDateTimeString(dateObj);
			if (str != null) {
				result = str;
			}

			return result;
		}
	}

	public static String parseDateToLocal(Date date) {
		if (date == null) {
			return null;
		} else {
			return getRelativeDateTimeString(date);
		}
	}

	public static Date parseDate(String d) {
		if (d == null) {
			return null;
		} else {
			Date result = null;

			try {
				// The pattern has no zone or millis; DateFormat.parse stops after the seconds, so
				// trailing text such as ".000Z" is ignored, while a failed parse yields null.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				result = sdf.parse(d);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			return result;
		}
	}

	public static String getRelativeDateTimeString(Date date) {
		if (date == null) {
			return null;
		} else {
			String result = null;

			// A time in the future gives a negative delta and so falls into the "now" case.
			long delta = System.currentTimeMillis() - date.getTime();
			Resources resources = Controller.getInstance().getResources();
			if (delta < 1L * DateUtils.SECOND_IN_MILLIS) {
				result = resources.getString(R.string.date_now);
			} else if (delta < 60L * DateUtils.SECOND_IN_MILLIS) {
				int num = (int) (delta / DateUtils.SECOND_IN_MILLIS);
				if (num == 1) {
					result = num + " " + resources.getString(R.string.date_second);
				} else {
					result = num + " " + resources.getString(R.string.date_seconds);
				}
			} else if (delta < 60L * DateUtils.MINUTE_IN_MILLIS) {
				// Integer division rounds down, e.g. 90 000 ms gives 1 and the singular "minute"
				// resource.
				int num = (int) (delta / DateUtils.MINUTE_IN_MILLIS);
				if (num == 1) {
					result = num + " " + resources.getString(R.string.date_minute);
				} else {
					result = num + " " + resources.getString(R.string.date_minutes);
				}
			} else if (delta < 24L * DateUtils.HOUR_IN_MILLIS) {
				int num = (int) (delta / DateUtils.HOUR_IN_MILLIS);
				if (num == 1) {
					result = num + " " + resources.getString(R.string.date_hour);
				} else {
					result = num + " " + resources.getString(R.string.date_hours);
				}
			} else if (delta < 7L * DateUtils.DAY_IN_MILLIS) {
				int num = (int) (delta / DateUtils.DAY_IN_MILLIS);
				if (num == 1) {
					result = num + " " + resources.getString(R.string.date_day);
				} else {
					result = num + " " + resources.getString(R.string.date_days);
				}
			} else {
				// After seven days, shows the absolute time in the device's own time zone instead
				// of a relative span.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				format.setTimeZone(TimeZone.getDefault());
				result = format.format(date);
			}

			return result;
		}
	}

	public static String parseOnlineDate(String date) {
		if (date == null) {
			return null;
		} else {
			String result = date;

			Date dateObj = parseDate(result);
			String str = getOnlineTimeString(dateObj);
			if (str != null) {
				result = str;
			}

			return result;
		}
	}

	public static boolean isOnline(String loginTime) {
		Date date = parseDate(loginTime);
		// True within three minutes of the login time, including future times; a null or
		// unparsable time gives false.
		if (date != null && System.currentTimeMillis() - date.getTime() <= 3 * 60 * DateUtils.SECOND_IN_MILLIS) {
			return true;
		} else {
			return false;
		}
	}

	public static String getOnlineTimeString(Date date) {
		if (date == null) {
			return null;
		} else {
			String result = null;

			long delta = System.currentTimeMillis() - date.getTime();
			Resources resources = Controller.getInstance().getResources();
			// Unlike getRelativeDateTimeString, the first three minutes read as online and there
			// is no seven-day cutoff, so old times show as e.g. "40 days".
			if (delta <= 3 * 60 * DateUtils.SECOND_IN_MILLIS) {
				result = resources.getString(R.string.online);
			} else if (delta < 60L * DateUtils.MINUTE_IN_MILLIS) {
				int num = (int) (delta / DateUtils.MINUTE_IN_MILLIS);
				if (num == 1) {
					result = num + " " + resources.getString(R.string.date_minute);
				} else {
					result = num + " " + resources.getString(R.string.date_minutes);
				}
			} else if (delta < 24L * DateUtils.HOUR_IN_MILLIS) {
				int num = (int) (delta / DateUtils.HOUR_IN_MILLIS);
				if (num == 1) {
					result = num + " " + resources.getString(R.string.date_hour);
				} else {
					result = num + " " + resources.getString(R.string.date_hours);
				}
			} else {
				int num = (int) (delta / DateUtils.DAY_IN_MILLIS);
				if (num == 1) {
					result = num + " " + resources.getString(R.string.date_day);
				} else {
					result = num + " " + resources.getString(R.string.date_days);
				}
			}

			return result;
		}
	}

	public static boolean verifyAge(int birthYear) {
		int age = dob2Age(birthYear);
		// Both limits are inclusive; a birth year of 0 yields age 0 and fails.
		return age >= 13 && age <= 100;

	}

	public static String getPhotoFileName(boolean isJPG) {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		// Uses the device's local time, giving "IMG_" plus date and time digits with a .jpg or
		// .png suffix.
		return isJPG ? dateFormat.format(date) + ".jpg" : dateFormat.format(date) + ".png";
	}
	
	public static String formatSentence(String content) {
		if (content == null) {
			return null;
		}
		// Strips every square bracket, so "[a]b" becomes "ab".
		content = content.replace("[", "");
		content = content.replace("]", "");
		return content;
	}
}
