/*
 * Hosts the reading screen. It attaches a shared reader application object to this window and its
 * drawing widget, opens the book named by the launch intent (by id, or else the current shelf book
 * kept in AppContext), and passes lifecycle events on to that object and to analytics agents. Work
 * that needs configuration or the book service is queued through Config.runOnStart and the
 * collection's bindToService, and the book is opened on a background thread only after binding. A
 * popup menu, built on first use in showTopPopuwindow, holds the back, catalog, day/night,
 * font-size, chapter-seek and download controls, and whether it is showing decides if the status
 * bar is forced visible. Closing goes through finish, which may first ask whether to keep an
 * unshelved book; static AppContext fields carry the current book and this activity between
 * screens.
 */
package com.zalratec.tiexuereader.ui;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.baidu.mobstat.StatService;
import com.zalratec.tiexuereader.AppContext;
import com.zalratec.tiexuereader.R;
import com.zalratec.tiexuereader.assistant.ActivityJumpControl;
import com.zalratec.tiexuereader.business.BookCatalogBusiness;
import com.zalratec.tiexuereader.business.BookShelfBusiness;
import com.zalratec.tiexuereader.dao.BookShelfDao;
import com.zalratec.tiexuereader.dialog.BaseBottomCommonDialog;
import com.zalratec.tiexuereader.entity.BookChapter;
import com.zalratec.tiexuereader.entity.ShelfBookColligate;
import com.zalratec.tiexuereader.utils.CommonUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.geometerplus.android.fbreader.DictionaryUtil;
import org.geometerplus.android.fbreader.NavigationPopup;
import org.geometerplus.android.fbreader.PopupPanel;
import org.geometerplus.android.fbreader.RunPluginAction;
import org.geometerplus.android.fbreader.SelectionPopup;
import org.geometerplus.android.fbreader.SetScreenOrientationAction;
import org.geometerplus.android.fbreader.api.ApiServerImplementation;
import org.geometerplus.android.fbreader.api.PluginApi;
import org.geometerplus.android.fbreader.library.BookInfoActivity;
import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.android.util.DeviceType;
import org.geometerplus.android.util.SearchDialogUtil;
import org.geometerplus.android.util.UIUtil;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.book.SerializerUtil;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.options.CancelMenuHelper;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.application.ZLApplicationWindow;
import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.core.options.Config;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidLibrary;
import org.geometerplus.zlibrary.ui.android.view.AndroidFontUtil;
import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;

public class ReadActivity extends Activity implements ZLApplicationWindow {
    /**
     * Extra keys and actions used by openBookActivity; BOOK_KEY and BOOKMARK_KEY carry strings
     * produced by SerializerUtil, not live objects.
     */
    public final static String BOOK_KEY = "fbreader.book";
    public final static String BOOKMARK_KEY = "fbreader.bookmark";
    public final static String PLUGIN_KEY = "fbreader.plugin";
    public final static String ACTION_OPEN_BOOK = "android.fbreader.action.VIEW";
    public final static String ACTION_OPEN_PLUGIN = "android.fbreader.action.PLUGIN";
    /**
     * Offsets from RESULT_FIRST_USER (1) give 1 and 2, which cannot clash with RESULT_OK (-1) or
     * RESULT_CANCELED (0); onActivityResult skips the preferences reload when it sees
     * RESULT_DO_NOTHING.
     */
    public static final int RESULT_DO_NOTHING = RESULT_FIRST_USER;
    public static final int RESULT_REPAINT = RESULT_FIRST_USER + 1;
    /**
     * Plugin actions are registered with the app as this prefix plus their list index, e.g.
     * "___0", "___1". Removal rebuilds the same ids from the list size, so list order and id
     * numbering must stay in step.
     */
    private static final String PLUGIN_ACTION_PREFIX = "___";


    /**
     * Request codes matched in onActivityResult; REQUEST_CHOSECHAPTER has no case there, so
     * results with that code fall through the switch untouched.
     */
    public static final int REQUEST_PREFERENCES = 1;
    public static final int REQUEST_CANCEL_MENU = 2;

    public static final int REQUEST_CHOSECHAPTER = 5;

    /**
     * mRootLayout is the anchor the popup is shown against. mPopupWindow stays null until
     * showTopPopuwindow builds it and is set back to null on Back and on destroy, so the popup is
     * rebuilt from its layout the next time it is needed.
     */
    FrameLayout mRootLayout;
    PopupWindow mPopupWindow = null;
    /**
     * Looked up from R.id.TitleBar in onCreate; showTopPopuwindow works on its own local menuView
     * for the inflated popup, not on this field.
     */
    View menuView;


    final static int ACTION_BAR_COLOR = 0xff444444;


    /**
     * Shared application object, reused from ZLApplication.Instance() when present; nearly every
     * action, option and popup on this screen goes through it.
     */
    private FBReaderApp myFBReaderApp;
    private volatile Book myBook;
    private String myMenuLanguage;
    /**
     * Drawing widget from the layout; returned by getViewWidget and given the first chance at
     * key-up events.
     */
    private ZLAndroidWidget myMainView;

    /**
     * Whether the status bar is shown in the UI
     */
    private volatile boolean myShowStatusBarFlag;
    /**
     * Guarded by synchronizing on the list itself, because both initPluginActions and the
     * broadcast receiver change it; the entry at position i is the action registered as
     * PLUGIN_ACTION_PREFIX + i.
     */
    private final List<PluginApi.ActionInfo> myPluginActions =
            new LinkedList<PluginApi.ActionInfo>();


    /**
     * Receives the final result of the ordered REGISTER broadcast sent by initPluginActions, whose
     * result extras carry the plugins' actions under "actions".
     */
    private final BroadcastReceiver myPluginInfoReceiver = new BroadcastReceiver() {
        @SuppressWarnings("unchecked")
        public void onReceive(Context context, Intent intent) {
            // getResultExtras(true) creates an empty bundle when none exists, so a broadcast that
            // nobody answered yields null here and returns early.
            ArrayList<PluginApi.ActionInfo> actions =
                    getResultExtras(true).<PluginApi.ActionInfo>getParcelableArrayList("actions");
            if (actions == null) {
                return;
            }
            synchronized (myPluginActions) {
                // All current ids are removed before the new actions are appended, because every
                // action is re-registered under a fresh index. Two kept actions plus three new
                // ones end up as ids ___0 to ___4.
                for (int i = 0; i < myPluginActions.size(); ++i) {
                    myFBReaderApp.removeAction(PLUGIN_ACTION_PREFIX + i);
                }
                myPluginActions.addAll(actions);
                int index = 0;
                for (PluginApi.ActionInfo info : myPluginActions) {
                    myFBReaderApp.addAction(
                            PLUGIN_ACTION_PREFIX + index++,
                            new RunPluginAction(ReadActivity.this, myFBReaderApp, info.getId())
                    );
                }
            }
        }
    };


    private PowerManager.WakeLock myWakeLock;
    private boolean myWakeLockToCreate;

    /**
     * Starts this screen with the book and bookmark serialized into extras; CLEAR_TOP removes
     * activities above an existing instance in the task. openBook reads "bookId" rather than these
     * keys, so an intent built here reaches the branch that uses
     * AppContext.currentReadingBookInfo.
     */
    public static void openBookActivity(Context context, Book book, Bookmark bookmark) {
        context.startActivity(
                new Intent(context, ReadActivity.class)
                        .setAction(ACTION_OPEN_BOOK)
                        .putExtra(BOOK_KEY, SerializerUtil.serialize(book))
                        .putExtra(BOOKMARK_KEY, SerializerUtil.serialize(bookmark))
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        );
    }

    /**
     * Casts the global library singleton; this holds only while ZLibrary.Instance() is a
     * ZLAndroidLibrary.
     */
    public ZLAndroidLibrary getZLibrary() {
        return (ZLAndroidLibrary) ZLibrary.Instance();
    }

    /**
     * Reads "bookId" (default -1) and "startFrom" (default 0), stores the id on the app and calls
     * abolishIntercept before queuing the open. The method is synchronized on the activity, so the
     * background thread from onCreate and onNewIntent on the main thread take turns here.
     */
    private synchronized void openBook(Intent intent, final Runnable action, boolean force) {
        final int intentbookid = intent.getIntExtra("bookId", -1);
        final int startFrom = intent.getIntExtra("startFrom", 0);
        myFBReaderApp.bookId = intentbookid;
        myFBReaderApp.BookTextView.abolishIntercept();


        // An id of -1 means the intent named no book, so the shelf book held in AppContext is
        // used. If there is none, a notice is shown and finish runs, which closes at once because
        // it also finds no current book.
        if (intentbookid == -1) {
            final ShelfBookColligate book = AppContext.currentReadingBookInfo;
            if (book == null) {
                CommonUtil.notify(ReadActivity.this, "图书打开失败,请重试");
                finish();
            } else {
                // The open is queued through Config.runOnStart, and action runs only after
                // openTiexueBook returns, so the postponed init always follows the book open.
                Config.Instance().runOnStart(new Runnable() {

                    @Override
                    public void run() {
                        FBReaderApp.openTiexueBook(book, ReadActivity.this, myFBReaderApp, startFrom);
                        action.run();
                    }
                });
            }

        } else {
            // With an explicit id, the same queued path opens that book instead of the AppContext
            // one.
            Config.Instance().runOnStart(new Runnable() {

                @Override
                public void run() {
                    FBReaderApp.openTiexueBook(intentbookid, ReadActivity.this, myFBReaderApp, startFrom);
                    action.run();
                }
            });
        }

    }

    private class TipRunner extends Thread {
        TipRunner() {
            this.setPriority(Thread.MIN_PRIORITY);
        }


    }


    /**
     * The returned runnable is what openBook runs after opening. It posts its work to the main
     * thread, so DictionaryUtil.init runs there whichever thread opened the book.
     */
    private Runnable getPostponedInitAction() {
        return new Runnable() {
            public void run() {

                runOnUiThread(new Runnable() {
                    public void run() {
                        new TipRunner().start();
                        DictionaryUtil.init(ReadActivity.this, null);
                    }
                });
            }
        };
    }


    @Override
    protected void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        // Replaces the uncaught-exception handler for the whole process with the library's
        // handler, bound to this activity.
        Thread.setDefaultUncaughtExceptionHandler(new org.geometerplus.zlibrary.ui.android.library.UncaughtExceptionHandler(this));

        final Config config = Config.Instance();
        // After Config starts, all values of these option groups are requested at once.
        config.runOnStart(new Runnable() {
            public void run() {
                config.requestAllValuesForGroup("Options");
                config.requestAllValuesForGroup("Style");
                config.requestAllValuesForGroup("LookNFeel");
                config.requestAllValuesForGroup("Fonts");
                config.requestAllValuesForGroup("Colors");
                config.requestAllValuesForGroup("Files");
            }
        });

        // Publishes this instance through AppContext. onStart restores the reference if it was
        // cleared, and onDestroy clears it only while it still points here.
        AppContext.readActivity = ReadActivity.this;

        final ZLAndroidLibrary zlibrary = getZLibrary();

        // Read once here and used for the window flags. The runOnStart block at the end of
        // onCreate compares the stored option with this value and restarts the activity if they
        // differ.
        myShowStatusBarFlag = zlibrary.ShowStatusBarOption.getValue();

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        // myRootView and mRootLayout both end up referring to the same root_view FrameLayout.
        myRootView = (FrameLayout) findViewById(R.id.root_view);
        myMainView = (ZLAndroidWidget) findViewById(R.id.main_view);


        // Turns off default key handling, so typed keys do not start a search or shortcuts on
        // their own.
        setDefaultKeyMode(DEFAULT_KEYS_DISABLE);
        zlibrary.setActivity(this);

        // The existing app singleton is reused so book state survives a recreated activity; a new
        // one backed by a fresh collection shadow is made only when none exists.
        myFBReaderApp = (FBReaderApp) ZLApplication.Instance();
        if (myFBReaderApp == null) {
            myFBReaderApp = new FBReaderApp(new BookCollectionShadow());
        }
        getCollection().bindToService(this, null);
        myBook = null;

        // Makes this activity the app's window, then initializes it.
        myFBReaderApp.setWindow(this);
        myFBReaderApp.initWindow();

        menuView = findViewById(R.id.TitleBar);
        mRootLayout = (FrameLayout) findViewById(R.id.root_view);
        // setFlags changes only the bits named in its mask. With the status-bar option on, the
        // mask is 0 and the window is left as it is; with it off, FLAG_FULLSCREEN is set.
        final Window window = getWindow();
        // set fullscreen mode (without title and status bar)
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                myShowStatusBarFlag ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN
        );


        // Turns on error reporting and activity-duration tracking in the analytics agent.
        MobclickAgent.onError(this);
        MobclickAgent.openActivityDurationTrack(true);


        // Once the book service is bound, the book opens on a new thread so the main thread is not
        // held by the load. A repaint is requested at once and again after openBook returns on
        // that thread.
        getCollection().bindToService(this, new Runnable() {
            public void run() {
                new Thread() {
                    @Override
                    public void run() {
                        ReadActivity.this.openBook(getIntent(), getPostponedInitAction(), false);
                        myFBReaderApp.getViewWidget().repaint();
                    }
                }.start();
                myFBReaderApp.getViewWidget().repaint();

            }
        });
        // Drops any previous plugin actions and asks installed plugins to register theirs again.
        initPluginActions();

        // After Config is up, a stored status-bar option that differs from the value read earlier
        // finishes this activity and starts a fresh one, so the window flags match the option. The
        // color profile and orientation are then applied.
        Config.Instance().runOnStart(new Runnable() {
            public void run() {

                final boolean showStatusBar = zlibrary.ShowStatusBarOption.getValue();
                if (showStatusBar != myShowStatusBarFlag) {
                    finish();
                    startActivity(new Intent(ReadActivity.this, ReadActivity.class));
                }

                zlibrary.ShowStatusBarOption.saveSpecialValue();
                myFBReaderApp.ViewOptions.ColorProfileName.saveSpecialValue();
                SetScreenOrientationAction.setOrientation(ReadActivity.this, zlibrary.getOrientationOption().getValue());
            }
        });
    }

    /**
     * Toggles the popup menu, building it on first use. Showing it at the bottom with a 5 px
     * offset also forces the status bar visible; dismissing it here leaves the status bar as it
     * is.
     */
    public void showTitleBar(){
        showTopPopuwindow();
        if (mPopupWindow != null) {
            if (!mPopupWindow.isShowing()) {
                mPopupWindow.showAtLocation(mRootLayout, Gravity.BOTTOM, 0, 5);
                setStatusBarVisibility(true);

            } else {
                mPopupWindow.dismiss();
            }
        }

    }

    @Override
    protected void onNewIntent(final Intent intent) {
        // Reopens the book from the new intent. Unlike onCreate, this call runs on the main thread
        // and does not wait for a service bind.
        openBook(intent, getPostponedInitAction(), false);
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            setStatusBarVisibility(true);
        } else {
            setStatusBarVisibility(false);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restores the shared reference when another instance's onDestroy has cleared it.
        if (AppContext.readActivity == null) {
            AppContext.readActivity = this;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        switchWakeLock(
                hasFocus &&
                        getZLibrary().BatteryLevelToTurnScreenOffOption.getValue() <
                                myFBReaderApp.getBatteryLevel()
        );
    }

    /**
     * Removes every registered plugin id and empties the list, then sends an ordered REGISTER
     * broadcast. Its final result, starting from RESULT_OK, is delivered to myPluginInfoReceiver.
     */
    private void initPluginActions() {
        synchronized (myPluginActions) {
            for (int i = 0; i < myPluginActions.size(); ++i) {
                myFBReaderApp.removeAction(PLUGIN_ACTION_PREFIX + i);
            }
            myPluginActions.clear();
        }

        sendOrderedBroadcast(
                new Intent("android.fbreader.action.plugin.REGISTER"),
                null,
                myPluginInfoReceiver,
                null,
                RESULT_OK,
                null,
                null
        );
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Brings the status bar back in step with the popup after returning to this screen.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            setStatusBarVisibility(true);
        } else {
            setStatusBarVisibility(false);
        }
        myStartTimer = true;
        Config.Instance().runOnStart(new Runnable() {
            public void run() {

                // A stored level of 0 selects setScreenBrightnessAuto; any other value is passed
                // to setScreenBrightness.
                final int brightnessLevel = getZLibrary().ScreenBrightnessLevelOption.getValue();
                if (brightnessLevel != 0) {
                    setScreenBrightness(brightnessLevel);
                } else {
                    setScreenBrightnessAuto();
                }
                // Button lights are switched off under this option and switched back on in onPause
                // under the same option, so the two calls stay paired.
                if (getZLibrary().DisableButtonLightsOption.getValue()) {
                    setButtonLight(false);
                }

                getCollection().bindToService(ReadActivity.this, new Runnable() {
                    public void run() {
                        final BookModel model = myFBReaderApp.Model;
                        if (model != null && model.Book == null) {
                        }
                    }
                });
            }
        });

        // Registered here and unregistered in onPause. Because ACTION_BATTERY_CHANGED is sticky,
        // onReceive runs at once with the current level.
        registerReceiver(myBatteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Restores the popup panels' visibility and tells API clients that reading has started.
        PopupPanel.restoreVisibilities(myFBReaderApp);
        ApiServerImplementation.sendEvent(this, "startReading");

        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("ReadActivity"); //统计页面
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the exception is caught so the rest of onPause still runs.
        try {
            unregisterReceiver(myBatteryInfoReceiver);
        } catch (IllegalArgumentException e) {
            // probably myBatteryInfoReceiver was not registered
            CommonUtil.printTrace(e);
        }
        // Stops the app's timer, turns button lights back on when they were turned off, and tells
        // the app the window is closing, all before super.onPause.
        myFBReaderApp.stopTimer();

        if (getZLibrary().DisableButtonLightsOption.getValue()) {
            setButtonLight(true);
        }
        myFBReaderApp.onWindowClosing();

        super.onPause();
        StatService.onPause(this);
        MobclickAgent.onPageEnd("ReadActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        // Stamps the current book's last read time, flags the shelf for a refresh and writes the
        // book to its local file, so leaving the screen updates shelf order.
        if (AppContext.currentReadingBookInfo != null) {
            AppContext.currentReadingBookInfo.lastReadTime = System.currentTimeMillis();
            AppContext.shelfWantsRefresh = true;
            AppContext.currentReadingBookInfo.save2LocalFile();
        }
        ApiServerImplementation.sendEvent(this, "stopReading");
        // Tells API clients that reading stopped and removes every popup window tied to this
        // activity.
        PopupPanel.removeAllWindows(myFBReaderApp, this);
        super.onStop();
    }

    @Override
    public void finish() {
        // With no current book there is nothing to offer, so the activity closes at once.
        if (AppContext.currentReadingBookInfo == null) {
            super.finish();
            return;
        }
        // A book not yet on the shelf (isShowInShelf 0) first gets a prompt. super.finish runs
        // from either button, so the activity stays open while the dialog is up. Choosing OK marks
        // the book, saves it and adds it to the shelf, and logs the add for a signed-in user, so
        // the shelf sync takes it to the server instead of dropping it.
        if (AppContext.currentReadingBookInfo.isShowInShelf == 0) {

            // finish returns while the dialog is still showing. Each button calls
            // ReadActivity.super.finish, which goes around this override so the prompt is not
            // shown a second time.
            final BaseBottomCommonDialog baseBottomCommonDialog = new BaseBottomCommonDialog(this);
            baseBottomCommonDialog.setMessage("喜欢本书就放入书架吧").setClickListener(new BaseBottomCommonDialog.BottomTipClickHandler() {

                @Override
                public void onOkClick() {
                    AppContext.currentReadingBookInfo.isShowInShelf = 1;
                    AppContext.currentReadingBookInfo.save2LocalFile();
                    BookShelfBusiness.directReadToShelf(AppContext.currentReadingBookInfo);
                    BookShelfDao.writeOpLog_Add(AppContext.currentReadingBookInfo.bookId);
                    ReadActivity.super.finish();

                }

                @Override
                public void onCancelClick() {
                    // Cancel leaves isShowInShelf at 0 and saves nothing, so on its own this path
                    // leaves the book to be prompted again the next time it is closed.
                    ReadActivity.super.finish();
                }
            }).show();
        } else {
            super.finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the shared reference so AppContext no longer holds this destroyed activity, unless
        // it already points to a newer one.
        if (AppContext.readActivity == this) {
            AppContext.readActivity = null;
        }
        // Unbinds from the book service before the activity is torn down.
        getCollection().unbind();
        super.onDestroy();

        // A popup that is still showing is dismissed and dropped, so its window does not outlive
        // the activity.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }

    }

    @Override
    public void onLowMemory() {
        // Gives the app the same closing notice as onPause before the system reclaims memory.
        myFBReaderApp.onWindowClosing();
        super.onLowMemory();
    }

    @Override
    public boolean onSearchRequested() {
        // The active panel is remembered and hidden; both cancel paths show it again by id if
        // there was one.
        final FBReaderApp.PopupPanel popup = myFBReaderApp.getActivePopup();
        myFBReaderApp.hideActivePopup();

        // Devices with the standard search dialog use SearchManager with a cancel listener that
        // removes itself after one use. Other devices get the library's own dialog. Both are
        // prefilled with the last search pattern, and true marks the request as handled.
        if (DeviceType.Instance().hasStandardSearchDialog()) {
            final SearchManager manager = (SearchManager) getSystemService(SEARCH_SERVICE);
            manager.setOnCancelListener(new SearchManager.OnCancelListener() {
                public void onCancel() {
                    if (popup != null) {
                        ReadActivity.this.myFBReaderApp.showPopup(popup.getId());
                    }
                    manager.setOnCancelListener(null);
                }
            });
            startSearch(myFBReaderApp.MiscOptions.TextSearchPattern.getValue(), true, null, false);
        } else {
            SearchDialogUtil.showDialog(
                    this, ReadActivity.class, myFBReaderApp.MiscOptions.TextSearchPattern.getValue(),
                    new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            if (popup != null) {
                                ReadActivity.this.myFBReaderApp.showPopup(popup.getId());
                            }
                        }
                    }
            );
        }

        return true;
    }

    /**
     * Places the selection popup between the Y positions of the selection start and end, then
     * shows it.
     */
    public void showSelectionPanel() {
        final ZLTextView view = myFBReaderApp.getTextView();

        ((SelectionPopup) myFBReaderApp.getPopupById("SelectionPopup")).move(
                view.getSelectionStartY(), view.getSelectionEndY()
        );

        myFBReaderApp.showPopup("SelectionPopup");
    }

    public void hideSelectionPanel() {
        final FBReaderApp.PopupPanel popup = myFBReaderApp.getActivePopup();
        // Hides the active panel only when it is the selection popup, leaving any other panel
        // open.
        if (popup != null && popup.getId() == "SelectionPopup") {
            myFBReaderApp.hideActivePopup();
        }
    }


    /**
     * Fonts are dropped from the cache first, and then the app reloads the book.
     */
    private void onPreferencesUpdate(Book book) {
        AndroidFontUtil.clearFontCache();
        myFBReaderApp.onBookUpdated(book);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        switch (requestCode) {
            case REQUEST_PREFERENCES:
                // Unless the result says to do nothing, the book is read back from the result
                // intent and reapplied once the service is bound; a null book leaves things
                // unchanged.
                if (resultCode != RESULT_DO_NOTHING) {
                    final Book book = BookInfoActivity.bookByIntent(data);
                    if (book != null) {
                        getCollection().bindToService(this, new Runnable() {
                            public void run() {
                                onPreferencesUpdate(book);
                            }
                        });
                    }
                }
                break;
            case REQUEST_CANCEL_MENU:
                runCancelAction(data);
                break;

        }
    }

    /**
     * The "type" extra is parsed with valueOf. A null intent, a missing name or an unknown name
     * throws inside the try, is logged, and no action runs.
     */
    private void runCancelAction(Intent intent) {
        CancelMenuHelper.ActionType type;
        try {
            type = CancelMenuHelper.ActionType.valueOf(intent.getStringExtra("type"));
        } catch (Exception e) {
            CommonUtil.printTrace(e);
            return;
        }
        Bookmark bookmark = null;
        // Only returnTo carries a bookmark. A bookmark that fails to deserialize also aborts,
        // while every other type runs with a null bookmark.
        if (type == CancelMenuHelper.ActionType.returnTo) {
            try {
                bookmark = SerializerUtil.deserializeBookmark(intent.getStringExtra("bookmark"));
            } catch (Exception e) {
                CommonUtil.printTrace(e);
                return;
            }
        }
        myFBReaderApp.runCancelAction(type, bookmark);
    }

    public void navigate() {
        ((NavigationPopup) myFBReaderApp.getPopupById("NavigationPopup")).runNavigation();
    }


    /**
     * Back first closes a showing popup, hiding the status bar and dropping the popup so it is
     * rebuilt next time; with no popup showing, it closes the app window. false is returned for
     * every key, including Back after it has been handled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                if (mPopupWindow != null) {
                    if (mPopupWindow.isShowing()) {
                        setStatusBarVisibility(false);
                        mPopupWindow.dismiss();
                        mPopupWindow = null;
                    } else {
                        ZLApplication.Instance().closeWindow();
                    }
                } else {
                    ZLApplication.Instance().closeWindow();
                }

                break;
            }

        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return
                myMainView != null && myMainView.onKeyUp(keyCode, event) ||
                        super.onKeyUp(keyCode, event);
    }


    /**
     * Button brightness is set by reflection on the field named buttonBrightness, and only when
     * its type prints as "float". BRIGHTNESS_OVERRIDE_NONE (-1) gives the default lights and
     * BRIGHTNESS_OVERRIDE_OFF (0) turns them off. A missing or inaccessible field is logged and
     * ignored.
     */
    private void setButtonLight(boolean enabled) {
        try {
            final WindowManager.LayoutParams attrs = getWindow().getAttributes();
            final Field fld = attrs.getClass().getField("buttonBrightness");
            if (fld != null && "float".equals(fld.getType().toString())) {
                fld.setFloat(attrs, enabled ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF);
            }
        } catch (NoSuchFieldException e) {
            CommonUtil.printTrace(e);
        } catch (IllegalAccessException e) {
            CommonUtil.printTrace(e);
        }
    }

    public final void createWakeLock() {
    }

    private final void switchWakeLock(boolean on) {
    }

    private void setScreenBrightnessAuto() {

    }

    public void setScreenBrightness(int percent) {

    }

    /**
     * screenBrightness is a fraction from 0 to 1, or negative when no override is set. 0.35
     * becomes 35, while -1 becomes -100 and is reported as 50.
     */
    public int getScreenBrightness() {
        int level = (int) (100 * getWindow().getAttributes().screenBrightness);
        if (level < 0) {
            level = 50;
        }
        return level;
    }

    private BookCollectionShadow getCollection() {
        return myFBReaderApp.Collection;
    }

    /**
     * Delegates to UIUtil with this activity and the final flag set to false.
     */
    public void runWithMessage(String key, Runnable action, Runnable postAction) {
        UIUtil.runWithMessage(this, key, action, postAction, false);
    }

    private int myBatteryLevel;

    /**
     * EXTRA_LEVEL defaults to 100 when it is missing. The level is stored, and the wake lock is
     * rechecked with the current window focus, using the same threshold test as
     * onWindowFocusChanged.
     */
    private BroadcastReceiver myBatteryInfoReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            final int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
            setBatteryLevel(level);
            switchWakeLock(
                    hasWindowFocus() &&
                            getZLibrary().BatteryLevelToTurnScreenOffOption.getValue() < level
            );
        }
    };

    /**
     * Returns the last level stored by the battery receiver, which is 0 until the first broadcast
     * arrives.
     */
    public int getBatteryLevel() {
        return myBatteryLevel;
    }

    private void setBatteryLevel(int percent) {
        myBatteryLevel = percent;
    }

    private boolean myStartTimer;

    /**
     * Closing is delegated to the Android library object rather than calling finish here directly.
     */
    public void close() {
        ((ZLAndroidLibrary) ZLibrary.Instance()).finish();
    }

    public ZLViewWidget getViewWidget() {
        return myMainView;
    }

    /*
     * Implementation of ZLApplicationWindow interface
     */
    private final HashMap<MenuItem, String> myMenuItemMap =
            new HashMap<MenuItem, String>();
    /**
     * Each menu item maps to an action id in myMenuItemMap, and a click runs that action on the
     * app and reports the click as handled.
     */
    private final MenuItem.OnMenuItemClickListener myMenuListener =
            new MenuItem.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    ReadActivity.this.myFBReaderApp.runAction(myMenuItemMap.get(item));
                    return true;
                }
            };

    /**
     * Posted to the main thread so it can be called from any thread. An item is visible only when
     * its action is both visible and enabled; B3_TRUE and B3_FALSE make it checkable and set its
     * state, and B3_UNDEFINED makes it not checkable.
     */
    public void refresh() {
        runOnUiThread(new Runnable() {
            public void run() {
                for (Map.Entry<MenuItem, String> entry : myMenuItemMap.entrySet()) {
                    final String actionId = entry.getValue();
                    final MenuItem menuItem = entry.getKey();
                    menuItem.setVisible(
                            myFBReaderApp.isActionVisible(actionId) &&
                                    myFBReaderApp.isActionEnabled(actionId)
                    );
                    switch (myFBReaderApp.isActionChecked(actionId)) {
                        case B3_FALSE:
                            menuItem.setCheckable(true);
                            menuItem.setChecked(false);
                            break;
                        case B3_TRUE:
                            menuItem.setCheckable(true);
                            menuItem.setChecked(true);
                            break;
                        case B3_UNDEFINED:
                            menuItem.setCheckable(false);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Builds an ERROR intent whose URI scheme is the exception's simple class name (e.g.
     * NullPointerException) and adds the message and full stack trace as extras. When no activity
     * handles that action, the failure is only printed.
     */
    public void processException(Exception exception) {
        exception.printStackTrace();

        final Intent intent = new Intent(
                "android.fbreader.action.ERROR",
                new Uri.Builder().scheme(exception.getClass().getSimpleName()).build()
        );
        intent.putExtra("fbreader.message", exception.getMessage());
        final StringWriter stackTrace = new StringWriter();
        exception.printStackTrace(new PrintWriter(stackTrace));
        intent.putExtra("fbreader.stacktrace", stackTrace.toString());
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posted to the main thread so the title can be set from any thread.
     */
    public void setWindowTitle(final String title) {
        runOnUiThread(new Runnable() {
            public void run() {
                ReadActivity.this.setTitle(title);
            }
        });
    }

    /**
     * Does nothing on first-generation Kindle Fire devices or when the status bar is always shown.
     * Otherwise FLAG_FORCE_NOT_FULLSCREEN is added to reveal the bar over the fullscreen window,
     * or cleared to hide it again.
     */
    private void setStatusBarVisibility(boolean visible) {
        getZLibrary();
        if (DeviceType.Instance() == DeviceType.KINDLE_FIRE_1ST_GENERATION || myShowStatusBarFlag) {
            return;
        }
        if (visible) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    FrameLayout myRootView;

    /**
     * Builds the popup once, sized to the full screen plus 5 px. PopupWindow needs a background
     * drawable on older platform versions for outside touches and Back to dismiss it. Each group
     * of controls is wired only when the view before it in the nesting was found.
     */
    private void showTopPopuwindow() {
        if (mPopupWindow == null) {
            LayoutInflater mInflater_top = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            final ViewGroup menuView = (ViewGroup) mInflater_top.inflate(R.layout.read_menu_topbutton_popup,
                    null, true);

            // 创建一个PopuWidow对象

            final ZLAndroidLibrary zlibrary = getZLibrary();

            mPopupWindow = new PopupWindow(menuView, zlibrary.getWidthInPixels(), zlibrary.getHeightInPixels() + 5);
            // 使其聚集
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(true);

            if (mPopupWindow != null) {
                // Tapping the main menu area dismisses a showing popup and hides the status bar
                // again.
                View mHide = menuView.findViewById(R.id.read_main_menu_view);
                if (mHide != null) {
                    mHide.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (mPopupWindow != null) {
                                if (mPopupWindow.isShowing()) {
                                    mPopupWindow.dismiss();
                                    setStatusBarVisibility(false);
                                } else {
                                    setStatusBarVisibility(true);
                                }

                            }
                        }
                    });

                    // The back control closes the app window through the app singleton.
                    LinearLayout mBack_Layout = (LinearLayout) menuView.findViewById(R.id.reading_top_bar_back_layout);

                    if (mBack_Layout != null) {
                        mBack_Layout.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                if (mPopupWindow != null) {
                                    FBReaderApp.Instance().closeWindow();
                                }

                            }
                        });

                        // Opens the chapter list and dismisses the popup.
                        LinearLayout mCatalog_Layout = (LinearLayout) menuView.findViewById(R.id.reading_bottom_bar_catalog);

                        if (mCatalog_Layout != null) {
                            mCatalog_Layout.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    if (mPopupWindow != null) {
                                        Intent intent = new Intent(ReadActivity.this, ChapterListActivity.class);
                                        startActivity(intent);
                                        mPopupWindow.dismiss();

                                    }
                                }
                            });
                            // Switches the color profile: "defaultDark" runs "day", "defaultLight"
                            // runs "night", and any other profile name runs "day".
                            LinearLayout mLight_Layout = (LinearLayout) menuView.findViewById(R.id.reading_bottom_bar_light);

                            if (mLight_Layout != null) {
                                mLight_Layout.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {

                                        if (mPopupWindow != null) {
                                            String name = myFBReaderApp.ViewOptions.ColorProfileName.getValue();


                                            if (name.equals("defaultDark") || name == "defaultDark") {
                                                myFBReaderApp.runAction("day");
                                            } else if (name.equals("defaultLight") || name == "defaultLight") {
                                                myFBReaderApp.runAction("night");
                                            } else {
                                                myFBReaderApp.runAction("day");

                                            }
                                        }
                                    }
                                });

                                // The progress and font panels exclude each other: opening one
                                // hides the other, and each tap toggles its own panel between GONE
                                // and VISIBLE.
                                final RelativeLayout progressLayout = (RelativeLayout) menuView.findViewById(R.id.reader_menu_progress_layout);
                                final RelativeLayout fontLayout = (RelativeLayout) menuView.findViewById(R.id.read_menu_font_layout);

                                LinearLayout mOptions_Layout = (LinearLayout) menuView.findViewById(R.id.reading_bottom_bar_options);

                                if (mOptions_Layout != null) {
                                    mOptions_Layout.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {

                                            if (mPopupWindow != null) {

                                                progressLayout.setVisibility(View.GONE);

                                                if (fontLayout.getVisibility() == View.GONE) {

                                                    fontLayout.setVisibility(View.VISIBLE);
                                                    // The zoom listeners are set again each time the
                                                    // font panel opens; setOnClickListener replaces the
                                                    // old listener, so clicks never stack.
                                                    ImageView mFontSmall = (ImageView) menuView.findViewById(R.id.reading__reading_options_view__zoom_out);

                                                    mFontSmall.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            myFBReaderApp.runAction("decreaseFont");
                                                        }
                                                    });
                                                    ImageView mFontMore = (ImageView) menuView.findViewById(R.id.reading__reading_options_view__zoom_in);
                                                    mFontMore.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            myFBReaderApp.runAction("increaseFont");
                                                        }
                                                    });

                                                } else {

                                                    fontLayout.setVisibility(View.GONE);
                                                }


                                            }
                                        }
                                    });

                                    LinearLayout mProgress_Layout = (LinearLayout) menuView.findViewById(R.id.reading_bottom_bar_progress);

                                    mProgress_Layout.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {

                                            if (mPopupWindow != null) {

                                                fontLayout.setVisibility(View.GONE);

                                                if (progressLayout.getVisibility() == View.GONE) {

                                                    progressLayout.setVisibility(View.VISIBLE);
                                                } else {

                                                    progressLayout.setVisibility(View.GONE);
                                                }


                                            }
                                        }
                                    });


                                    final ImageView mChapterPre = (ImageView) menuView.findViewById(R.id.reading__seek_page_view__prev_page);

                                    final ImageView mChapterNext = (ImageView) menuView.findViewById(R.id.reading__seek_page_view__next_page);

                                    // The seek bar is set up only if a current book with a catalog
                                    // exists when the popup is built. Its index is 0-based while
                                    // chapter positions are 1-based: 20 chapters give 0 to 19, and
                                    // chapter 5 sits at 4.
                                    final SeekBar mSeek = (SeekBar) menuView.findViewById(R.id.reading__seek_page_view__seek_bar);

                                    if (AppContext.currentReadingBookInfo != null && AppContext.currentReadingBookInfo.bookCatalog != null) {
                                        mSeek.setMax(AppContext.currentReadingBookInfo.bookCatalog.chapterList.size() - 1);
                                        BookChapter bookChapterReading = BookCatalogBusiness.getChapterById(AppContext.currentReadingBookInfo.currentReadingChapterId, AppContext.currentReadingBookInfo.bookCatalog);

                                        if (bookChapterReading != null) {

                                            mSeek.setProgress(bookChapterReading.position - 1);
                                            mChapterPre.setOnClickListener(new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    // The current chapter is looked up at click time.
                                                    // Only positions above 1 move back, and the bar goes
                                                    // to position − 2, the index of the previous
                                                    // chapter; from position 5 it shows 3, which is
                                                    // chapter 4.
                                                    BookChapter bookChapterReadingNow = BookCatalogBusiness.getChapterById(AppContext.currentReadingBookInfo.currentReadingChapterId, AppContext.currentReadingBookInfo.bookCatalog);

                                                    if (bookChapterReadingNow.position > 1) {
                                                        myFBReaderApp.openBookFromPre(ReadActivity.this);
                                                        mSeek.setProgress(bookChapterReadingNow.position - 2);
                                                    }

                                                }


                                            });

                                            mChapterNext.setOnClickListener(new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    // Moves forward only while the position is below the
                                                    // chapter count. The new index equals the old
                                                    // position, e.g. from chapter 19 of 20 the bar goes
                                                    // to 19, which is chapter 20.
                                                    BookChapter bookChapterReadingNow = BookCatalogBusiness.getChapterById(AppContext.currentReadingBookInfo.currentReadingChapterId, AppContext.currentReadingBookInfo.bookCatalog);
                                                    if (bookChapterReadingNow.position < AppContext.currentReadingBookInfo.bookCatalog.chapterList.size()) {
                                                        myFBReaderApp.openBookFromNext(ReadActivity.this);
                                                        mSeek.setProgress(bookChapterReadingNow.position);
                                                    }
                                                }


                                            });

                                            // On release, the chapter at the bar's 0-based index
                                            // is opened.
                                            mSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                                public void onStopTrackingTouch(SeekBar seekBar) {
                                                    int currentPosition = seekBar.getProgress();
                                                    myFBReaderApp.openGoToBookFrom(currentPosition, ReadActivity.this);
                                                }

                                                public void onStartTrackingTouch(SeekBar seekBar) {
                                                }

                                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                                    seekBar.setProgress(progress);
                                                }

                                            });

                                            // Sends the current book's id and name to the manual
                                            // download screen; nothing happens when there is no
                                            // current book.
                                            ImageView mDownloadContent = (ImageView) menuView.findViewById(R.id.reading_top_bar_download_imageview);

                                            mDownloadContent.setOnClickListener(new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    if (AppContext.currentReadingBookInfo != null) {
                                                        ActivityJumpControl
                                                                .getInstance(ReadActivity.this)
                                                                .gotoManualDownload(AppContext.currentReadingBookInfo.bookId,
                                                                        AppContext.currentReadingBookInfo.bookName);

                                                    }


                                                }
                                            });

                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }
    }
}
