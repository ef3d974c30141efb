/*
 * Tests the settings tab and the screens it opens, by launching the app with AppHost, clicking
 * rows and typing into fields, then running the looper until toasts, screens or server state
 * match. The field main holds the tab activity: openTab sets it, openFromTab opens the tab only
 * while main is still null, and backToMain pauses and resumes main after another screen has
 * finished. A signed-in user comes either from the login and register screens or from signIn,
 * which writes one through UserBusiness and AppContext.user. Toasts are matched one at a time, and
 * the latest toast is reset after each match.
 */
package com.zalratec.tiexuereader.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalratec.tiexuereader.AppContext;
import com.zalratec.tiexuereader.AppTestBase;
import com.zalratec.tiexuereader.R;
import com.zalratec.tiexuereader.business.UserBusiness;
import com.zalratec.tiexuereader.entity.UserInfo;
import com.zalratec.tiexuereader.test.TestActivity;
import com.zalratec.tiexuereader.ui.SettingAboutActivity;
import com.zalratec.tiexuereader.ui.SettingFeedbackActivity;
import com.zalratec.tiexuereader.ui.SettingLoginActivity;
import com.zalratec.tiexuereader.ui.SettingRechargeActivity;
import com.zalratec.tiexuereader.ui.SettingRecommendActivity;
import com.zalratec.tiexuereader.ui.SettingRegisterActivity;

import apphost.AppHost;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The settings tab and the screens it opens, from the app's start. */
public class SettingTest extends AppTestBase {

    /**
     * One minute in milliseconds, used to age a user's lastRefreshTime relative to now.
     */
    private static final long MINUTE = 60_000L;
    /**
     * The tab activity. It stays null until openTab runs, either directly or through openFromTab.
     */
    private Activity main;

    @Test
    public void signedOutTabOffersLogin() {
        openTab();
        assertEquals("点击登录", text(main, R.id.personal_login_account_text));
        assertEquals(View.GONE, main.findViewById(R.id.tx_gold).getVisibility());
        click(main, R.id.personal_login_account);
        // The login screen is expected to be the next activity started.
        AppHost.startNext(SettingLoginActivity.class);
    }

    @Test
    public void loginRefusesEmptyFieldAndWrongPassword() {
        Activity login = openLogin();
        // Only the username is filled in, so the first attempt meets the empty-field check.
        type(login, R.id.login_username_edittext, "reader");
        click(login, R.id.login_button);
        toast("用户名密码不能为空");
        type(login, R.id.login_pwd_edittext, "654321");
        click(login, R.id.login_button);
        // The server's error text is shown after the app's own prefix.
        toast("登录失败请求数据失败:用户名或密码错误");
        assertFalse(login.isFinishing());
        // No user is kept after a failed login.
        assertNull(AppContext.user);
    }

    @Test
    public void loginShowsUserOnTabAndSendsShelfBooks() throws Exception {
        openTab();
        // Book 103 is shelved while signed out. After login, it must reach the server's shelf for
        // the new token.
        AppContext.getInstance().bookStoreManager.addBook2BookShelf(103, main);
        AppHost.runUntil("book 103 on the shelf", () -> AppContext.shelfBookList.size() == 1);
        Activity login = openLogin();
        type(login, R.id.login_username_edittext, "reader");
        type(login, R.id.login_pwd_edittext, "123456");
        click(login, R.id.login_button);
        AppHost.runUntil("login done", login::isFinishing);
        backToMain();
        AppHost.runUntil("name on the tab", () -> "reader".equals(text(main, R.id.personal_login_account_text)));
        assertEquals("金币:1000", text(main, R.id.user_gold_text));
        String token = AppContext.user.token;
        // Polls the shelf endpoint for the user's token until the JSON contains bookId 103.
        AppHost.runUntil("book 103 on the server's shelf", () -> server("book/readbookshelf.aspx?token=" + token).contains("\"bookId\":103"));
    }

    @Test
    public void registerChecksFieldsAndSignsNewUserIn() {
        Activity login = openLogin();
        click(login, R.id.textview_fast_register);
        Activity reg = AppHost.startNext(SettingRegisterActivity.class).get();
        // Opening registration finishes the login screen.
        assertTrue(login.isFinishing());
        click(reg, R.id.register_button);
        toast("用户名密码不能为空!");
        type(reg, R.id.login_username_edittext, "reader");
        type(reg, R.id.login_pwd_edittext, "abc");
        // The confirmation differs from the password by one letter.
        type(reg, R.id.login_pwd_edittext_comfirm, "abd");
        click(reg, R.id.register_button);
        toast("两次密码不一致!");
        type(reg, R.id.login_pwd_edittext_comfirm, "abc");
        click(reg, R.id.register_button);
        // The name reader already exists on the server.
        toast("注册失败请求数据失败:用户名已存在: reader");
        type(reg, R.id.login_username_edittext, "newbie");
        click(reg, R.id.register_button);
        AppHost.runUntil("registered", reg::isFinishing);
        backToMain();
        AppHost.runUntil("new user on the tab", () -> "newbie".equals(text(main, R.id.personal_login_account_text)));
        // A newly registered user starts with 0 gold.
        assertEquals("金币:0", text(main, R.id.user_gold_text));
    }

    /** The screen is recreated (say, on rotation) while its request runs: its progress dialog goes with it. */
    @Test
    public void registerRunningWhileTheScreenIsRecreatedLeavesNoDialog() {
        click(openLogin(), R.id.textview_fast_register);
        ActivityController<SettingRegisterActivity> reg = AppHost.startNext(SettingRegisterActivity.class);
        type(reg.get(), R.id.login_username_edittext, "newbie");
        type(reg.get(), R.id.login_pwd_edittext, "abc");
        type(reg.get(), R.id.login_pwd_edittext_comfirm, "abc");
        // All AsyncTasks now queue on this executor, so the register request cannot run until
        // runAll.
        PausedExecutorService requests = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(requests);
        click(reg.get(), R.id.register_button);
        Dialog progress = ShadowDialog.getLatestDialog();
        // The activity is recreated while the request is still queued, and its progress dialog
        // must close.
        reg.recreate();
        assertFalse(progress.isShowing());
        // Only now does the request run. Its result must still sign the user in even though the
        // screen was recreated.
        requests.runAll();
        AppHost.runUntil("registered", () -> AppContext.user != null);
        assertEquals("newbie", AppContext.user.userName);
    }

    @Test
    public void feedbackTooShortIsRefusedElseSent() {
        Activity fb = openFromTab(R.id.personal_feedback, SettingFeedbackActivity.class);
        // 好书 is refused as too short, while 很好看的书 below is accepted.
        type(fb, R.id.feedback_content, "好书");
        click(fb, R.id.feedback_submit_button);
        toast("您输入的意见太短,麻烦您多些点,谢谢!");
        type(fb, R.id.feedback_content, "很好看的书");
        type(fb, R.id.feedback_connect_edittext, "qq:123");
        click(fb, R.id.feedback_submit_button);
        toast("您的反馈已提交,感谢您的反馈!");
        assertTrue(fb.isFinishing());
        // The server records the content and the contact joined by " : ".
        assertEquals(Collections.singletonList("很好看的书 : qq:123"), AppHost.server().feedback());
    }

    @Test
    public void offlineLoginIsRefusedAndFeedbackKeptForTheNextSend() {
        ConnectivityManager cm = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored later.
        NetworkInfo online = cm.getActiveNetworkInfo();
        Activity login = openLogin();
        // With no active network the app is offline: login fails with a network toast and feedback
        // is only kept.
        shadowOf(cm).setActiveNetworkInfo(null);
        type(login, R.id.login_username_edittext, "reader");
        type(login, R.id.login_pwd_edittext, "123456");
        click(login, R.id.login_button);
        toast("网络请求失败,请检查网络");
        Activity fb = openFromTab(R.id.personal_feedback, SettingFeedbackActivity.class);
        type(fb, R.id.feedback_content, "旧的意见");
        type(fb, R.id.feedback_connect_edittext, "x");
        click(fb, R.id.feedback_submit_button);
        toast("您的意见将会在您网络可用后提交,感谢您的反馈!");
        // Nothing was sent while offline.
        assertTrue(AppHost.server().feedback().isEmpty());
        shadowOf(cm).setActiveNetworkInfo(online);
        fb = openFromTab(R.id.personal_feedback, SettingFeedbackActivity.class);
        type(fb, R.id.feedback_content, "新的意见");
        type(fb, R.id.feedback_connect_edittext, "y");
        click(fb, R.id.feedback_submit_button);
        toast("您的反馈已提交,感谢您的反馈!");
        // Once online, the new feedback and the kept one are sent as a single entry, new first,
        // then old.
        assertEquals(Collections.singletonList("新的意见 : y旧的意见 : x"), AppHost.server().feedback());
        fb = openFromTab(R.id.personal_feedback, SettingFeedbackActivity.class);
        type(fb, R.id.feedback_content, "再来的意见");
        type(fb, R.id.feedback_connect_edittext, "z");
        click(fb, R.id.feedback_submit_button);
        toast("您的反馈已提交,感谢您的反馈!");
        // The kept feedback is sent only once, so the third submit arrives alone.
        assertEquals(Arrays.asList("新的意见 : y旧的意见 : x", "再来的意见 : z"), AppHost.server().feedback());
    }

    /** Each order made for the chosen amount and user reaches the payment SDK, which answers unpaid: no gold is added. */
    @Test
    public void rechargeOffersAmountsAndPaymentEndsUnpaid() {
        // A reader with 1000 gold, refreshed just now.
        signIn("reader-token", 1000, System.currentTimeMillis());
        Activity pay = openFromTab(R.id.tx_gold, SettingRechargeActivity.class);
        assertEquals("亲爱的reader,请选择充值金额", text(pay, R.id.recharge_username_tip));
        click(pay, R.id.recharge_submit_button);
        toast("请先选择要充值的金额");
        int[] buttons = {R.id.recharge_a_button, R.id.recharge_b_button, R.id.recharge_c_button, R.id.recharge_d_button, R.id.recharge_e_button};
        String[] yuan = {"5", "10", "30", "50", "100"};
        for (int i = 0; i < buttons.length; i++) {
            click(pay, buttons[i]);
            assertEquals(yuan[i], text(pay, R.id.taobaoMoneyText));
            // The notice shows the amount times 100: for example, 5 gives 500.
            assertEquals(yuan[i] + "00", text(pay, R.id.recharge_amount_notice_text));
        }
        assertEquals(View.GONE, pay.findViewById(R.id.recharge_custom_edittest).getVisibility());
        click(pay, R.id.recharge_custom_button);
        assertEquals(View.VISIBLE, pay.findViewById(R.id.recharge_custom_edittest).getVisibility());
        // A custom amount of 88 gives a notice of 8800.
        type(pay, R.id.recharge_custom_edittest, "88");
        assertEquals("88", text(pay, R.id.taobaoMoneyText));
        assertEquals("8800", text(pay, R.id.recharge_amount_notice_text));
        click(pay, R.id.recharge_submit_button);
        toast("用户中途取消支付操作");
        // The order holds a numeric trade number, the username and the chosen amount, each quoted.
        assertTrue(lastPaidOrder().matches("out_trade_no=\"\\d+\"&username=\"reader\"&total_fee=\"88\""));
        click(pay, R.id.recharge_a_button);
        click(pay, R.id.recharge_submit_button);
        toast("用户中途取消支付操作");
        assertTrue(lastPaidOrder().endsWith("&username=\"reader\"&total_fee=\"5\""));
        // An unpaid order leaves the server's gold at 1000.
        assertTrue(server("user/readgetuserinfo.aspx?token=reader-token").contains("\"gold\":1000"));
        pay.finish();
        backToMain();
        assertEquals("金币:1000", text(main, R.id.user_gold_text));
    }

    @Test
    public void clearCacheEmptiesTheImageCaches() {
        main = AppHost.launchApp();
        click(main, R.id.main_tab_store);
        ImageLoader images = ImageLoader.getInstance();
        File disk = images.getDiskCache().getDirectory();
        // Waits until both the memory cache and the disk cache directory hold entries.
        AppHost.runUntil("covers cached", () -> !images.getMemoryCache().keys().isEmpty() && disk.list().length > 0);
        // the store's other covers load until the memory cache stops growing
        int loaded;
        // Repeats until the memory cache's size stays the same over 500 ms, so no later cover is
        // still arriving when the cache is cleared.
        do {
            loaded = images.getMemoryCache().keys().size();
            AppHost.runFor(Duration.ofMillis(500));
        } while (images.getMemoryCache().keys().size() != loaded);
        click(main, R.id.main_tab_setting);
        click(main, R.id.personal_clearcache);
        toast("已清空缓存");
        assertTrue(images.getMemoryCache().keys().isEmpty());
        assertEquals(0, disk.list().length);
    }

    @Test
    public void updateCheckSaysNoUpdate() {
        openTab();
        click(main, R.id.personal_checkupdate);
        // The update check shows this dialog at once, and it closes when the no-update toast
        // appears.
        Dialog checking = ShadowDialog.getLatestDialog();
        assertTrue(checking.isShowing());
        toast("没有更新");
        assertFalse(checking.isShowing());
    }

    @Test
    public void aboutShowsManifestVersionName() throws Exception {
        Activity about = openFromTab(R.id.personal_about, SettingAboutActivity.class);
        // The expected text is built from the installed package's version name.
        String name = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertEquals("版本:" + name, text(about, R.id.version_view));
    }

    @Test
    public void recommendHandsEachLinkToAViewIntent() {
        Activity rec = openFromTab(R.id.personal_recommend, SettingRecommendActivity.class);
        int[] rows = {R.id.setting_recommend_app_tiexue_forum, R.id.setting_recommend_app_pengfu};
        String[] links = {"http://m.forum-app.example/download/forum.apk", "http://download.apps.example/apkfiles/jokes/jokesweb.apk"};
        for (int i = 0; i < rows.length; i++) {
            click(rec, rows[i]);
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only its own link.
            Intent view = shadowOf(rec).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(links[i], view.getDataString());
        }
    }

    @Test
    public void logoutClearsTheUser() {
        signIn("reader-token", 5, System.currentTimeMillis());
        openTab();
        // The tab refreshes the user from the server, so the saved 5 gold turns into 1000 before
        // logout is tapped.
        AppHost.runUntil("refreshed", () -> "金币:1000".equals(text(main, R.id.user_gold_text)));
        click(main, R.id.personal_logout_button);
        assertEquals("点击登录", text(main, R.id.personal_login_account_text));
        assertEquals(View.GONE, main.findViewById(R.id.tx_gold).getVisibility());
        assertNull(AppContext.user);
        // A default of -1 shows the saved user id has been removed.
        assertEquals(-1, AppContext.preferencesHelper.getInt("USER_ID", -1));
    }

    @Test
    public void userOlderThan48MinutesIsRefreshedFromServer() {
        // At 47 minutes old the user is under the 48-minute limit: the tab shows no dialog and
        // keeps the saved 5 gold.
        signIn("reader-token", 5, System.currentTimeMillis() - 47 * MINUTE);
        // The flag is cleared so that only the user's age decides whether a refresh happens.
        AppContext.settingUserInfoWantsRefresh = false;
        openTab();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("金币:5", text(main, R.id.user_gold_text));
        // At 49 minutes the user is over the limit, so resuming the tab refreshes the gold.
        AppContext.user.lastRefreshTime = System.currentTimeMillis() - 49 * MINUTE;
        backToMain();
        AppHost.runUntil("gold refreshed", () -> "金币:1000".equals(text(main, R.id.user_gold_text)));
        // The refreshed gold is also saved under the key USER_GOLE.
        assertEquals(1000, AppContext.preferencesHelper.getInt("USER_GOLE", -1));
    }

    @Test
    public void userTheServerNoLongerKnowsIsLoggedOut() {
        // A refresh time of 0 is far past the limit, and the server rejects this token, which
        // signs the user out.
        signIn("forgotten-token", 5, 0L);
        openTab();
        AppHost.runUntil("logged out", () -> "点击登录".equals(text(main, R.id.personal_login_account_text)));
        assertNull(AppContext.user);
        assertEquals(-1, AppContext.preferencesHelper.getInt("USER_ID", -1));
    }

    @Test
    public void testScreenShowsTheTestResponse() {
        AppHost.launchApp();
        // The test screen is built directly, after the app has been launched.
        Activity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        click(test, R.id.button_test);
        assertEquals("等待内容中...", text(test, R.id.test_textview));
        toast("开始执行");
        AppHost.runUntil("response shown", () -> text(test, R.id.test_textview).contains("\"msg\":\"ok\""));
        assertTrue(text(test, R.id.test_textview).contains("\"key\":\"111\""));
    }

    // ------------------------------------------------------------------ helpers

    private void openTab() {
        // Launches the app, selects the settings tab and replaces main.
        main = AppHost.launchApp();
        click(main, R.id.main_tab_setting);
    }

    private Activity openLogin() {
        return openFromTab(R.id.personal_login_account, SettingLoginActivity.class);
    }

    private <T extends Activity> T openFromTab(int row, Class<T> screen) {
        // The tab is opened only when no test step has opened it yet, so repeated calls reuse the
        // same tab activity.
        if (main == null) {
            openTab();
        }
        click(main, row);
        return AppHost.startNext(screen).get();
    }

    /** The screen on top finished: the tab's activity comes to the front again. */
    private void backToMain() {
        // Pausing and then resuming main through Instrumentation runs its lifecycle callbacks, as
        // they would run when the top screen finishes.
        Instrumentation in = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        in.callActivityOnPause(main);
        in.callActivityOnResume(main);
    }

    /** Signed in as the app keeps a user between starts (see SettingLoginActivity). */
    private static void signIn(String token, int gold, long refreshed) {
        // The user has id 1 and the name reader; the last two arguments are passed as shown.
        UserInfo user = new UserInfo(1, "reader", token, gold, "男", "");
        user.lastRefreshTime = refreshed;
        // Saved as a login would save it, so later starts and preference reads see this user.
        UserBusiness.saveUser(user);
        // The in-memory user is set as well, since saveUser is not relied on to set it.
        AppContext.user = user;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The order the payment SDK was last handed (its stand-in logs each one). */
    private static String lastPaidOrder() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AliPay");
        // Takes the last log entry for this tag and strips its "pay " prefix, leaving only the
        // order string.
        return logs.get(logs.size() - 1).msg.substring("pay ".length());
    }

    private static void toast(String expected) {
        // Runs the looper until the latest toast has exactly this text.
        AppHost.runUntil("toast " + expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
        // The reset means the next check cannot match an earlier toast with the same text.
        ShadowToast.reset();
    }
}
