/*
 * Holds the user-facing text shown when a network request fails.
 */
package com.dradetor.mobile.register.common.libary;

public class Constant {

	public static final String NETWORK_ERR_MSG = "網路錯誤，請稍後再試。";

}
