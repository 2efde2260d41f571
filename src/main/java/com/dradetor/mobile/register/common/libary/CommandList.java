/*
 * Holds one public, non-final static key string, shared without instances.
 */
package com.dradetor.mobile.register.common.libary;

public class CommandList {

    public static String FlurryID = "YOUR_FLURRY_API_KEY";

}
