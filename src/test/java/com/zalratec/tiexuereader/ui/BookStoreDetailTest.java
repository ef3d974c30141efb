/*
 * Drives the store's book detail screen through AppHost on a fresh install. It opens the screen
 * from the store home's header covers, expands the summary, jumps to a related book and starts the
 * reader. It also adds books to the shelf while offline, online, twice, while signed in, and
 * through AddBookToShelfTask's callback. After an add it waits for the background caching to
 * finish and checks which chapter files exist. Chapter ids are the book id times 1000 plus the
 * chapter number, so book 101's chapter 7 is 101007.
 */
package com.zalratec.tiexuereader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalratec.tiexuereader.AppContext;
import com.zalratec.tiexuereader.AppTestBase;
import com.zalratec.tiexuereader.R;
import com.zalratec.tiexuereader.assistant.ActivityJumpControl;
import com.zalratec.tiexuereader.business.UserBusiness;
import com.zalratec.tiexuereader.dao.BookCatalogDao;
import com.zalratec.tiexuereader.dao.ChapterContentDao;
import com.zalratec.tiexuereader.dao.DaoConfig;
import com.zalratec.tiexuereader.entity.ServerShelfBookInfo;
import com.zalratec.tiexuereader.entity.ShelfBookColligate;
import com.zalratec.tiexuereader.entity.UserInfo;
import com.zalratec.tiexuereader.mix.AddBookToShelfTask;

import apphost.AppHost;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The store's book detail screen, reached from the store tab's home header. */
public class BookStoreDetailTest extends AppTestBase {

    @Test
    public void showsTheBookExpandsItsSummaryOpensARecommendedOneAndStartsReading() {
        Activity detail = openDetail(R.id.img_storeindex_bookcover1, "铁血长城");
        assertEquals("铁血长城", text(detail, R.id.bookstore_bookdetail_bookname_textview));
        assertEquals("作者:北方狼", text(detail, R.id.bookstore_bookdetail_author_textview));
        assertEquals("状态:连载中", text(detail, R.id.bookstore_bookdetail_state_textview));
        String summary = text(detail, R.id.item_book_describe);
        // The collapsed summary is 50 characters plus "...", 53 in all.
        assertTrue(summary, summary.startsWith("一九三七年冬") && summary.endsWith("...") && summary.length() == 53);
        // The catalog section holds five rows.
        assertEquals(5, ((ViewGroup) detail.findViewById(R.id.book_catalog_content_layout)).getChildCount());
        assertEquals("铁骨铮铮", text(detail, R.id.bookdetail_comment_author));

        View spread = detail.findViewById(R.id.book_describe_spread_button);
        spread.performClick();
        // Once expanded, the text keeps the first 50 characters and adds at least 100 more before
        // its fixed ending. The spread button then hides.
        assertTrue(text(detail, R.id.item_book_describe).matches(summary.substring(0, 50) + ".{100,}热血军事小说。"));
        assertEquals(View.GONE, spread.getVisibility());

        ViewGroup related = detail.findViewById(R.id.book_related_content_layout);
        assertEquals("星河战舰", text(related.getChildAt(0), R.id.bookdetail_related_bookname_textview));
        related.getChildAt(0).performClick();
        // Tapping a related book finishes this detail screen and starts a new one, so the next
        // screen is taken from startNext.
        assertTrue(detail.isFinishing());
        Activity next = AppHost.startNext(BookStoreBookDetailActivity.class).get();
        waitForBook(next);
        assertEquals("星河战舰", text(next, R.id.bookstore_bookdetail_bookname_textview));

        next.findViewById(R.id.bookstore_bookdetail_read_button).performClick();
        AppHost.runUntil("reader started", () -> shadowOf(AppHost.app()).peekNextStartedActivity() != null);
        Intent read = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        // 103 is the related book's id, passed to the reader in the intent.
        assertEquals(103, read.getIntExtra("bookId", 0));
    }

    @Test
    public void addsTheBookToTheShelfOnceAndCachesItsStart() {
        Activity detail = openDetail(R.id.img_storeindex_bookcover1, "铁血长城");
        ConnectivityManager cm = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Without an active network the add is refused before anything is written for book 101.
        // The saved NetworkInfo is put back afterwards.
        shadowOf(cm).setActiveNetworkInfo(null);
        addToShelf(detail);
        // A fixed wait instead of a condition, since the check is that nothing appears on disk.
        AppHost.runFor(Duration.ofMillis(300));
        assertEquals("当前网络不可用,不能添加", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(DaoConfig.localBookRootPath_All + "101").exists());

        shadowOf(cm).setActiveNetworkInfo(online);
        addToShelf(detail);
        AppHost.runUntil("added", () -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(101, AppContext.shelfBookList.get(0).bookId);
        assertTrue(new File(DaoConfig.localBookRootPath_All + "101/" + DaoConfig.bookInfoName).isFile());
        // ReaderService job 104: the catalog and the first chapters (the start and six after it)
        AppHost.runUntil("cached", () -> new File(ChapterContentDao.getContentPath(101, 101007)).isFile());
        assertTrue(new File(BookCatalogDao.getBookCatalogFilePath(101)).isFile());
        // Chapters 1 to 7 are cached and chapter 8 is not.
        for (int n = 1; n <= 7; n++) assertTrue(new File(ChapterContentDao.getContentPath(101, 101000 + n)).isFile());
        assertFalse(new File(ChapterContentDao.getContentPath(101, 101008)).exists());

        // A third add finds the book already on the shelf, and the shelf list stays at one entry.
        addToShelf(detail);
        AppHost.runFor(Duration.ofMillis(100));
        assertEquals("图书已在书架", ShadowToast.getTextOfLatestToast());
        assertEquals(1, AppContext.shelfBookList.size());
    }

    /** Job 104's window of first chapters reaches into the VIP ones: the free chapters in it are cached. */
    @Test
    public void addingABookWithVipChaptersInItsStartCachesTheFreeOnes() {
        Activity main = AppHost.launchApp();
        // Opens book 105 directly, without going through the store home.
        ActivityJumpControl.getInstance(main).gotoBookInfoDetail(105, "都市之巅"); // as the store's lists do
        Activity detail = AppHost.startNext(BookStoreBookDetailActivity.class).get();
        waitForBook(detail);
        addToShelf(detail);
        AppHost.runUntil("free chapters cached", () -> new File(ChapterContentDao.getContentPath(105, 105005)).isFile());
        for (int n = 1; n <= 5; n++) assertTrue(new File(ChapterContentDao.getContentPath(105, 105000 + n)).isFile());
        // Only chapters 1 to 5 land on disk here, against 7 for book 101.
        assertFalse(new File(ChapterContentDao.getContentPath(105, 105006)).exists());
    }

    @Test
    public void signedInTheBookAlsoLandsOnTheServerShelf() throws Exception {
        // Signs in through the API client, then saves the user and sets AppContext.user so the add
        // also reaches the server shelf.
        UserInfo user = (UserInfo) AppContext.getApiClient().login("reader", "123456").getObjectContent();
        UserBusiness.saveUser(user);
        AppContext.user = user;
        Activity detail = openDetail(R.id.img_storeindex_bookcover2, "大明风云录");
        addToShelf(detail);
        AppHost.runUntil("added", () -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        List<?> shelf = (List<?>) AppContext.getApiClient().getUserBookShelfData().getObjectContent();
        // After the add the server shelf holds three books, with the added book 102 last.
        assertEquals(3, shelf.size());
        assertEquals(102, ((ServerShelfBookInfo) shelf.get(2)).bookId);
    }

    @Test
    public void anAddWithACallbackTellsItSucceeded() {
        Activity main = AppHost.launchApp();
        ShelfBookColligate book = new ShelfBookColligate();
        book.bookId = 101;
        // A one-element array lets the lambda record the result; null means the callback has not
        // run yet.
        Boolean[] told = {null};
        new AddBookToShelfTask(main, book, (isAddSucceed, errMsg) -> told[0] = isAddSucceed).execute(101);
        AppHost.runUntil("callback", () -> told[0] != null);
        assertTrue(told[0]);
    }

    /** From the app's start: the store tab, then a cover of the home page's header. */
    private static Activity openDetail(int cover, String name) {
        // Each call launches the app anew, so every test starts from the main screen.
        Activity main = AppHost.launchApp();
        main.findViewById(R.id.main_tab_store).performClick();
        // The store home fills in asynchronously, so the test waits for the cover view to exist
        // before tapping it.
        AppHost.runUntil("store home", () -> main.findViewById(cover) != null);
        main.findViewById(cover).performClick();
        Activity detail = AppHost.startNext(BookStoreBookDetailActivity.class).get();
        // The title comes from the intent and is there at once. The book's own fields appear only
        // when waitForBook sees the scroll layout become visible.
        assertEquals(name, text(detail, R.id.title));
        waitForBook(detail);
        return detail;
    }

    private static void addToShelf(Activity detail) {
        detail.findViewById(R.id.bookstore_bookdetail_add_shelf_button).performClick();
    }

    private static void waitForBook(Activity detail) {
        View content = detail.findViewById(R.id.bookstore_bookinfo_scroll_layout);
        AppHost.runUntil("book detail", () -> content.getVisibility() == View.VISIBLE);
    }

    private static String text(Activity a, int id) {
        // Goes through the decor view so one lookup serves both whole activities and single list
        // rows.
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
