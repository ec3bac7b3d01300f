/*
 * Supplies UI text keys; getString returns the key's own name as the text.
 */
package com.qihoo.gamecenter.sdk.common.strings;

/**
 * SDK界面文字。文字本身不在这里：每个键以其名字为占位文字，格式化的键保留一个%s。
 */
public class StringLookup {

	public enum StringKeys {
		web_page_error,
		restart_then_refresh,
		refresh,
		turn_on,
		turn_off,
		flight_mode_forbid_data,
		wait_for_wifi_opt(true),
		wait_for_data_connect(true);

		private final boolean formatted;

		StringKeys() {
			this(false);
		}

		StringKeys(boolean formatted) {
			this.formatted = formatted;
		}
	}

	public static String getString(StringKeys key) {
		// For example, turn_on gives "turn_on", and wait_for_wifi_opt gives "wait_for_wifi_opt
		// %s", ready for String.format.
		return key.formatted ? key.name() + " %s" : key.name();
	}
}
