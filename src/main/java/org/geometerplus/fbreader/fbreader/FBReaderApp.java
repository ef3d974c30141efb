/*
 * Opens book chapters and shows the outcome on the reader page. The public open methods queue work
 * on one background thread, where ReadingManager opens the chapter. showResult then reads the
 * chapter's cached file and saves the book to its local file. It finally moves to the UI thread,
 * where FBView gets either the chapter text or an intercept page that prompts to subscribe or to
 * retry. The book and chapter shown are whatever AppContext.currentReadingBookInfo holds after the
 * ReadingManager call. The constructor registers the named actions that FBView's taps and the
 * reading menu fire.
 */
package org.geometerplus.fbreader.fbreader;

import android.app.Activity;

import com.zalratec.tiexuereader.AppContext;
import com.zalratec.tiexuereader.business.BookCatalogBusiness;
import com.zalratec.tiexuereader.business.ReadingManager;
import com.zalratec.tiexuereader.config.ReaderEnum;
import com.zalratec.tiexuereader.dao.ChapterContentDao;
import com.zalratec.tiexuereader.entity.BookChapter;
import com.zalratec.tiexuereader.entity.ShelfBookColligate;
import com.zalratec.tiexuereader.ui.ReadActivity;
import com.zalratec.tiexuereader.utils.IOHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.fbreader.options.CancelMenuHelper;
import org.geometerplus.fbreader.fbreader.options.MiscOptions;
import org.geometerplus.fbreader.fbreader.options.ViewOptions;
import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidLibrary;

/**
 * 阅读程序：通过ReadingManager打开书籍章节(需要下载，在后台线程上依次进行)，
 * 把结果显示在BookTextView上：正文、需要订阅的提示页或加载失败的提示页。
 */
public final class FBReaderApp extends org.geometerplus.zlibrary.core.application.ZLApplication {
	/**
	 * FBView.onFingerSingleTap passes these ids to runAction, so they must match the keys
	 * registered in the constructor.
	 */
	static final String ACTION_SHOW_MENU = "menu";
	static final String ACTION_SUBSCRIBE_CHAPTER = "subscribeChapter";
	static final String ACTION_DOWNLOAD_FAIL_RETRY = "downloadFailRetry";

	// 打开章节的任务依次在这一个后台线程上执行
	private static final ExecutorService ourOpenExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable runnable) {
			final Thread thread = new Thread(runnable, "OpenChapter");
			thread.setDaemon(true);
			return thread;
		}
	});

	public final ViewOptions ViewOptions = new ViewOptions();
	public final MiscOptions MiscOptions = new MiscOptions();
	public final FBView BookTextView;
	public final BookCollectionShadow Collection;
	public volatile BookModel Model;
	// 从书城按id打开时为书籍id，从书架或目录打开时为-1
	public volatile int bookId = -1;

	/**
	 * "day" and "night" store the profile names that FBView.isNight compares against. The font
	 * actions step by 2 within FBView's clamp.
	 */
	public FBReaderApp(BookCollectionShadow collection) {
		Collection = collection;
		BookTextView = new FBView(this);
		setView(BookTextView);

		addAction(ACTION_SHOW_MENU, new ShowMenuAction(this));
		addAction("day", new SwitchProfileAction(this, "defaultLight"));
		addAction("night", new SwitchProfileAction(this, "defaultDark"));
		addAction("increaseFont", new ChangeFontSizeAction(this, 2));
		addAction("decreaseFont", new ChangeFontSizeAction(this, -2));
		addAction(ACTION_SUBSCRIBE_CHAPTER, new SubscribeChapter(this));
		addAction(ACTION_DOWNLOAD_FAIL_RETRY, new DownloadFailRetry(this));
	}

	/**
	 * 按书籍id打开(书架、本地文件、服务器依次查找)
	 */
	public static void openTiexueBook(final int bookId, final Activity activity, final FBReaderApp reader, final int startFrom) {
		// Returns at once; the lookup and the display both happen later on the open thread.
		ourOpenExecutor.execute(new Runnable() {
			public void run() {
				reader.showResult(ReadingManager.StartReadingWithBookId(bookId), activity, startFrom);
			}
		});
	}

	/**
	 * 按书籍信息打开，章节为书籍的当前阅读章节
	 */
	public static void openTiexueBook(final ShelfBookColligate book, final Activity activity, final FBReaderApp reader, final int startFrom) {
		ourOpenExecutor.execute(new Runnable() {
			public void run() {
				reader.showResult(ReadingManager.StartReadingWithShelfBook(book), activity, startFrom);
			}
		});
	}

	public void openBookFromPre(Activity activity) {
		final ShelfBookColligate book = AppContext.currentReadingBookInfo;
		if (book != null) {
			// The previous-chapter lookup may yield null, and openChapter then does nothing.
			openChapter(book, BookCatalogBusiness.getPreChapter(book.currentReadingChapterId, book.bookCatalog), activity);
		}
	}

	public void openBookFromNext(Activity activity) {
		final ShelfBookColligate book = AppContext.currentReadingBookInfo;
		if (book != null) {
			openChapter(book, BookCatalogBusiness.getNextChapter(book.currentReadingChapterId, book.bookCatalog), activity);
		}
	}

	/**
	 * @param index 章节在目录中的位置，从0开始
	 */
	public void openGoToBookFrom(int index, Activity activity) {
		final ShelfBookColligate book = AppContext.currentReadingBookInfo;
		// An index outside the catalog, such as one equal to the list size, or a book with no
		// catalog, is ignored.
		if (book != null && book.bookCatalog != null && index >= 0 && index < book.bookCatalog.chapterList.size()) {
			openChapter(book, book.bookCatalog.chapterList.get(index), activity);
		}
	}

	private void openChapter(final ShelfBookColligate book, final BookChapter chapter, final Activity activity) {
		if (chapter == null) {
			return;
		}
		// Each catalog-driven open shows the chapter from its start position.
		ourOpenExecutor.execute(new Runnable() {
			public void run() {
				showResult(ReadingManager.StartReadingWithShelfBookAndCatalogPointedChapter(book, chapter),
						activity, ReaderEnum.OPEN_BOOK_POSITION_START);
			}
		});
	}

	/**
	 * 在后台线程上读取章节内容，再到UI线程上显示
	 */
	private void showResult(int result, Activity activity, final int startFrom) {
		// Read only after the ReadingManager call has run on this thread, so the chapter used is
		// the one that call left as current.
		final ShelfBookColligate book = AppContext.currentReadingBookInfo;
		final BookChapter chapter = book != null ? book.currentReadingChapter : null;
		String content = null;
		// The chapter file is read only for an OK result. If that read yields null, the failure
		// page below is shown instead.
		if (result == ReadingManager.INIT_PROGRESS_OK && chapter != null) {
			content = IOHelper.getFileFromLocal(ChapterContentDao.getContentPath(book.bookId, chapter.chapterId));
		}
		// Runs whenever a current chapter exists, including when the open failed or needs a
		// subscription.
		if (chapter != null) {
			// 记住阅读章节：按id重新打开(如订阅之后)时书籍信息从本地文件读取
			book.save2LocalFile();
		}

		// The chapter name leads the prompt pages, followed by a blank line; it is empty when
		// there is no chapter.
		final String chapterName = chapter != null ? chapter.chapterName + "\n\n" : "";
		final String text;
		final int info;
		// Order of cases: text wins first, then the subscribe prompt. Anything else, including an
		// OK result whose file could not be read, gets the retry page.
		if (content != null) {
			// 章节内容以章节名开头
			text = content;
			info = 0;
		} else if (result == ReadingManager.INIT_PROGRESS_FAILED_TO_NEED_SUBSCRIBE) {
			text = chapterName + "本章为VIP章节，订阅后才能阅读。\n\n点击屏幕订阅本章";
			info = ReaderEnum.READING_SHOW_INFO_NEED_SUB;
		} else {
			text = chapterName + "章节内容加载失败。\n\n点击屏幕重试";
			info = ReaderEnum.READING_SHOW_INFO_FAIL;
		}
		// FBView state and the repaint are touched only on the UI thread. The values are captured
		// as final locals computed on the background thread.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (info == 0) {
					// With OPEN_BOOK_POSITION_END the chapter opens on its last page; every other
					// value opens it on the first page.
					BookTextView.showText(text, startFrom == ReaderEnum.OPEN_BOOK_POSITION_END);
				} else {
					BookTextView.intercept(info, text);
				}
				repaint();
			}
		});
	}

	/**
	 * The repaint is skipped while no view widget is attached.
	 */
	private void repaint() {
		final ZLViewWidget widget = getViewWidget();
		if (widget != null) {
			widget.repaint();
		}
	}

	public FBView getTextView() {
		return BookTextView;
	}

	public void onBookUpdated(Book book) {
		// 章节由本程序自己打开，引擎的书籍记录里没有要更新的内容
		repaint();
	}

	public void runCancelAction(CancelMenuHelper.ActionType type, Bookmark bookmark) {
		// 没有书签，returnTo无处可回
	}

	/**
	 * 点击阅读页面：打开阅读菜单
	 */
	private static class ShowMenuAction extends FBAction {
		ShowMenuAction(FBReaderApp fbreader) {
			super(fbreader);
		}

		@Override
		protected void run(Object... params) {
			// The title bar is shown only when the current activity is a ReadActivity; otherwise
			// the tap does nothing.
			final Activity activity = ((ZLAndroidLibrary) ZLibrary.Instance()).getActivity();
			if (activity instanceof ReadActivity) {
				((ReadActivity) activity).showTitleBar();
			}
		}
	}

	/**
	 * 日间/夜间模式
	 */
	private static class SwitchProfileAction extends FBAction {
		private final String myProfileName;

		SwitchProfileAction(FBReaderApp fbreader, String profileName) {
			super(fbreader);
			myProfileName = profileName;
		}

		@Override
		protected void run(Object... params) {
			// FBView looks up the profile name on every color query, so a repaint is enough to
			// switch the colors.
			Reader.ViewOptions.ColorProfileName.setValue(myProfileName);
			Reader.repaint();
		}
	}

	/**
	 * 字体变大/变小
	 */
	private static class ChangeFontSizeAction extends FBAction {
		private final int myDelta;

		ChangeFontSizeAction(FBReaderApp fbreader, int delta) {
			super(fbreader);
			myDelta = delta;
		}

		@Override
		protected void run(Object... params) {
			// FBView keeps the size within its minimum and maximum, so repeated taps stop at the
			// limit.
			Reader.BookTextView.changeFontSize(myDelta);
			Reader.repaint();
		}
	}
}
