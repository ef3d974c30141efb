/*
 * Static client constants: a version string, endpoint strings and a random visitor id.
 */
package com.zalratec.tiexuereader.config;

public class ServerContent {

    public static final String CURRENT_VERSION = "1.1.0";
    public static final String URL_API = "";
    public static final String URL_Key_Book = "";

    /**
     * Assigned once at class load; Math.random() is in [0,1), so the suffix is an int from 0 to
     * 999999999.
     */
    public static String VISTOR = "android_"+(int)(Math.random()*1000000000);
}
