/*
 * Launches the app through AppHost and checks two things: the main screen's three tabs stay in
 * step with its ViewPager, and the application's onCreate restores a user saved by UserBusiness,
 * or none after logout. The tab test moves between pages by clicking tab buttons and then by
 * setting the pager directly, so the link is checked in both directions. The restore test calls
 * onCreate again on the running application instead of relaunching.
 */
package com.zalratec.tiexuereader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalratec.tiexuereader.AppContext;
import com.zalratec.tiexuereader.AppTestBase;
import com.zalratec.tiexuereader.R;
import com.zalratec.tiexuereader.business.UserBusiness;
import com.zalratec.tiexuereader.entity.UserInfo;

import apphost.AppHost;

import org.junit.Test;

/** The app's start: AppContext from the manifest, MainActivity with its three tabs. */
public class MainActivityTest extends AppTestBase {

    @Test
    public void eachTabShowsItsPage() {
        Activity main = AppHost.launchApp();
        assertTrue(main instanceof MainActivity);
        ViewPager pager = (ViewPager) main.findViewById(R.id.my_app_main_viewpager);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.bookshelf_booklist).isShown());

        main.findViewById(R.id.main_tab_store).performClick();
        // Polls until the store's pager is shown, then checks that the pager moved to index 1.
        AppHost.runUntil("the store's pages", () -> main.findViewById(R.id.store_pager).isShown());
        assertEquals(1, pager.getCurrentItem());

        main.findViewById(R.id.main_tab_setting).performClick();
        AppHost.runFor(java.time.Duration.ofMillis(200));
        assertEquals(2, pager.getCurrentItem());
        assertEquals("点击登录", ((TextView) main.findViewById(R.id.personal_login_account_text)).getText().toString());

        // Setting the pager directly checks the other direction: the page change must re-check the
        // shelf tab's radio button.
        pager.setCurrentItem(0);
        AppHost.runFor(java.time.Duration.ofMillis(200));
        assertEquals(R.id.main_tab_shelf, ((RadioGroup) main.findViewById(R.id.main_tab_group)).getCheckedRadioButtonId());
        assertEquals(View.VISIBLE, main.findViewById(R.id.bookshelf_booklist).getVisibility());
    }

    @Test
    public void startRestoresTheSavedUser() {
        UserBusiness.saveUser(new UserInfo(1, "reader", "reader-token", 1000, "男", ""));
        // Clearing the static user first means the assertions below can only pass if onCreate read
        // the saved user back.
        AppContext.user = null;
        AppHost.app().onCreate();
        assertEquals("reader", AppContext.user.userName);
        assertEquals(1000, AppContext.user.gold);

        // After logout a second onCreate must leave AppContext.user null, so logout removed the
        // saved user and not only the in-memory one.
        UserBusiness.logout();
        AppHost.app().onCreate();
        assertNull(AppContext.user);
    }
}
