package com.zalratec.tiexuereader;

import com.zalratec.tiexuereader.dao.DaoConfig;
import com.zalratec.tiexuereader.utils.IOHelper;

import apphost.AppHost;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test starts as a fresh install would: the store server's data reset, no books on the
 * device, nobody signed in. Robolectric keeps the app's statics between tests of one run, so they
 * are put back here as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void freshInstall() {
        AppHost.server().reset();
        IOHelper.deleteRootFolder(new File(DaoConfig.localBookRootPath_All));
        resetStatics();
    }

    @After
    public void resetStatics() {
        AppContext.user = null;
        AppContext.shelfBookList.clear();
        AppContext.currentReadingBookInfo = null;
        AppContext.readActivity = null;
        AppContext.shelfWantsRefresh = false;
        AppContext.settingWantsRefresh = false;
        AppContext.settingUserInfoWantsRefresh = true;
    }

    /** What the store server replacement answers to a GET of this path, as the server itself sees its state. */
    protected static String server(String path) {
        try (InputStream in = new URL(AppHost.server().baseUrl() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
