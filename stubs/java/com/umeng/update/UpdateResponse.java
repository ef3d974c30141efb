/*
 * Stand-in for the Umeng update SDK's answer (see UmengUpdateAgent): the latest version that the
 * store server names.
 */
package com.umeng.update;

public class UpdateResponse {
    public final int versionCode;
    public final String version;

    public UpdateResponse(int versionCode, String version) {
        this.versionCode = versionCode;
        this.version = version;
    }
}
