/*
 * Exercises the batch download screen. It covers the chapter list in groups of twenty, the price
 * and downloaded marks on rows, and how ticking rows, groups or the select-all toggle switches the
 * bottom bar between free download and a pay prompt. It also covers free and paid downloads with
 * sign-in and balance checks, handing books to the background, row reuse after scrolling, and the
 * catalog failure page with retry. The screen is opened either from the shelf's edit menu after
 * adding book 102, which caches chapters 1 to 7, or straight through gotoManualDownload. Helpers
 * wait for the catalog and scroll rows into view before reading them.
 */
package com.zalratec.tiexuereader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zalratec.tiexuereader.AppContext;
import com.zalratec.tiexuereader.AppTestBase;
import com.zalratec.tiexuereader.R;
import com.zalratec.tiexuereader.assistant.ActivityJumpControl;
import com.zalratec.tiexuereader.business.UserBusiness;
import com.zalratec.tiexuereader.dao.DaoConfig;
import com.zalratec.tiexuereader.entity.UserInfo;

import apphost.AppHost;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** "批量下载": the chapter groups, ticking and pricing, free and paid downloads, background download. */
public class DownloadBookTest extends AppTestBase {

    /**
     * JUnit makes a new instance per test, so this starts null and open launches the app once per
     * test, then reuses it.
     */
    private Activity main;

    @Test
    public void shelfMenuOpensGroupsWithPricesAndDownloadedMarks() {
        DownloadBookActivity a = openFromShelf();
        ExpandableListView list = a.findViewById(R.id.chapter_choose_list);
        assertEquals("批量下载", text(a, R.id.profile_header_title));
        assertEquals("请选择下载章节", text(a, R.id.chapter_pay_choose_bottom_text));
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        // Group labels show the first and last chapter names of each group; the second group runs
        // from chapter 21 to 30.
        assertEquals("第1章 落第 - 第20章 尘埃...", text(groupView(list, 0), R.id.tvGroup));
        assertEquals("第21章 落第 - 第30章 尘埃...", text(groupView(list, 1), R.id.tvGroup));

        tapGroup(list, 0);
        View first = childView(list, 0, 0), eighth = childView(list, 0, 7);
        assertEquals("第1章 落第", text(first, R.id.tvChild_chaptername));
        assertEquals("免费", text(first, R.id.tvChild_price));
        // Chapter 1 is already cached by the shelf add, so its row shows the mark and hides its
        // check box. Chapter 8 was never cached and stays tickable.
        assertEquals(View.VISIBLE, first.findViewById(R.id.chapter_pay_child_fileExist).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.chbChild).getVisibility());
        assertEquals(View.GONE, eighth.findViewById(R.id.chapter_pay_child_fileExist).getVisibility());
        assertEquals(View.VISIBLE, eighth.findViewById(R.id.chbChild).getVisibility());

        // Collapses group 0 before expanding group 1.
        tapGroup(list, 0);
        tapGroup(list, 1);
        assertEquals("第21章 落第", text(childView(list, 1, 0), R.id.tvChild_chaptername));
        assertEquals("3铁血币", text(childView(list, 1, 0), R.id.tvChild_price));
    }

    @Test
    public void tickingChaptersGroupsAndAllUpdatesTheBottomBar() {
        DownloadBookActivity a = open(102, "大明风云录");
        ExpandableListView list = a.findViewById(R.id.chapter_choose_list);
        tapGroup(list, 0);
        // A free chapter alone gives the free download label.
        childView(list, 0, 0).performClick();
        // the ticked row shows its check box whole, though the list inflates the row without a parent
        AppHost.runFor(Duration.ofMillis(60));
        CheckBox box = childView(list, 0, 0).findViewById(R.id.chbChild);
        assertTrue(box.isChecked());
        // The check box must not be clipped: it is at least as tall as its drawable.
        assertTrue(box.getHeight() >= box.getButtonDrawable().getIntrinsicHeight());
        assertEquals("免费下载", text(a, R.id.chapter_pay_choose_bottom_text));
        tapGroup(list, 1);
        childView(list, 1, 0).performClick();
        // Any paid chapter swaps the bottom bar for the price panel; one chapter costs 3 coins.
        assertEquals(View.VISIBLE, a.findViewById(R.id.chapter_pay_choose_bottom_price_info).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.chapter_pay_choose_bottom).getVisibility());
        assertEquals("只需支付3铁血币", text(a, R.id.chapter_pay_choose_bottom_price_info_discount));

        // The group box ticks all ten chapters of group 1, so the price becomes 10 × 3 = 30.
        groupView(list, 1).findViewById(R.id.chbGroup).performClick();
        assertEquals("只需支付30铁血币", text(a, R.id.chapter_pay_choose_bottom_price_info_discount));
        // The first tap on the right header button selects everything and relabels it; the price
        // stays 30, since chapters 1 to 20 are free. The second tap clears the selection and
        // brings back the prompt.
        a.findViewById(R.id.profile_header_right).performClick();
        assertEquals("取消", text(a, R.id.profile_header_right));
        assertEquals("只需支付30铁血币", text(a, R.id.chapter_pay_choose_bottom_price_info_discount));
        a.findViewById(R.id.profile_header_right).performClick();
        assertEquals("全选", text(a, R.id.profile_header_right));
        assertEquals("请选择下载章节", text(a, R.id.chapter_pay_choose_bottom_text));
        assertEquals(View.VISIBLE, a.findViewById(R.id.chapter_pay_choose_bottom).getVisibility());
    }

    @Test
    public void freeDownloadSavesTheChaptersAndMarksThem() {
        DownloadBookActivity a = open(107, "烽火少年");
        ExpandableListView list = a.findViewById(R.id.chapter_choose_list);
        tapGroup(list, 0);
        // Select-all on book 107 yields a free download.
        a.findViewById(R.id.profile_header_right).performClick();
        assertEquals("免费下载", text(a, R.id.chapter_pay_choose_bottom_text));
        a.findViewById(R.id.chapter_pay_choose_bottom).performClick();
        AppHost.runUntil("下载完成", () -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
        // The extra wait lets the list redraw its downloaded marks after the toast.
        AppHost.runFor(Duration.ofMillis(100));
        assertTrue(onDisk(107, 6));
        // Once all six chapters are saved, the group shows the downloaded mark, the sixth row is
        // marked and the selection is cleared.
        assertEquals(View.VISIBLE, groupView(list, 0).findViewById(R.id.chapter_pay_group_exist).getVisibility());
        assertEquals(View.VISIBLE, childView(list, 0, 5).findViewById(R.id.chapter_pay_child_fileExist).getVisibility());
        assertEquals("请选择下载章节", text(a, R.id.chapter_pay_choose_bottom_text));
    }

    /** A row ticked while the chosen chapters download leaves that download to finish. */
    @Test
    public void tickingARowWhileDownloadingStillCompletes() {
        DownloadBookActivity a = open(107, "烽火少年");
        ExpandableListView list = a.findViewById(R.id.chapter_choose_list);
        tapGroup(list, 0);
        a.findViewById(R.id.profile_header_right).performClick();
        // The worker asking for the first chapter blocks on this monitor. The test waits until the
        // store-server thread is seen BLOCKED, then taps chapter 6's row mid-download.
        synchronized (AppHost.server()) { // the first chapter's answer waits while the row is tapped
            a.findViewById(R.id.chapter_pay_choose_bottom).performClick();
            AppHost.runUntil("first chapter asked for", () -> Thread.getAllStackTraces().keySet().stream()
                    .anyMatch(t -> t.getName().equals("store-server") && t.getState() == Thread.State.BLOCKED));
            childView(list, 0, 5).performClick();
        }
        // Waits for any toast, then requires the completion one, so a failure toast fails the test
        // instead of timing out.
        AppHost.runUntil("download ended", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
        assertTrue(onDisk(107, 6));
    }

    @Test
    public void paidSelectionSendsSignedOutUserToLogin() {
        DownloadBookActivity a = open(102, "大明风云录");
        ExpandableListView list = a.findViewById(R.id.chapter_choose_list);
        tapGroup(list, 1);
        childView(list, 1, 0).performClick();
        a.findViewById(R.id.chapter_pay_choose_bottom_price_info).performClick();
        // A paid choice while signed out starts the login screen and finishes this one, and no
        // chapter file is written.
        AppHost.startNext(SettingLoginActivity.class);
        assertTrue(a.isFinishing());
        assertFalse(new File(chapterPath(102, 21)).exists());
    }

    @Test
    public void signedInUserWithGoldSubscribesAndDownloads() {
        signIn("reader");
        DownloadBookActivity a = open(102, "大明风云录");
        ExpandableListView list = a.findViewById(R.id.chapter_choose_list);
        tapGroup(list, 1);
        // This user already owns chapter 21, so ticking it alone counts as free. Adding chapters
        // 22 and 23 costs 2 × 3 = 6.
        assertEquals("3铁血币(已订阅)", text(childView(list, 1, 0), R.id.tvChild_price));
        childView(list, 1, 0).performClick();
        assertEquals("免费下载", text(a, R.id.chapter_pay_choose_bottom_text));
        for (int c = 1; c < 3; c++) childView(list, 1, c).performClick();
        assertEquals("只需支付6铁血币", text(a, R.id.chapter_pay_choose_bottom_price_info_discount));
        a.findViewById(R.id.chapter_pay_choose_bottom_price_info).performClick();
        AppHost.runUntil("下载完成", () -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
        for (int n = 21; n <= 23; n++) assertTrue(new File(chapterPath(102, n)).exists());
        assertEquals(View.VISIBLE, childView(list, 1, 2).findViewById(R.id.chapter_pay_child_fileExist).getVisibility());
    }

    @Test
    public void userWithTooLittleGoldIsToldSubscriptionFailed() {
        signIn("poor");
        DownloadBookActivity a = open(102, "大明风云录");
        ExpandableListView list = a.findViewById(R.id.chapter_choose_list);
        tapGroup(list, 1);
        childView(list, 1, 0).performClick();
        a.findViewById(R.id.chapter_pay_choose_bottom_price_info).performClick();
        AppHost.runUntil("refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        // A balance too small refuses the subscription, and nothing is saved.
        assertEquals("订阅失败,请确保余额足够", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(chapterPath(102, 21)).exists());
    }

    /** Each book handed to the background download gets a worker of its own at once. */
    @Test
    public void twoBooksHandedToBackgroundBothEndUpOnDisk() {
        DownloadBookActivity first = open(101, "铁血长城");
        DownloadBookActivity second = open(104, "青云仙路");
        ExpandableListView list = first.findViewById(R.id.chapter_choose_list);
        // The group box ticks chapters 1 to 20 of book 101; select-all on book 104 ticks its
        // chapters 1 to 10.
        groupView(list, 0).findViewById(R.id.chbGroup).performClick(); // the free chapters 1-20
        second.findViewById(R.id.profile_header_right).performClick();
        for (DownloadBookActivity a : new DownloadBookActivity[] {first, second}) {
            // The bottom tap shows the download panel, and its switch hands the download to the
            // background and finishes the screen.
            a.findViewById(R.id.chapter_pay_choose_bottom).performClick();
            assertEquals(View.VISIBLE, a.findViewById(R.id.chapter_pay_choose_bottom_download).getVisibility());
            a.findViewById(R.id.chapter_pay_choose_bottom_download_switchbg).performClick();
            assertTrue(a.isFinishing());
        }
        // getFirstDownloadTask is expected to be null right after both hand-offs.
        assertNull("a queued book without a worker", AppContext.getInstance().downloadManager.getFirstDownloadTask());
        // Both books must finish on disk, ten chapters and twenty chapters respectively.
        AppHost.runUntil("both books on disk", () -> onDisk(101, 20) && onDisk(104, 10));
    }

    /** Rows scrolled away and back are reused: a downloaded chapter's row must not tick the chapter it showed before. */
    @Test
    public void downloadedRowStaysUntickableAfterScrolling() {
        DownloadBookActivity a = openFromShelf();
        ExpandableListView list = a.findViewById(R.id.chapter_choose_list);
        tapGroup(list, 0);
        // Six scrolls of 150 down and six back up return to the top. Each 40 ms pause lets the
        // list lay out and recycle rows.
        for (int dy : new int[] {150, 150, 150, 150, 150, 150, -150, -150, -150, -150, -150, -150}) {
            list.scrollListBy(dy);
            AppHost.runFor(Duration.ofMillis(40));
        }
        View first = childView(list, 0, 0);
        assertEquals("第1章 落第", text(first, R.id.tvChild_chaptername));
        // Tapping the downloaded chapter 1 must leave the selection empty, with the prompt still
        // shown.
        first.performClick();
        assertEquals("请选择下载章节", text(a, R.id.chapter_pay_choose_bottom_text));
        assertEquals(View.VISIBLE, a.findViewById(R.id.chapter_pay_choose_bottom).getVisibility());
    }

    @Test
    public void catalogThatCannotLoadOffersRetry() {
        // Book 999's catalog fails to load, so the empty layout shows and the list is hidden.
        DownloadBookActivity a = open(999, "无此书");
        View empty = a.findViewById(R.id.chapter_pay_empyt_layout);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.chapter_choose_list).getVisibility());
        a.findViewById(R.id.error_retry_btn).performClick();
        // Retry shows the loading view, and when loading ends the empty layout comes back.
        assertEquals(View.VISIBLE, a.findViewById(R.id.chapter_pay_loading).getVisibility());
        loaded(a);
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    /** The book's detail (as the store's rows open it), "加入书架" (which caches its first chapters), the shelf row's edit icon, the menu's download. */
    private DownloadBookActivity openFromShelf() {
        main = AppHost.launchApp();
        // Opens the detail screen the way the store's rows do.
        ActivityJumpControl.getInstance(main).gotoBookInfoDetail(102, "大明风云录");
        Activity detail = AppHost.startNext(BookStoreBookDetailActivity.class).get();
        AppHost.runUntil("book detail", () -> "大明风云录".equals(text(detail, R.id.bookstore_bookdetail_bookname_textview)));
        detail.findViewById(R.id.bookstore_bookdetail_add_shelf_button).performClick();
        // Waits until chapters 1 to 7 are cached, so their rows carry the downloaded mark.
        AppHost.runUntil("first chapters cached", () -> onDisk(102, 7));
        detail.finish();
        // Back on the main screen; a tab round trip shows the shelf again as onResume would.
        main.findViewById(R.id.main_tab_setting).performClick();
        main.findViewById(R.id.main_tab_shelf).performClick();
        View shelf = main.findViewById(R.id.bookshelf_booklist);
        // The edit icon exists only once a book row is shown on the shelf.
        AppHost.runUntil("book on the shelf", () -> shelf.findViewById(R.id.bookshelf_edit_imageview) != null);
        shelf.findViewById(R.id.bookshelf_edit_imageview).performClick();
        // The edit icon opens a dialog, and its download item starts the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.bookshelf_op_download).performClick();
        return loaded(AppHost.startNext(DownloadBookActivity.class).get());
    }

    /** Starts the screen as ActivityJumpControl.gotoManualDownload does, from the app's start. */
    private DownloadBookActivity open(int bookId, String name) {
        // A second open within one test reuses the app launched by the first.
        if (main == null) main = AppHost.launchApp();
        ActivityJumpControl.getInstance(main).gotoManualDownload(bookId, name);
        return loaded(AppHost.startNext(DownloadBookActivity.class).get());
    }

    private static DownloadBookActivity loaded(DownloadBookActivity a) {
        // The loading view hides whether the catalog loaded or failed. The extra 100 ms lets the
        // list or the empty page lay out.
        AppHost.runUntil("catalog", () -> a.findViewById(R.id.chapter_pay_loading).getVisibility() == View.GONE);
        AppHost.runFor(Duration.ofMillis(100));
        return a;
    }

    private static void signIn(String name) {
        UserInfo user = (UserInfo) UserBusiness.login(name, "123456").getObjectContent();
        UserBusiness.saveUser(user);
        AppContext.user = user;
    }

    /** A tap on a group header, as the list handles it (expands or collapses). */
    private static void tapGroup(ExpandableListView list, int group) {
        // The group index goes through its packed position to a flat list position.
        // performItemClick with the header view then expands or collapses the group like a tap.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        list.performItemClick(groupView(list, group), flat, group);
        AppHost.runFor(Duration.ofMillis(60));
    }

    private static View groupView(ExpandableListView list, int group) {
        // Flat positions count every visible row. With group 0 expanded, its header is 0, its
        // twenty chapters are 1 to 20, and group 1's header is 21.
        return shown(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)));
    }

    private static View childView(ExpandableListView list, int group, int child) {
        return shown(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)));
    }

    /** The row at a flat position, scrolled into view first as a user would. */
    private static View shown(ExpandableListView list, int flat) {
        // Rows off screen are scrolled to first. getChildAt counts only visible rows, hence the
        // subtraction of the first visible position.
        if (flat < list.getFirstVisiblePosition() || flat > list.getLastVisiblePosition()) {
            list.setSelection(flat);
            AppHost.runFor(Duration.ofMillis(60));
        }
        return list.getChildAt(flat - list.getFirstVisiblePosition());
    }

    private static String chapterPath(int bookId, int n) {
        // Book 102, chapter 21 gives 102/chapters/chapter_102021.txt under the local book root.
        return DaoConfig.localBookRootPath_All + bookId + "/chapters/chapter_" + (bookId * 1000 + n) + ".txt";
    }

    /** Chapters 1..count of the book are saved on the device. */
    private static boolean onDisk(int bookId, int count) {
        // Returns false at the first missing chapter.
        for (int n = 1; n <= count; n++) if (!new File(chapterPath(bookId, n)).exists()) return false;
        return true;
    }

    private static String text(Activity a, int id) {
        // String.valueOf turns a null text into "null" instead of throwing.
        return String.valueOf(((TextView) a.findViewById(id)).getText());
    }

    private static String text(View v, int id) {
        return String.valueOf(((TextView) v.findViewById(id)).getText());
    }
}
