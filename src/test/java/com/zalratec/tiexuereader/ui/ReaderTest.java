/*
 * Drives the reader end to end through AppHost. Each test opens a book from its store detail page
 * or from the shelf, then waits for the FBReader text view to show an expected chapter start. It
 * then works the tap menu, the catalog, the VIP order dialog, the back-key dialog or background
 * downloads. The helpers chain: detail starts the detail activity, startReading clicks its read
 * button and starts ReadActivity, and openFromStore does both for book 101 and waits for chapter
 * 1. The menu, seekTo, catalog and subscribe helpers all need a reader already open. Tests sign in
 * by setting the static AppContext.user directly, or leave it unset for signed-out cases.
 */
package com.zalratec.tiexuereader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalratec.tiexuereader.AppContext;
import com.zalratec.tiexuereader.AppTestBase;
import com.zalratec.tiexuereader.R;
import com.zalratec.tiexuereader.assistant.ActivityJumpControl;
import com.zalratec.tiexuereader.dao.BookCatalogDao;
import com.zalratec.tiexuereader.dao.BookInfoDao;
import com.zalratec.tiexuereader.dao.ChapterContentDao;
import com.zalratec.tiexuereader.entity.UserInfo;

import apphost.AppHost;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.ui.android.view.ReadRenderSetting;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The reader: books opened from the store and the shelf, its menu, chapter list, VIP chapters, leaving. */
public class ReaderTest extends AppTestBase {

    /** What the reading view (main_view) shows: the chapter's text or a page about it. */
    private static FBView page() {
        // Takes the text view from the global ZLApplication instance cast to FBReaderApp; callers
        // use it only after a reader has been started.
        return ((FBReaderApp) ZLApplication.Instance()).getTextView();
    }

    private static void waitForPage(String start) {
        // Matches by prefix, so callers pass either a chapter title alone or the title plus the
        // start of its body; the label names what was awaited.
        AppHost.runUntil("page " + start, () -> page().getText().startsWith(start));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static boolean downloaded(int chapterId) {
        // The book id is derived as chapterId / 1000, so chapter 101007 is looked up under book
        // 101.
        return new File(ChapterContentDao.getContentPath(chapterId / 1000, chapterId)).exists();
    }

    private static Activity detail(Activity from, int bookId, String name) {
        ActivityJumpControl.getInstance(from).gotoBookInfoDetail(bookId, name); // as the store's lists do
        // startNext picks up the activity the jump requested and returns its controller; get()
        // yields the running activity.
        Activity detail = AppHost.startNext(BookStoreBookDetailActivity.class).get();
        // Waits until the detail page shows the expected book name before any caller clicks its
        // read button.
        AppHost.runUntil("detail", () -> text(detail.findViewById(R.id.bookstore_bookdetail_bookname_textview)).equals(name));
        return detail;
    }

    /** "开始阅读" on a book's detail page. */
    private static ActivityController<ReadActivity> startReading(Activity detail) {
        detail.findViewById(R.id.bookstore_bookdetail_read_button).performClick();
        // Polls until the click has queued an activity start, since startNext needs a pending one
        // to pick up.
        AppHost.runUntil("reader started", () -> shadowOf(AppHost.app()).peekNextStartedActivity() != null);
        return AppHost.startNext(ReadActivity.class);
    }

    private static ActivityController<ReadActivity> openFromStore() {
        // Book 101 is the book every store-based test reads; its first chapter title shows that
        // content loaded.
        ActivityController<ReadActivity> reader = startReading(detail(AppHost.launchApp(), 101, "铁血长城"));
        waitForPage("第1章 风雪夜归人");
        return reader;
    }

    /** A tap on the page opens the menu. */
    private static View menu(Activity reader) {
        reader.findViewById(R.id.main_view).performClick();
        // The menu is a popup window whose content view holds both the top bar and the bottom bar
        // with their panels, so one view serves all menu lookups.
        return shadowOf(AppHost.app()).getLatestPopupWindow().getContentView();
    }

    private static void seekTo(View menu, int index) {
        menu.findViewById(R.id.reading_bottom_bar_progress).performClick();
        SeekBar seek = (SeekBar) menu.findViewById(R.id.reading__seek_page_view__seek_bar);
        // Progress is a zero-based chapter index: 4 reaches chapter 5 and 30 reaches chapter 31.
        seek.setProgress(index);
        // setProgress never calls onStopTrackingTouch, so the test calls it itself, as lifting a
        // finger from the bar would.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
    }

    private static ListView catalog(Activity reader) {
        menu(reader).findViewById(R.id.reading_bottom_bar_catalog).performClick();
        // The catalog opens as a separate ChapterListActivity whose adapter is set later, hence
        // the poll for a non-null adapter.
        ListView list = (ListView) AppHost.startNext(ChapterListActivity.class).get().findViewById(R.id.chaptercontent_chapterlist);
        AppHost.runUntil("catalog", () -> list.getAdapter() != null);
        return list;
    }

    private static String row(ListView list, int position, int id) {
        // Builds a fresh row view from the adapter for the position instead of reading laid-out
        // children, so rows off screen can be checked too.
        return text(list.getAdapter().getView(position, null, list).findViewById(id));
    }

    /** Goes to chapter 31, the first VIP one, and taps its subscription page. */
    private static Dialog subscribe(Activity reader) {
        seekTo(menu(reader), 30);
        // The VIP chapter shows a notice instead of its text.
        waitForPage("第31章 孤军\n\n本章为VIP章节");
        // Tapping the notice produces a dialog; it is returned whether or not it is showing,
        // because the signed-out case expects it hidden.
        reader.findViewById(R.id.main_view).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static void waitForOrder(Dialog dialog) {
        // The order section must be visible before any price field is read or a buy button is
        // clicked.
        AppHost.runUntil("order", () -> dialog.findViewById(R.id.buy_content_layout).getVisibility() == View.VISIBLE);
    }

    private static Dialog back(Activity reader) {
        // Only a key-down is sent. The first back closes an open menu; on a book not yet shelved,
        // back shows a dialog asking to shelve it, which is returned for its OK button.
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        return ShadowDialog.getLatestDialog();
    }

    private static ListView shelf(Activity main, int books) {
        ListView shelf = (ListView) main.findViewById(R.id.bookshelf_booklist);
        // the list's pull header comes first
        AppHost.runUntil("shelf", () -> shelf.getAdapter() != null && shelf.getAdapter().getCount() == books + 1);
        return shelf;
    }

    /** Taps the shelf's row of the named book. */
    private static void tap(ListView shelf, String name) {
        // Starts at 1 to skip the header; the first row whose name matches is clicked, with its
        // position also used as the id.
        for (int i = 1; i < shelf.getAdapter().getCount(); i++) {
            if (row(shelf, i, R.id.bookshelf_book_name_textview).equals(name)) {
                shelf.performItemClick(null, i, i);
                return;
            }
        }
        // Fails the test naming the book when no row matches, instead of silently clicking
        // nothing.
        throw new AssertionError(name + " is not on the shelf");
    }

    private static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null removes the active network so the app sees no connection; online reports a
        // connected Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void bookOpenedFromShelfShowsTheChapterWhereReadingStopped() {
        ReadActivity reader = openFromStore().get();
        // Next page steps to the next chapter, so the reader is left at chapter 2.
        menu(reader).findViewById(R.id.reading__seek_page_view__next_page).performClick();
        waitForPage("第2章 新兵营");
        back(reader); // closes the menu
        // The second back asks to shelve the book, and OK shelves it, making it the only book on
        // the shelf.
        back(reader).findViewById(R.id.btn_ok_img).performClick();

        tap(shelf(AppHost.launchApp(), 1), "铁血长城");
        AppHost.startNext(ReadActivity.class);
        // The reader must resume at chapter 2; matching part of the body as well as the title
        // shows the content loaded, not just the heading.
        waitForPage("第2章 新兵营\n\n　　这是《铁血长城》的第2章。");
    }

    @Test
    public void catalogListsVolumesAndChaptersAndOpensATappedOne() {
        ActivityController<ReadActivity> reader = openFromStore();
        // Waits until chapter 7 has been fetched ahead, so chapters after the current one are on
        // disk when the catalog is read.
        AppHost.runUntil("next chapters downloaded (job 103)", () -> downloaded(101007));
        ListView list = catalog(reader.get());
        // 44 rows: 2 volume headers plus 42 chapters. Row 0 is volume one, so rows 1 to 20 are
        // chapters 1 to 20, row 21 is volume two and row 32 is chapter 31.
        assertEquals(2 + 42, list.getAdapter().getCount());
        assertEquals("第一卷 烽烟乍起", row(list, 0, R.id.txt_volumename));
        // The status column shows the chapter being read, a chapter fetched ahead, a free chapter
        // and, for chapter 31, its price.
        assertEquals("阅读中...", row(list, 1, R.id.chapterlist_chapterstatus));
        assertEquals("已下载", row(list, 2, R.id.chapterlist_chapterstatus));
        assertEquals("免费", row(list, 10, R.id.chapterlist_chapterstatus));
        assertEquals("第二卷 血战雄关", row(list, 21, R.id.txt_volumename));
        assertEquals("第31章 孤军", row(list, 32, R.id.chapterlist_chaptertitle));
        assertEquals("5 铁血币", row(list, 32, R.id.chapterlist_chapterstatus));

        list.performItemClick(null, 10, 10);
        // The started intent is handed to the existing reader controller as a new intent, instead
        // of creating a second reader.
        reader.newIntent(shadowOf(AppHost.app()).getNextStartedActivity()); // the reader is singleTask
        waitForPage("第10章 破晓");
    }

    @Test
    public void previousNextAndSeekBarChangeChapter() {
        View menu = menu(openFromStore().get());
        // Index 4 reaches chapter 5; next and previous then step one chapter each way.
        seekTo(menu, 4);
        waitForPage("第5章 夜袭");
        menu.findViewById(R.id.reading__seek_page_view__next_page).performClick();
        waitForPage("第6章 关口告急");
        menu.findViewById(R.id.reading__seek_page_view__prev_page).performClick();
        waitForPage("第5章 夜袭");
    }

    @Test
    public void dayNightAndFontSizeChangeThePage() {
        View menu = menu(openFromStore().get());
        int background = page().getBackgroundColor();
        int textColor = page().getTextColor();
        // The light button toggles day and night: one press changes both background and text
        // color, and a second press restores the background.
        menu.findViewById(R.id.reading_bottom_bar_light).performClick();
        assertNotEquals(background, page().getBackgroundColor());
        assertNotEquals(textColor, page().getTextColor());
        menu.findViewById(R.id.reading_bottom_bar_light).performClick();
        assertEquals(background, page().getBackgroundColor());

        menu.findViewById(R.id.reading_bottom_bar_options).performClick();
        int size = page().getFontSize();
        // Each zoom step changes the font size by 2, and zoom out undoes zoom in.
        menu.findViewById(R.id.reading__reading_options_view__zoom_in).performClick();
        assertEquals(size + 2, page().getFontSize());
        menu.findViewById(R.id.reading__reading_options_view__zoom_out).performClick();
        assertEquals(size, page().getFontSize());
    }

    @Test
    public void downloadIconOpensBatchDownload() {
        menu(openFromStore().get()).findViewById(R.id.reading_top_bar_download_imageview).performClick();
        Activity download = AppHost.startNext(DownloadBookActivity.class).get();
        // The batch download screen must receive the reading book's id, 101, as its bookId extra.
        assertEquals(101, download.getIntent().getIntExtra("bookId", 0));
        assertEquals("批量下载", text(download.findViewById(R.id.profile_header_title)));
    }

    @Test
    public void vipChapterAsksSignedOutUserToLogIn() {
        Dialog dialog = subscribe(openFromStore().get());
        // Signed out, the tap shows no order dialog; the next started activity must be the login
        // screen instead.
        assertFalse(dialog.isShowing());
        AppHost.startNext(SettingLoginActivity.class);
    }

    @Test
    public void vipChapterShowsSignedInUserTheOrderAndIsShownOnceBought() {
        // Signs in by setting the static user only, without saving it.
        AppContext.user = new UserInfo(1, "reader", "reader-token");
        Dialog dialog = subscribe(openFromStore().get());
        waitForOrder(dialog);
        assertEquals("铁血长城", text(dialog.findViewById(R.id.buy_content_bookname)));
        assertEquals("第31章 孤军", text(dialog.findViewById(R.id.buy_content_chapter_name)));
        // Only the start of the price text is checked; it may go on with more detail.
        assertTrue(text(dialog.findViewById(R.id.buy_content_chapter_price)).startsWith("价格:5铁血币"));
        dialog.findViewById(R.id.buy_sure_chapter).performClick();
        // After buying, the chapter's body replaces the VIP notice and the dialog closes.
        waitForPage("第31章 孤军\n\n　　这是《铁血长城》的第31章。");
        assertFalse(dialog.isShowing());
    }

    /** Signed out at a VIP chapter the user already owns: logged in from its page, 订阅本章 opens it for no gold. */
    @Test
    public void ownedVipChapterOpensFromTheDialogAfterLogin() {
        ReadActivity reader = startReading(detail(AppHost.launchApp(), 102, "大明风云录")).get();
        waitForPage("第1章 落第");
        // Index 20 reaches chapter 21, the first VIP chapter of book 102.
        seekTo(menu(reader), 20);
        waitForPage("第21章 落第\n\n本章为VIP章节");
        // Signed out, this tap opens login rather than the order dialog.
        reader.findViewById(R.id.main_view).performClick();
        Activity login = AppHost.startNext(SettingLoginActivity.class).get();
        ((TextView) login.findViewById(R.id.login_username_edittext)).setText("reader");
        ((TextView) login.findViewById(R.id.login_pwd_edittext)).setText("123456");
        login.findViewById(R.id.login_button).performClick();
        // The login activity finishing marks a successful login.
        AppHost.runUntil("logged in", login::isFinishing);
        // A second tap, now signed in, shows the order dialog.
        reader.findViewById(R.id.main_view).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitForOrder(dialog);
        dialog.findViewById(R.id.buy_sure_chapter).performClick();
        waitForPage("第21章 落第\n\n　　这是《大明风云录》的第21章。");
        // The server still reports 1000 gold after the buy, so opening the owned chapter charged
        // nothing.
        assertTrue(server("user/readgetuserinfo.aspx?token=" + AppContext.user.token).contains("\"gold\":1000"));
    }

    @Test
    public void vipChapterOffersRechargeWhenGoldIsShort() {
        // User 2 cannot pay the 5-coin chapter, so buying shows the insufficient-balance section
        // with its recharge link.
        AppContext.user = new UserInfo(2, "poor", "poor-token");
        Dialog dialog = subscribe(openFromStore().get());
        waitForOrder(dialog);
        dialog.findViewById(R.id.buy_sure_chapter).performClick();
        AppHost.runUntil("short of gold", () -> dialog.findViewById(R.id.buy_balance_insufficient_layout).getVisibility() == View.VISIBLE);
        dialog.findViewById(R.id.goto_recharge).performClick();
        AppHost.startNext(SettingRechargeActivity.class);
        // Going to recharge leaves the reader on the VIP notice, not on the chapter text.
        assertTrue(page().getText().contains("本章为VIP章节"));
    }

    /** The device loses its network before the book's catalog is on it; back online, a tap retries. */
    @Test
    public void contentFailureOffersRetry() {
        Activity detail = detail(AppHost.launchApp(), 101, "铁血长城");
        // The network is cut after the detail page has loaded but before the reader starts, so the
        // reader's first content load fails.
        setOnline(false);
        ReadActivity reader = startReading(detail).get();
        waitForPage("章节内容加载失败。\n\n点击屏幕重试");
        setOnline(true);
        // A tap on the failure page retries the load, which now succeeds with chapter 1.
        reader.findViewById(R.id.main_view).performClick();
        waitForPage("第1章 风雪夜归人");
    }

    @Test
    public void leavingABookNotOnTheShelfOffersItAndOkPutsItThere() {
        ReadActivity reader = openFromStore().get();
        Dialog ask = back(reader);
        assertEquals("喜欢本书就放入书架吧", text(ask.findViewById(R.id.normal_message)));
        // Back only shows the question; the reader keeps running until a choice is made.
        assertFalse(reader.isFinishing());
        ask.findViewById(R.id.btn_ok_img).performClick();
        assertTrue(reader.isFinishing());
        // OK marks the book's saved info as shown on the shelf and puts it first in the in-memory
        // shelf list.
        assertEquals(1, BookInfoDao.initBookFromLocalFile(101).isShowInShelf);
        assertEquals(101, AppContext.shelfBookList.get(0).bookId);
    }

    /** A signed-in user's shelf: its book leaves without asking; one put there when leaving survives the sync. */
    @Test
    public void signedInUsersShelfKeepsABookPutThereWhenLeaving() {
        AppContext.user = new UserInfo(1, "reader", "reader-token");
        Activity main = AppHost.launchApp();
        tap(shelf(main, 2), "青云仙路"); // the server's shelf: 铁血长城 and 青云仙路
        ReadActivity reader = AppHost.startNext(ReadActivity.class).get();
        waitForPage("第1章 玉简");
        // A book already on the shelf is left without a dialog, so a single back finishes the
        // reader.
        back(reader);
        assertTrue(reader.isFinishing());

        reader = startReading(detail(main, 102, "大明风云录")).get();
        waitForPage("第1章 落第");
        // Book 102 is not on the shelf, so back asks, and OK adds it.
        back(reader).findViewById(R.id.btn_ok_img).performClick();
        // The last sync time is read before relaunching, so the wait below can tell the new
        // launch's sync apart from earlier ones.
        long synced = AppContext.preferencesHelper.getLongValue("KEY_BOOKSHELF_LAST_SYNC_TIME", 0);
        ListView shelf = shelf(AppHost.launchApp(), 3);
        AppHost.runUntil("shelf synced", () -> AppContext.preferencesHelper.getLongValue("KEY_BOOKSHELF_LAST_SYNC_TIME", 0) > synced);
        // Three books plus the header: the server sync kept the book added on leaving.
        assertEquals(3 + 1, shelf.getAdapter().getCount());
        tap(shelf, "大明风云录");
        AppHost.startNext(ReadActivity.class);
    }

    /** From a chapter opened in the catalog (no book id), reading on into VIP; buying the whole book. */
    @Test
    public void readingOnIntoVipChapterAndBuyingTheWholeBook() {
        AppContext.user = new UserInfo(1, "reader", "reader-token");
        ActivityController<ReadActivity> reader = openFromStore();
        // Row 31 is chapter 30, because the second volume header sits at row 21.
        catalog(reader.get()).performItemClick(null, 31, 31);
        reader.newIntent(shadowOf(AppHost.app()).getNextStartedActivity());
        waitForPage("第30章 关口告急");
        View menu = menu(reader.get());
        // Next page from chapter 30 reaches chapter 31, the first VIP chapter, showing its notice.
        menu.findViewById(R.id.reading__seek_page_view__next_page).performClick();
        waitForPage("第31章 孤军\n\n本章为VIP章节");
        reader.get().findViewById(R.id.main_view).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitForOrder(dialog);
        // The whole-book offer shows its total and its rate: 60 coins at 3 coins per thousand
        // characters.
        assertEquals("价格:60铁血币(3铁血币/千字)", text(dialog.findViewById(R.id.buy_content_whole_amount)));
        dialog.findViewById(R.id.buy_sure_whole).performClick();
        waitForPage("第31章 孤军\n\n　　这是");
        // After the whole book is bought, chapter 32 also opens as text without another order
        // dialog.
        menu.findViewById(R.id.reading__seek_page_view__next_page).performClick();
        waitForPage("第32章 援兵\n\n　　这是");
    }

    /** Job 103 fetches the next chapters that are free, not the VIP ones after them. */
    @Test
    public void preDownloadTakesTheNextFreeChaptersOnly() {
        // Index 27 reaches chapter 28; fetching ahead should then cover 29 and 30 and stop before
        // chapter 31, the first VIP one.
        seekTo(menu(openFromStore().get()), 27);
        waitForPage("第28章");
        AppHost.runUntil("chapters 29 and 30 downloaded", () -> downloaded(101029) && downloaded(101030));
        // Checked right after 29 and 30 are on disk; chapter 31 must still be absent.
        assertFalse(downloaded(101031));
    }

    /** The collector clears a cached battery image under memory pressure; the footer's next draw decodes it again. */
    @Test
    public void batteryImageClearedByTheCollectorIsDecodedAgain() throws Exception {
        openFromStore();
        ReadRenderSetting setting = ReadRenderSetting.getInstance();
        // The first lookup decodes the level 55 image and caches it in a private map of soft
        // references, read here by reflection.
        assertNotNull(setting.getBatteryBitmapByLevel(55));
        Field cache = ReadRenderSetting.class.getDeclaredField("batteryBitmap");
        cache.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<Integer, SoftReference<Bitmap>> bitmaps = (Map<Integer, SoftReference<Bitmap>>) cache.get(setting);
        bitmaps.get(5).clear(); // as the collector does
        // The same lookup must decode again instead of returning null from the emptied reference.
        assertNotNull(setting.getBatteryBitmapByLevel(55));
    }

    /** A catalog download the server refuses (the book is gone from the store) keeps the saved catalog and reports failure. */
    @Test
    public void refusedCatalogDownloadKeepsTheSavedCatalog() throws Exception {
        openFromStore();
        // Book 999 gets a copy of book 101's saved catalog, so a saved file exists that the
        // refused download could overwrite.
        Path saved = Path.of(BookCatalogDao.getBookCatalogFilePath(999));
        Files.createDirectories(saved.getParent());
        Files.copy(Path.of(BookCatalogDao.getBookCatalogFilePath(101)), saved, StandardCopyOption.REPLACE_EXISTING);
        String catalog = Files.readString(saved);
        // Starts at 1 and changes only when the handler receives a message; -1 is the failure
        // answer expected here.
        AtomicInteger what = new AtomicInteger(1);
        BookCatalogDao.downLoadVolumes(999, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                what.set(msg.what);
            }
        });
        AppHost.runUntil("catalog answer", () -> what.get() != 1);
        assertEquals(-1, what.get());
        // The saved catalog must read back exactly as it was before the refused download.
        assertEquals(catalog, Files.readString(saved));
    }
}
