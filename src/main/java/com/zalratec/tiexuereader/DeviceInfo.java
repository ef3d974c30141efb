/*
 * Immutable value holding a device identifier, model details and OS details passed to the
 * constructor, plus a platform string that is always "android".
 */
package com.zalratec.tiexuereader;

public class DeviceInfo {
    private final String IMEI;
    private final String mobileInfo;
    private final String OSInfo;

    public DeviceInfo(final String IMEI, final String mobileInfo,
                      final String OSInfo) {
        super();
        this.IMEI = IMEI;
        this.mobileInfo = mobileInfo;
        this.OSInfo = OSInfo;
    }

    public String getIMEI() {
        return IMEI;
    }

    public String getMobileInfo() {
        return mobileInfo;
    }

    public String getOSInfo() {
        return OSInfo;
    }

    public String getPlatformInfo() {
        return PLATFORM_INFO;
    }

    private static final String PLATFORM_INFO = "android";
}
