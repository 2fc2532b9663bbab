/*
 * Helpers for phone-related checks on the current user and for normalizing mainland-style mobile
 * numbers.
 */
package com.teltano.loochadroid.utils;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.model.server.User;

import java.util.regex.Pattern;

public class PhoneUtils {

	/**
	 * 判斷當前的用戶是否為電信的用戶。
	 */
	public static boolean isCurrentUserTelecom(){
		// With no current user, the result is false.
		boolean result = false;
		User user = LoochaSettings.getCurrentUser();
		if(user!=null){
			result = user.isTelecomUser();
		}
		return result;
	}
    /**
     * Returns the bare 11-digit number, or null for null or non-matching input; for example, "+86
     * 123-4567-8901" becomes "+8612345678901", matches, and is returned as "12345678901".
     */
    public static String normalizePhone(String phone) {
        String res = null;
        if (phone != null){
        	phone = phone.replaceAll("\\s*","");
        	phone = phone.replaceAll("-","");
            // Accepts an optional "+86" or "86" prefix followed by a 1 and exactly ten more
            // digits, with nothing else before or after.
            Pattern pattern = Pattern.compile("^((\\+86)|(86))?(1)\\d{10}$");
            res = (pattern.matcher(phone).matches()) ? phone : null;
            if (res != null) {
                if (res.startsWith("+86")) {
                    res = res.substring(3);
                } else if (res.startsWith("86")) {
                    res = res.substring(2);
                }
            }
        }
        return res;
    }
}
