/*
 * Stand-in for the Umeng update SDK's listener (see UmengUpdateAgent).
 * Status: 0 a newer version, 1 none, 3 server not reached.
 */
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
