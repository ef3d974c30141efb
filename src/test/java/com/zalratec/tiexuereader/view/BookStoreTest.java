/*
 * Drives the store tab through the launched app as a user would: it clicks views, dispatches
 * touches and runs the main looper through AppHost until lists, pages or screens reach the
 * expected state. Each test starts with openStore, which replaces the shared main field and waits
 * for the home content. The helpers then read views from main or from the activity started next.
 * rows counts only real items, without the list's header and footer, while row and name take
 * adapter positions where the header is 0. Tests that need answers held back click inside a block
 * synchronized on AppHost.server().
 */
package com.zalratec.tiexuereader.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalratec.tiexuereader.AppTestBase;
import com.zalratec.tiexuereader.R;
import com.zalratec.tiexuereader.adapter.BookStoreBookListAdapter;
import com.zalratec.tiexuereader.adapter.BookStoreFinishBookListAdapter;
import com.zalratec.tiexuereader.adapter.BookStoreFragmentPagerAdapter;
import com.zalratec.tiexuereader.ui.BookStoreBookDetailActivity;
import com.zalratec.tiexuereader.ui.BookStoreBookListActivity;

import apphost.AppHost;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The store tab as a new user meets it: home, finished books, rankings, categories and search. */
public class BookStoreTest extends AppTestBase {

    /**
     * The activity from the latest openStore; click and the main-based lookups read from it, so
     * every test calls openStore first.
     */
    private Activity main;

    @Test
    public void homeShowsHeaderAndSectionsAndOpensDetailAndMore() throws Exception {
        openStore();
        assertEquals("铁血长城", text(main, R.id.txt_storeindex_bookname1));
        assertEquals("大明风云录", text(main, R.id.txt_storeindex_bookname2));
        assertEquals("青云仙路", text(main, R.id.txt_storeindex_bookname3));
        // the header, then a separator before each section
        ViewGroup content = main.findViewById(R.id.store_home_content_layout);
        List<View> sections = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        // After the header at index 0, the children alternate between separator and section, so
        // sections sit at 2, 4, 6 and so on. For example, 17 children give eight sections, at
        // indices 2 through 16.
        for (int i = 2; i < content.getChildCount(); i += 2) sections.add(content.getChildAt(i));
        for (View s : sections) titles.add(text(s, R.id.bookstore_home_list_bar_title_textview));
        assertEquals(Arrays.asList("本周强推", "24小时热销", "经典全本", "免费全本", "军事小说", "历史小说", "潜力新书", "更多爽文"), titles);
        // Only the second section, 24小时热销, is checked for a hidden more link. The first section's
        // link is clicked further down.
        assertEquals(View.INVISIBLE, sections.get(1).findViewById(R.id.bookstore_home_bar_more_layout).getVisibility());

        // Section 4 is 军事小说. Its row at child 1 shows the name with a bracketed category prefix,
        // while the detail screen's title has the bare name.
        ViewGroup rows = sections.get(4).findViewById(R.id.bookstore_home_ccontent_layout);
        assertEquals("[军事科幻] 星河战舰", text(rows.getChildAt(1), R.id.bookstore_home_book_item_bookname_textview));
        rows.getChildAt(1).performClick();
        Activity detail = AppHost.startNext(BookStoreBookDetailActivity.class).get();
        assertEquals("星河战舰", text(detail, R.id.title));

        sections.get(0).findViewById(R.id.bookstore_home_bar_more_layout).performClick();
        Activity more = AppHost.startNext(BookStoreBookListActivity.class).get();
        assertEquals("本周强推", text(more, R.id.title));
        ListView books = waitForList(more, R.id.xlistview_booklist);
        // Page 1 holds 10 rows, and position 1 is the first of them because the header takes
        // position 0.
        assertEquals(10, rows(books));
        assertEquals("铁血长城", name(books, 1));
        books.findViewById(R.id.xlistview_footer_content).performClick();
        // The footer click loads page 2, which adds 7 rows for a total of 17. The footer count of
        // 0 afterwards means no further page is offered.
        AppHost.runUntil("page 2", () -> rows(books) == 17);
        assertEquals(0, books.getFooterViewsCount());
    }

    @Test
    public void finishedPageSwitchesCategoriesLoadsMoreAndStartsOnAllAgain() throws Exception {
        openStore();
        click(R.id.bookstore_finish_button);
        ListView list = waitForList(main, R.id.xlistview_bookstore_finish);
        assertEquals(10, rows(list));
        // One footer means the list still offers more pages to load.
        assertEquals(1, list.getFooterViewsCount());

        click(R.id.bookstore_finish_preferential_button);
        // The condition needs the list to be visible as well as to hold 2 rows, so the category's
        // load must have been shown and not only counted.
        AppHost.runUntil("特惠", () -> list.getVisibility() == View.VISIBLE && rows(list) == 2);
        assertEquals(0, list.getFooterViewsCount());
        assertEquals("大明风云录", name(list, 1));

        click(R.id.bookstore_finish_free_button);
        AppHost.runUntil("免费", () -> rows(list) == 10);
        assertEquals("青云仙路", name(list, 1));

        click(R.id.bookstore_finish_all_button);
        AppHost.runUntil("全部 again", () -> rows(list) == 10);
        // Back on 全部, the first book is 大明风云录 again, not 免费's 青云仙路.
        assertEquals("大明风云录", name(list, 1));
        // a finger drags the list to its end: the next page comes when it stops
        long t = SystemClock.uptimeMillis();
        // The touch goes down at the list's horizontal middle, 10 px above its bottom edge.
        float x = list.getWidth() / 2f, y = list.getHeight() - 10;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Forty moves of 60 px each, 100 ms apart, drag the finger up 2400 px over 4 seconds.
        for (int i = 1; i <= 40; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_UP, x, y - 2400, 0));
        // Page 2 adds 3 rows to the 10 already shown, giving 13, and no footer is left after it.
        AppHost.runUntil("page 2", () -> rows(list) == 13);
        assertEquals(0, list.getFooterViewsCount());

        // left on 免费, the app opened again shows 全部 checked and listed
        click(R.id.bookstore_finish_free_button);
        // The app is finished and launched again while 免费 is selected, to check that the selection
        // is not carried over.
        main.finish();
        openStore();
        click(R.id.bookstore_finish_button);
        ListView again = waitForList(main, R.id.xlistview_bookstore_finish);
        assertTrue(((RadioButton) main.findViewById(R.id.bookstore_finish_all_button)).isChecked());
        assertEquals("大明风云录", name(again, 1));
    }

    @Test
    public void finishedPageSwitchedWhileLoadingKeepsEachCategorysBooks() {
        openStore();
        click(R.id.bookstore_finish_button);
        ListView list = waitForList(main, R.id.xlistview_bookstore_finish);
        View spinner = list.findViewById(R.id.xlistview_footer_progressbar);
        // the server holds its answers while 全部's page 2 is asked for and the user turns to 免费
        synchronized (AppHost.server()) {
            list.findViewById(R.id.xlistview_footer_content).performClick();
            click(R.id.bookstore_finish_free_button);
        }
        // A gone footer spinner means 全部's page-2 request has ended too, not only 免费's first page.
        AppHost.runUntil("免费 and page 2", () -> list.getVisibility() == View.VISIBLE && rows(list) == 10
                && spinner.getVisibility() == View.GONE);
        assertEquals("青云仙路", name(list, 1));
        click(R.id.bookstore_finish_all_button);
        // There is no wait here: 全部 must show at once the 13 rows (10 + 3) it received while 免费
        // was on screen.
        assertEquals(13, rows(list));

        // 特惠 starts loading, the user goes back to 全部, then 特惠's books come
        synchronized (AppHost.server()) {
            click(R.id.bookstore_finish_preferential_button);
            click(R.id.bookstore_finish_all_button);
        }
        // This lets 特惠's late answer be delivered. The list must still show 全部's rows and not 特惠's
        // 2.
        finishTasks();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(13, rows(list));
        assertEquals("大明风云录", name(list, 1));
    }

    @Test
    public void listsTakeANullListAndThePagerShowsReplacedPages() {
        openStore();
        click(R.id.bookstore_finish_button);
        ListView finished = waitForList(main, R.id.xlistview_bookstore_finish);
        ((BookStoreFinishBookListAdapter) wrapped(finished)).setList(null);
        ListView found = main.findViewById(R.id.xlistview_search_booklist);
        ((BookStoreBookListAdapter) wrapped(found)).setList(null);
        for (ListView list : Arrays.asList(finished, found)) {
            assertEquals(0, rows(list));
            assertEquals(0, list.getFooterViewsCount());
        }

        BookStoreFragmentPagerAdapter pages = (BookStoreFragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.store_pager)).getAdapter();
        // The pages are cleared and a null fragment is added. After 100 ms of looper time, the new
        // item 0 must be attached.
        pages.Clear();
        pages.addNullFragment();
        AppHost.runFor(Duration.ofMillis(100));
        assertTrue(pages.getItem(0).isAdded());
    }

    @Test
    public void eachRankingAndCategoryOpensItsList() {
        openStore();
        List<View> entries = new ArrayList<>();
        click(R.id.bookstore_rank_button);
        AppHost.runFor(Duration.ofMillis(200));
        // Ranking entries are the tappable views under the rank layout's parent. Category entries
        // are found two levels above the 军事 text view.
        tappable(main.findViewById(R.id.bookstore_rank_click_layout).getParent(), entries);
        click(R.id.bookstore_sort_button);
        AppHost.runFor(Duration.ofMillis(200));
        tappable(main.findViewById(R.id.bookstore_sort_military_textview).getParent().getParent(), entries);
        // Sixteen tappable entries in total, across the ranking and category pages.
        assertEquals(16, entries.size());
        for (View entry : entries) {
            // Category entries are TextViews, and their list title appends 小说 to the label.
            // Ranking entries are groups whose first child holds the label, which becomes the
            // title unchanged.
            boolean sort = entry instanceof TextView;
            String label = ((TextView) (sort ? entry : ((ViewGroup) entry).getChildAt(0))).getText().toString();
            entry.performClick();
            Activity list = AppHost.startNext(BookStoreBookListActivity.class).get();
            assertEquals(sort ? label + "小说" : label, text(list, R.id.title));
            // Each list must finish loading before the next entry is tapped.
            waitForList(list, R.id.xlistview_booklist);
        }
    }

    @Test
    public void searchShowsHotWordsFindsBooksAndLoadsMoreUntilTheLastPage() throws Exception {
        openStore();
        click(R.id.bookstore_search_togglebutton);
        ViewGroup keywords = main.findViewById(R.id.bookstore_search_keywords);
        AppHost.runUntil("hot words", () -> keywords.getVisibility() == View.VISIBLE);
        // hot asserts that each word matches exactly one view on the keywords panel.
        for (String w : Arrays.asList("铁血", "长城", "大明", "北方狼", "仙路", "都市", "疑案", "战舰")) hot(keywords, w);
        // 北方狼 finds 2 books, and the first of them is 铁血长城.
        hot(keywords, "北方狼").performClick();
        ListView list = waitForList(main, R.id.xlistview_search_booklist);
        assertEquals(2, rows(list));
        assertEquals("铁血长城", name(list, 1));
        // Position 2 is the second book, because the header is 0; it opens 烽火少年's detail.
        list.performItemClick(row(list, 2), 2, 2);
        assertEquals("烽火少年", text(AppHost.startNext(BookStoreBookDetailActivity.class).get(), R.id.title));

        EditText edit = main.findViewById(R.id.edit_action_bar_search);
        // A keyword of spaces only counts as empty and is refused with a toast.
        edit.setText("  ");
        click(R.id.btn_action_bar_search);
        AppHost.runFor(Duration.ofMillis(100));
        assertEquals("请输入关键词", ShadowToast.getTextOfLatestToast());

        edit.setText("长城");
        click(R.id.btn_action_bar_search);
        // 长城 fills a 10-row first page, and page 2 adds just 1 row before the footer goes.
        AppHost.runUntil("长城", () -> list.getVisibility() == View.VISIBLE && rows(list) == 10);
        list.findViewById(R.id.xlistview_footer_content).performClick();
        AppHost.runUntil("page 2", () -> rows(list) == 11);
        assertEquals(0, list.getFooterViewsCount());
        // the same search again starts over at page 1, with the footer back
        click(R.id.btn_action_bar_search);
        AppHost.runUntil("new search", () -> list.getVisibility() == View.VISIBLE && rows(list) == 10);
        assertEquals(1, list.getFooterViewsCount());
    }

    /**
     * Launches the app, selects the store tab and waits until the home content has children. Each
     * call replaces main.
     */
    private void openStore() {
        main = AppHost.launchApp();
        click(R.id.main_tab_store);
        ViewGroup content = main.findViewById(R.id.store_home_content_layout);
        AppHost.runUntil("store home", () -> content.getChildCount() > 0);
    }

    /**
     * Waits until the list is visible, then runs 100 ms more of looper time before its rows are
     * read by row and name.
     */
    private static ListView waitForList(Activity activity, int id) {
        ListView list = activity.findViewById(id);
        AppHost.runUntil("list shown", () -> list.getVisibility() == View.VISIBLE);
        AppHost.runFor(Duration.ofMillis(100));
        return list;
    }

    /** Runs the main looper until the AsyncTasks started so far have shown their results. */
    private static void finishTasks() {
        // An empty task is queued after those already started. execute runs tasks one at a time on
        // the default serial executor, so this task's onPostExecute comes after the earlier tasks
        // have posted their results.
        AtomicBoolean done = new AtomicBoolean();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                return null;
            }

            @Override
            protected void onPostExecute(Void none) {
                done.set(true);
            }
        }.execute();
        AppHost.runUntil("tasks", done::get);
    }

    private static Object wrapped(ListView list) {
        // Once a header or footer is added, the list's adapter is a HeaderViewListAdapter; the
        // adapter it wraps is the app's own.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static int rows(ListView list) {
        // For example, an adapter count of 12 with one header and one footer gives 10 rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The row that shows the list's item at this position (the header is position 0). */
    private static View row(ListView list, int position) {
        // The child index is the position minus the first visible position: with position 0 on
        // screen, position 2 is child 2. It returns null for a row that is off screen.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private void click(int id) {
        main.findViewById(id).performClick();
    }

    private static String name(ListView list, int position) {
        // The finished list and the search list both use rows with this book-name view, so name
        // serves both.
        return text(row(list, position), R.id.bookstore_finish_item_bookname_textview);
    }

    private static String text(Activity a, int id) {
        // Searches the whole window's decor view, so any view on screen is found.
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The views under this one that take a tap, in layout order. */
    private static void tappable(ViewParent parent, List<View> out) {
        // The walk is depth first. A view with a click listener is taken, and its children are not
        // searched further.
        for (int i = 0; i < ((ViewGroup) parent).getChildCount(); i++) {
            View v = ((ViewGroup) parent).getChildAt(i);
            if (v.hasOnClickListeners()) out.add(v);
            else if (v instanceof ViewGroup) tappable((ViewGroup) v, out);
        }
    }

    /** The hot word's view on the search page. */
    private static View hot(View keywords, String word) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches on contained text, so a word that is part of another hot word
        // would match twice and fail the count check.
        keywords.findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        // The word is the failure message, so a failed check names which hot word was missing or
        // repeated.
        assertEquals(word, 1, found.size());
        return found.get(0);
    }
}
