package com.jallaren.cm.utils.phone.number;

/**
 * One form per phone number: digits only, without the country code 86 in front of an 11-digit
 * mobile number. "+86 138-0013-8000" and "13800138000" give the same result.
 */
public final class PhoneNumberNormalizer {
	private PhoneNumberNormalizer() {
	}

	public static String normalize(String number) {
		if (number == null) {
			return "";
		}
		String digits = number.replaceAll("[^0-9]", "");
		if (digits.startsWith("0086") && digits.length() == 15) {
			return digits.substring(4);
		}
		if (digits.startsWith("86") && digits.length() == 13) {
			return digits.substring(2);
		}
		return digits;
	}
}
