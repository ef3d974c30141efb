/*
 * Starts the app through AppHost with books saved on disk or a user signed in, then reads the
 * shelf ListView's visible rows. The tests cover shelf order, sync with the server, the per-book
 * menu, deletion, the operation log kept while offline, and opening books. Fixtures go through the
 * app's own DAOs. saveBook builds a book from the server's basic info and writes it locally, and
 * signIn saves a user and also sets AppContext.user. launch assigns the main and list fields that
 * the row, rows, text, headerHeight, openMenu and pull helpers read, so each test using those
 * helpers calls launch first. Server state is read back with serverShelf, and the local log of
 * unsent shelf changes with opLog.
 */
package com.zalratec.tiexuereader.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.zalratec.tiexuereader.AppContext;
import com.zalratec.tiexuereader.AppTestBase;
import com.zalratec.tiexuereader.R;
import com.zalratec.tiexuereader.business.ReadingManager;
import com.zalratec.tiexuereader.business.ShelfAutoSyncManager;
import com.zalratec.tiexuereader.business.ShelfSyncManager;
import com.zalratec.tiexuereader.business.UserBusiness;
import com.zalratec.tiexuereader.dao.BookCatalogDao;
import com.zalratec.tiexuereader.dao.BookInfoDao;
import com.zalratec.tiexuereader.dao.BookShelfDao;
import com.zalratec.tiexuereader.dao.ChapterContentDao;
import com.zalratec.tiexuereader.dao.DaoConfig;
import com.zalratec.tiexuereader.dialog.BookshelfOpDialog;
import com.zalratec.tiexuereader.entity.ServerShelfBookInfo;
import com.zalratec.tiexuereader.entity.ShelfBookColligate;
import com.zalratec.tiexuereader.entity.UserInfo;
import com.zalratec.tiexuereader.services.ReaderServiceManager;
import com.zalratec.tiexuereader.ui.BookStoreBookDetailActivity;
import com.zalratec.tiexuereader.ui.DownloadBookActivity;
import com.zalratec.tiexuereader.ui.ReadActivity;
import com.zalratec.tiexuereader.utils.IOHelper;

import apphost.AppHost;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The bookshelf tab, from the app's start: the list, its sync, the book menu, delete, reading. */
public class BookShelfTest extends AppTestBase {

    /**
     * One hour in milliseconds; read times are set relative to the wall clock, so the shelf shows
     * them as hours or days ago.
     */
    private static final long HOUR = 3_600_000L;

    /**
     * Set by launch and read by the row helpers, so those helpers only work after it.
     */
    private Activity main;
    private ListView list;

    @Test
    public void savedBooksShowNewestReadFirstWithHeaderCollapsed() {
        // Book 104, read 3 hours ago, must come before 101, read 2 days ago. Each row shows name,
        // author and how long ago the book was read.
        saveBook(101, now() - 2 * 24 * HOUR);
        saveBook(104, now() - 3 * HOUR);
        launch("铁血长城");
        assertEquals("[青云仙路|云中子|3小时前读过, 铁血长城|北方狼|2天前读过]", rows().toString());
        assertEquals(0, headerHeight()); // the pull header stays hidden until pulled
    }

    @Test
    public void emptyShelfShowsTip() {
        launch(null);
        // Only the empty tip is awaited; the list then has no book rows at all.
        AppHost.runUntil("empty tip", () -> main.findViewById(R.id.empty_result_layout).isShown());
        assertEquals("您的书架是空的,去书城逛逛吧!", text(R.id.tip_msg_textview));
        assertEquals("[]", rows().toString());
    }

    @Test
    public void shelfLeavesOutBooksOnlyReadAndDropsCorruptOnes() {
        saveBook(101, now());
        ShelfBookColligate readOnly = saveBook(105, now());
        // A book with isShowInShelf 0 stays on disk but is left off the shelf.
        readOnly.isShowInShelf = 0;
        BookInfoDao.saveLocalBook2File(readOnly);
        // Book 102's info file ends mid-JSON, so it cannot be parsed, and launch deletes the
        // book's whole folder.
        IOHelper.saveFileForLocal(BookInfoDao.getBookInfoFilePath(102), "{\"bookId\":102,");
        launch("铁血长城");
        assertEquals(1, rows().size());
        assertFalse(new File(DaoConfig.localBookRootPath_All + 102).exists());
        assertTrue(new File(BookInfoDao.getBookInfoFilePath(105)).exists());
    }

    @Test
    public void pullSyncsAndASecondPullWithinFiveMinutesIsRefused() throws Exception {
        signIn("reader-token");
        launch("青云仙路");
        // The first sync on launch writes a non-zero last-sync time.
        AppHost.runUntil("first sync", () -> AppContext.preferencesHelper.getLongValue("KEY_BOOKSHELF_LAST_SYNC_TIME", 0) != 0);
        AppContext.getApiClient().add2BookShelf(103); // the same reader adds a book on another device
        // six minutes pass (the app reads the wall clock, which the host does not move)
        AppContext.preferencesHelper.putLongValue("KEY_BOOKSHELF_LAST_SYNC_TIME", now() - 6 * 60_000L);

        // Because of the time set above, the header says it is syncing and that the last sync was
        // 6 minutes ago.
        pull();
        assertEquals("正在同步...", text(R.id.xlistview_header_hint_textview));
        assertEquals("最后同步：6分钟前", text(R.id.xlistview_header_time));
        // The sync picks up book 103, added through the API, as the third row.
        AppHost.runUntil("book from the other device", () -> rows().size() == 3);
        assertTrue(rows().get(2).startsWith("星河战舰|钢铁之翼|"));

        // A second pull right after the sync falls within five minutes, so a toast refuses it and
        // the header collapses back to 0.
        pull();
        AppHost.runFor(Duration.ofMillis(200));
        assertEquals("操作太频繁,稍后重试", ShadowToast.getTextOfLatestToast());
        assertEquals(0, headerHeight());
    }

    @Test
    public void syncTheServerRefusesStillEndsSoThePullWorks() {
        // The server does not know this token, so each sync it receives is refused.
        UserInfo user = new UserInfo(1, "reader", "token-the-server-forgot");
        user.lastRefreshTime = now(); // the settings tab does not check this user now
        AppContext.user = user;
        AppContext.settingUserInfoWantsRefresh = false;
        saveBook(101, now());
        launch("铁血长城");
        View pullable = list.findViewById(R.id.xlistview_header_content);
        // The refused first sync must end, shown by the header content becoming visible, before a
        // pull can start another sync.
        AppHost.runUntil("the refused first sync to end", () -> pullable.getVisibility() == View.VISIBLE);
        pull();
        assertEquals("正在同步...", text(R.id.xlistview_header_hint_textview));
        // The refused pull must also end, letting the header collapse to height 0.
        AppHost.runUntil("the refused pull to end", () -> headerHeight() == 0);
    }

    @Test
    public void bookTheServerReportsUpdatedIsMarkedAndItsCatalogFetched() {
        ShelfBookColligate stale = saveBook(101, now());
        // Moving book 101's saved update time back a day makes the server's newer time mark it
        // updated; book 103 keeps its time and gets no mark.
        stale.lastUpdateTime -= 24 * HOUR;
        BookInfoDao.saveLocalBook2File(stale);
        saveBook(103, now() - HOUR);
        launch("星河战舰");
        AppHost.runUntil("update mark", () -> row("铁血长城").findViewById(R.id.bookshelf_content_status).isShown());
        assertFalse(row("星河战舰").findViewById(R.id.bookshelf_content_status).isShown());
        // The updated book gets its 42-chapter catalog and first chapters fetched, while book 103
        // gets no saved catalog.
        AppHost.runUntil("first chapters", () -> new File(ChapterContentDao.getContentPath(101, 101011)).exists());
        assertEquals(42, BookCatalogDao.getCatalogFromLocalFile(101).chapterList.size());
        assertNull(BookCatalogDao.getCatalogFromLocalFile(103));
    }

    @Test
    public void editIconMenuOpensDetailAndDownload() {
        saveBook(101, now());
        launch("铁血长城");
        Dialog menu = openMenu("铁血长城");
        assertEquals("铁血长城", ((TextView) menu.findViewById(R.id.bookshelf_book_name)).getText().toString());
        // Choosing detail closes the menu and then starts the detail page for book 101.
        menu.findViewById(R.id.bookshelf_op_book_detail).performClick();
        assertFalse(menu.isShowing());
        assertEquals(101, AppHost.startNext(BookStoreBookDetailActivity.class).getIntent().getIntExtra("bookId", 0));

        openMenu("铁血长城").findViewById(R.id.bookshelf_op_download).performClick();
        assertEquals(101, AppHost.startNext(DownloadBookActivity.class).getIntent().getIntExtra("bookId", 0));
    }

    @Test
    public void deleteAsksThenRemovesTheBookHereAndOnTheServer() throws Exception {
        signIn("reader-token");
        launch("铁血长城");
        AppHost.runUntil("server shelf", () -> rows().size() == 2);
        // Delete first asks for confirmation, naming the book.
        openMenu("铁血长城").findViewById(R.id.bookshelf_op_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定要删除铁血长城吗？", ((TextView) confirm.findViewById(R.id.dialog_message)).getText().toString());
        confirm.findViewById(R.id.confirm_ok).performClick();
        // After OK, the server's shelf holds only 104, and the book's local folder is removed as
        // well.
        AppHost.runUntil("server delete", () -> serverShelf().equals(List.of(104)));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows().size());
        assertTrue(rows().get(0).startsWith("青云仙路"));
        assertFalse(new File(DaoConfig.localBookRootPath_All + 101).exists());
    }

    @Test
    public void cancelKeepsTheBookAndAnOfflineDeleteGoesToTheOpLog() throws Exception {
        signIn("reader-token");
        launch("铁血长城");
        AppHost.runUntil("server shelf", () -> rows().size() == 2);
        // The network is dropped before deleting, so the confirmed delete cannot reach the server.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        openMenu("铁血长城").findViewById(R.id.bookshelf_op_delete).performClick();
        // Cancel leaves both the row and the book's file.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_cancel).performClick();
        assertEquals(2, rows().size());
        assertTrue(new File(BookInfoDao.getBookInfoFilePath(101)).exists());

        openMenu("铁血长城").findViewById(R.id.bookshelf_op_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
        AppHost.runUntil("op log", () -> opLog() != null);
        // Operation 2 is the delete code, as the logged adds in the bulk-add test use 1; the book
        // id is stored as a string param. The server shelf stays unchanged while the local copy is
        // gone.
        assertEquals(2, opLog().getJSONObject(0).getInt("operation"));
        assertEquals("101", opLog().getJSONObject(0).getString("param"));
        assertEquals(List.of(101, 104), serverShelf());
        assertEquals(1, rows().size());
        assertFalse(new File(DaoConfig.localBookRootPath_All + 101).exists());
    }

    @Test
    public void signedInSyncSendsTheOpLogThenMirrorsTheServerShelf() throws Exception {
        signIn("reader-token");
        saveBook(103, now());
        BookShelfDao.writeOpLog_Add(103); // added while the server could not be reached
        saveBook(105, now()); // removed from the shelf on another device
        launch("星河战舰");
        AppHost.runUntil("server shelf", () -> rows().size() == 3);
        // The logged add of 103 reaches the server, and the local shelf then mirrors the server's:
        // 101, 104, 103. Book 105, missing on the server, is deleted locally.
        assertEquals(List.of(101, 104, 103), serverShelf());
        // Once sent, the op log is empty.
        assertEquals(0, opLog().length());
        assertFalse(new File(DaoConfig.localBookRootPath_All + 105).exists());
    }

    @Test
    public void booksFromTheServerShelfKeepTheirRealStartChapter() {
        signIn("reader-token");
        launch("青云仙路");
        // The book saved from the server shelf keeps 104001 as its real start chapter.
        assertEquals(104001, BookInfoDao.initBookFromLocalFile(104).realStartChapterId);
    }

    /** The sign-in's bulk add (job 105), refused by the server: its adds join the ops already logged. */
    @Test
    public void refusedBulkAddKeepsTheOpsAlreadyLogged() throws Exception {
        AppContext.user = new UserInfo(1, "reader", "token-the-server-forgot");
        BookShelfDao.writeOpLog_Del(104); // removed while the server could not be reached
        AppContext.shelfBookList.add(saveBook(101, now()));
        // With a token the server rejects, the bulk add of the in-memory shelf fails, and its add
        // for 101 is logged after the earlier delete of 104.
        ReaderServiceManager.addAllBookToShelfRequest(AppHost.app());
        AppHost.runUntil("adds logged", () -> opLog().toString().contains("\"operation\":1"));
        assertEquals(2, opLog().length());
        assertEquals("104", opLog().getJSONObject(0).getString("param"));
        assertEquals("101", opLog().getJSONObject(1).getString("param"));
    }

    @Test
    public void autoSyncTurnedOnRunsWhenItsWorkStarts() {
        AppContext.preferencesHelper.putLongValue("lastUpdateShelfDateKey", now());
        ShelfAutoSyncManager auto = new ShelfAutoSyncManager(AppHost.app());
        AtomicBoolean synced = new AtomicBoolean();
        auto.setSyncShelfObserver(new ShelfSyncManager.ISyncShelfNotify() {
            @Override public void doSyncOk() { synced.set(true); }
            @Override public void doSyncFailed(String msg) { }
        });
        // Auto sync is turned on before startWork; the observer above sets the flag on a
        // successful sync.
        auto.autoSyncShelfOnChanged();
        auto.startWork();
        try {
            AppHost.runUntil("auto sync", synced::get);
        } finally {
            // stopWork runs in finally so the work ends even when the wait fails.
            auto.stopWork();
        }
    }

    @Test
    public void tappingABookOpensTheReaderWithIt() {
        saveBook(101, now());
        launch("铁血长城");
        View row = row("铁血长城");
        // Clicks with the row's own view and list position, so the list's item-click path runs as
        // it would for a real tap.
        list.performItemClick(row, list.getPositionForView(row), 0);
        AppHost.startNext(ReadActivity.class);
        // Opening the reader also makes 101 the current reading book.
        assertEquals(101, AppContext.currentReadingBookInfo.bookId);
    }

    @Test
    public void longPressOpensOnlyTheMenu() {
        saveBook(101, now());
        launch("铁血长城");
        View row = row("铁血长城");
        // Presses the middle of the row, runs the main looper 200 ms past the long-press timeout,
        // then lifts.
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 150, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 150, y, 0));
        AppHost.runFor(Duration.ofMillis(200));
        // A long press must show the book menu dialog and start no activity.
        assertTrue(ShadowDialog.getLatestDialog() instanceof BookshelfOpDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
    }

    /** The reader opened by book id (from the store) while the shelf is not in memory. */
    @Test
    public void bookOpenedByIdIsFoundInItsSavedFileWithItsPosition() {
        ShelfBookColligate saved = saveBook(101, now());
        saved.currentReadingChapterId = 101005;
        BookInfoDao.saveLocalBook2File(saved);
        // With no shelf in memory, starting by id reads book 101's saved file, so its saved
        // chapter 101005 becomes the current position and the shelf list holds that one book.
        assertEquals(ReadingManager.INIT_PROGRESS_OK, ReadingManager.StartReadingWithBookId(101));
        assertEquals(101005, AppContext.currentReadingBookInfo.currentReadingChapterId);
        assertEquals(1, BookShelfDao.readLocalBookList().size());
    }

    // ---------------------------------------------------------------- helpers

    /** Saves a book as AddBookToShelfTask does: the server's shelf info, made a local book, written to bookinfo.txt. */
    @SuppressWarnings("unchecked")
    private static ShelfBookColligate saveBook(int id, long lastReadTime) {
        // The result's content is a list, and its first entry is this book's server info.
        ServerShelfBookInfo s = ((List<ServerShelfBookInfo>) BookInfoDao.getServerBasicBookInfo(id).getObjectContent()).get(0);
        ShelfBookColligate book = ShelfBookColligate.getShelfBookByServer(s);
        book.lastReadTime = lastReadTime;
        BookInfoDao.saveLocalBook2File(book);
        return book;
    }

    private static void signIn(String token) {
        UserInfo user = new UserInfo(1, "reader", token);
        // The user is both saved, where a restart would read it, and set in memory for the running
        // app.
        UserBusiness.saveUser(user);
        AppContext.user = user;
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private void launch(String shownBook) {
        main = AppHost.launchApp();
        list = (ListView) main.findViewById(R.id.bookshelf_booklist);
        if (shownBook != null) {
            // Waits until the named book's row is shown, which means the list has loaded.
            AppHost.runUntil(shownBook + " on the shelf", () -> row(shownBook) != null);
        }
    }

    /** Height of the pull header as the list lays it out. */
    private int headerHeight() {
        // The header content's parent is the part whose height grows as the list is pulled; 0
        // means fully hidden.
        return ((View) list.findViewById(R.id.xlistview_header_content).getParent()).getHeight();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The shown rows as "name|author|read". */
    private List<String> rows() {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.bookshelf_book_name_textview);
            // Children without a name view, such as the header, and children not shown are
            // skipped.
            if (name != null && list.getChildAt(i).isShown()) {
                rows.add(name.getText() + "|" + ((TextView) list.getChildAt(i).findViewById(R.id.bookshelf_book_author_textview)).getText()
                        + "|" + ((TextView) list.getChildAt(i).findViewById(R.id.bookshelf_update_date_textview)).getText());
            }
        }
        return rows;
    }

    private View row(String bookName) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.bookshelf_book_name_textview);
            // Returns only a shown row; null tells launch the list has not loaded that book yet.
            if (name != null && bookName.equals(name.getText().toString()) && list.getChildAt(i).isShown()) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private Dialog openMenu(String bookName) {
        // The row's edit icon opens the book menu, which must be showing.
        row(bookName).findViewById(R.id.bookshelf_edit_imageview).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        return menu;
    }

    /** A finger pulls the list down from its top by 300 px and lets go. */
    private void pull() {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 10, 0));
        // Every event shares one timestamp. Moves run from 40 to 310 in 30 px steps, ten in all,
        // after a down at 10, giving a 300 px drag.
        for (int y = 40; y <= 310; y += 30) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 150, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 150, 310, 0));
    }

    private static List<Integer> serverShelf() {
        List<Integer> ids = new ArrayList<Integer>();
        try {
            // Asks the server for the user's shelf and keeps only book ids, in the server's order;
            // any failure fails the test.
            for (Object o : (List<?>) AppContext.getApiClient().getUserBookShelfData().getObjectContent()) {
                ids.add(((ServerShelfBookInfo) o).bookId);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return ids;
    }

    private static JSONArray opLog() {
        try {
            // A read error becomes an assertion failure, so callers need no try block.
            return BookShelfDao.getLocalOpLog();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
