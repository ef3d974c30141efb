/*
 * Shows the user's bookshelf as a pull-to-refresh list that reads from the shared static
 * AppContext.shelfBookList. On view creation a BookShelfTask loads the list off the main thread,
 * builds the adapter and then starts a sync of local operations through ReaderServiceManager,
 * whose reply reaches ResultHandler. Pulling to refresh runs the same sync on a new thread, unless
 * the last sync time stored in preferences is within Configs.Shelf_Sync_Duration_Limit. A long
 * press or a row's edit icon stores the chosen book in selectBookId and selectBookName and opens
 * BookshelfOpDialog, whose callback opListner reads those two fields.
 */
package com.zalratec.tiexuereader.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.zalratec.tiexuereader.AppContext;
import com.zalratec.tiexuereader.R;
import com.zalratec.tiexuereader.assistant.ActivityJumpControl;
import com.zalratec.tiexuereader.business.BookShelfBusiness;
import com.zalratec.tiexuereader.config.Configs;
import com.zalratec.tiexuereader.dialog.BookshelfOpDialog;
import com.zalratec.tiexuereader.dialog.ConfirmDialog;
import com.zalratec.tiexuereader.entity.ShelfBookColligate;
import com.zalratec.tiexuereader.mix.ImageGeneralMix;
import com.zalratec.tiexuereader.services.ReaderServiceManager;
import com.zalratec.tiexuereader.services.ServiceConstants;
import com.zalratec.tiexuereader.ui.base.BaseFragment;
import com.zalratec.tiexuereader.utils.CommonUtil;
import com.zalratec.tiexuereader.utils.DateTimeUtil;
import com.zalratec.tiexuereader.widget.ResultExhibitionView;
import com.zalratec.tiexuereader.widget.SyncXListView;

import java.util.List;

public class BookShelfFragment extends BaseFragment implements SyncXListView.IXListViewListener,
        SyncXListView.SetLastRefreshListener {

    /**
     * Stays null until BookShelfTask's first successful load, so every use outside list rows must
     * check it.
     */
    public BookShelfAdapter mBookShelfAdapter;

    SyncXListView mShelfListView;

    LinearLayout listLoading;

    LinearLayout loadFaillayout;

    ResultExhibitionView emptyLayout;

    /**
     * Written just before a BookshelfOpDialog is shown and read later by opListner, so both must
     * be set before the dialog opens.
     */
    private int selectBookId;

    private String selectBookName;

    /**
     * 书架菜单操作回调
     */
    private BookshelfOpDialog.BookshelfOpDialogListener opListner = new BookshelfOpDialog.BookshelfOpDialogListener() {

        @Override
        public void onClick(View view) {

            // Dispatches on the id of the dialog entry the user tapped, using the book stored in
            // selectBookId and selectBookName.
            switch (view.getId()) {
                case R.id.bookshelf_op_book_detail:
                    // 打开书籍详情
                    ActivityJumpControl.getInstance(mActivity).gotoBookInfoDetail(selectBookId, selectBookName);
                    break;
                case R.id.bookshelf_op_download:
                    // 手动下载
                    ActivityJumpControl.getInstance(mActivity).gotoManualDownload(selectBookId, selectBookName);
                    break;

                // Nothing is deleted until the user confirms in ConfirmDialog; cancelling leaves
                // the shelf untouched.
                case R.id.bookshelf_op_delete: {
                    ConfirmDialog dialog = new ConfirmDialog(mActivity, "删除确认", "确定要删除" + selectBookName + "吗？");
                    dialog.setClickListener(new ConfirmDialog.AbstractClickHandler() {

                        @Override
                        public void onOkClick() {
                            BookShelfBusiness.delBookshelfBook(selectBookId);
                            CommonUtil.notify(mActivity, "删除成功");
                            // The dialog can only be reached from a list row, and rows exist only
                            // after onPostExecute set the adapter, so no null check is made here.
                            mBookShelfAdapter.notifyDataSetChanged();
                        }
                    });
                    dialog.show();
                }
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * Receives the result of a local-operation sync. Only what == RESULT_SUCCESS or RESULT_ERROR is
     * handled, but every message ends the refresh state through finishLoad().
     */
    private class ResultHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case ServiceConstants.RESULT_ERROR: {
                    CommonUtil.logD("result error");
                }
                    break;
                case ServiceConstants.RESULT_SUCCESS: {
                    // A null obj keeps the previous list, but the adapter refresh and the
                    // sync-time stamp still happen.
                    if (msg.obj != null) {
                        AppContext.shelfBookList = (List<ShelfBookColligate>) msg.obj;
                    }
                    // The adapter may still be null if the message arrives before the first load
                    // created it.
                    if (mBookShelfAdapter != null) {
                        mBookShelfAdapter.notifyDataSetChanged();
                    }
                    // 更新最后同步时间
                    AppContext.preferencesHelper.putLongValue("KEY_BOOKSHELF_LAST_SYNC_TIME",
                            System.currentTimeMillis());
                    // 检查需要下载的卷和内容
                    ReaderServiceManager.doCheckDownloadVolumesAndContent(mActivity);
                }
                    break;
                default:
                    break;
            }
            // Runs for every message, including unknown codes, so the refresh spinner always stops
            // and the pull-to-refresh that synchroLocalOp disabled is switched back on.
            finishLoad();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.ui_bookshelf, container,
                false);
        // initView must run first, because the task's onPreExecute touches listLoading,
        // loadFaillayout and emptyLayout.
        initView(view);
        initData();
        CommonUtil.logD("BookShelfFragment onCreateView");
        return view;
    }

    private void initView(View view) {

        // Stored here because the adapter, the dialogs and the sync calls all use mActivity after
        // this point.
        mActivity = getActivity();

        mShelfListView = (SyncXListView) view.findViewById(R.id.bookshelf_booklist);
        // Loading more is off, which is why onLoadMore is left empty.
        mShelfListView.setPullLoadEnable(false);
        mShelfListView.setPullRefreshEnable(true);
        mShelfListView.setXListViewListener(this);
        // The list calls onRefreshLastTime through this field, which puts the stored sync time
        // into the refresh header.
        mShelfListView.mRefreshListener = this;

        listLoading = (LinearLayout) view.findViewById(R.id.view_loading);
        loadFaillayout = (LinearLayout) view.findViewById(R.id.view_load_fail);
        emptyLayout = (ResultExhibitionView) view.findViewById(R.id.empty_result_layout);

        setListener();

        // show() redraws the list only while isShown is true.
        isShown = true;

        // The default cover is used while loading, for an empty URL and on failure. Covers are
        // cached in memory and on disk, and a corner radius of 0 draws them with square corners.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.book_default_cover)
                .showImageForEmptyUri(R.drawable.book_default_cover).showImageOnFail(R.drawable.book_default_cover)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(0)).build();

        applyScrollListener();
    }

    private void setLastRefreshTime() {

        long lastRefreshTime = AppContext.preferencesHelper.getLongValue(
                "KEY_BOOKSHELF_LAST_SYNC_TIME", 0);
        // A stored value of 0 means no sync has ever succeeded, so the header text is left as it
        // was.
        if (lastRefreshTime != 0) {
            mShelfListView.setRefreshTime(DateTimeUtil.getElapseDes(lastRefreshTime));
        }
    }

    private void applyScrollListener() {

        // Pauses cover loading while the list scrolls or flings, as set by the inherited
        // pauseOnScroll and pauseOnFling flags.
        mShelfListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, pauseOnScroll, pauseOnFling));
    }

    private void initData() {

        // The argument 1 is never read by doInBackground.
        new BookShelfTask().execute(1);
    }

    private void setListener() {

        mShelfListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // Click positions run one ahead of shelfBookList indexes because the list counts
                // one row before the adapter's items. Subtracting one maps a click at position 3
                // to book index 2.
                ShelfBookColligate bookColligate = AppContext.shelfBookList.get(position - 1);
                selectBookId = bookColligate.bookId;
                selectBookName = bookColligate.bookName;
                BookshelfOpDialog dialog = new BookshelfOpDialog(mActivity, R.style.myDialogTheme, selectBookId,
                        selectBookName, opListner);
                dialog.show();
                return true;
            }
        });

        mShelfListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ShelfBookColligate bookColligate = AppContext.shelfBookList.get(position - 1);
                // Clearing the flag and setting shelfWantsRefresh makes show() redraw the list on
                // return, so the update mark on this row disappears.
                if (bookColligate.isHaveUpdate == 1) {
                    bookColligate.isHaveUpdate = 0;
                    AppContext.shelfWantsRefresh = true;
                }
                ActivityJumpControl.getInstance(mActivity).gotoReadActivity(bookColligate);
            }

        });
    }

    @Override
    public void onStart() {

        super.onStart();
        CommonUtil.logD("BookShelfFragment onStart");
    }

    @Override
    public void onResume() {

        super.onResume();
        CommonUtil.logD("BookShelfFragment onResume");
        // Redraws the list if another screen set AppContext.shelfWantsRefresh while this one was
        // hidden.
        show();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    /**
     * 本地操作同步
     */
    private void synchroLocalOp() {

        // Stops a pull-to-refresh from starting a second sync until ResultHandler calls
        // finishLoad.
        mShelfListView.setPullRefreshEnable(false);
        // The Handler is created on the calling thread, so the result is handled on that thread's
        // looper.
        ReaderServiceManager.doSynchroLocalOp(mActivity, new ResultHandler());

    }

    private void finishLoad() {

        mShelfListView.stopRefresh();
        mShelfListView.setPullRefreshEnable(true);
    }

    @Override
    public void onRefresh() {

        long lastTime = AppContext.preferencesHelper.getLongValue("KEY_BOOKSHELF_LAST_SYNC_TIME", 0);
        // Throttles syncs using the time ResultHandler stores on success. For example, if the last
        // sync was at 1,000,000 ms and it is now 1,030,000 ms, the gap is 30,000 ms, and the sync
        // runs only if that exceeds the limit.
        if (System.currentTimeMillis() - lastTime <= Configs.Shelf_Sync_Duration_Limit) {
            mShelfListView.stopRefresh();
            CommonUtil.notify(mActivity, "操作太频繁,稍后重试");
        } else {
            // Created before the thread starts so it binds to the main looper; the worker thread
            // has no looper of its own to give a Handler.
            Handler mHandler = new ResultHandler();
            // Unlike synchroLocalOp, this path does not disable pull-to-refresh while the sync
            // runs.
            new Thread() {
                @Override
                public void run() {

                    ReaderServiceManager.doSynchroLocalOp(mActivity, mHandler);
                    super.run();
                };
            }.start();

        }
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * bookshelf adapter
     */
    public class BookShelfAdapter extends BaseAdapter {

        private ImageLoadingListener animateFirstListener = new ImageGeneralMix.AnimateFirstDisplayListener();

        @Override
        public int getCount() {

            // The count comes straight from the shared list, so it must be non-null before an
            // adapter is set, which onPostExecute makes sure of.
            return AppContext.shelfBookList.size();
        }

        @Override
        public Object getItem(int position) {

            // Returns the position itself rather than the book; callers read
            // AppContext.shelfBookList instead.
            return position;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewHolder holder = null;
            // A recycled view is reused only if it is a RelativeLayout, since those are expected
            // to be the rows inflated below that carry a ViewHolder tag. Any other view gets a
            // fresh row.
            if (convertView == null || !(convertView instanceof RelativeLayout)) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.bookshelf_list_item, null);
                holder.txt_bookname = (TextView) convertView.findViewById(R.id.bookshelf_book_name_textview);
                holder.txt_author = (TextView) convertView.findViewById(R.id.bookshelf_book_author_textview);
                holder.txt_update_date = (TextView) convertView.findViewById(R.id.bookshelf_update_date_textview);
                holder.img_bookcover = (ImageView) convertView.findViewById(R.id.bookshelf_content_coverview);
                holder.img_edit = (ImageView) convertView.findViewById(R.id.bookshelf_edit_imageview);
                holder.img_updated_mark = (ImageView) convertView.findViewById(R.id.bookshelf_content_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ShelfBookColligate item = AppContext.shelfBookList.get(position);
            holder.txt_bookname.setText(item.bookName);
            holder.txt_author.setText(item.authorName);
            // Shows how long ago the book was last read, followed by the "读过" suffix.
            holder.txt_update_date.setText(DateTimeUtil.getElapseDes(item.lastReadTime) + "读过");
            if (item.isHaveUpdate == 1) {
                holder.img_updated_mark.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the mark's space, so rows with and without
                // updates line up.
                holder.img_updated_mark.setVisibility(View.INVISIBLE);
            }

            imageLoader.displayImage(item.coverUrl, holder.img_bookcover, options, animateFirstListener);

            // A new listener is bound each time so a recycled row's edit icon opens the dialog for
            // the book now shown in it, not for the row's earlier book.
            holder.img_edit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    selectBookId = item.bookId;
                    selectBookName = item.bookName;
                    BookshelfOpDialog dialog = new BookshelfOpDialog(mActivity, R.style.myDialogTheme, selectBookId,
                            selectBookName, opListner);
                    dialog.show();
                }
            });

            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {

            super.notifyDataSetChanged();
            // Shows the empty tip when the shared list is null or has no entries. The list view
            // itself is not hidden in that case.
            if (AppContext.shelfBookList == null || AppContext.shelfBookList.size() == 0) {
                emptyLayout.setTip("您的书架是空的,去书城逛逛吧!");
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.GONE);
                mShelfListView.setVisibility(View.VISIBLE);
            }
        }

        private class ViewHolder {

            public TextView txt_bookname;

            public TextView txt_author;

            public TextView txt_update_date;

            public ImageView img_bookcover;

            public ImageView img_edit;

            public ImageView img_updated_mark;

        }
    }

    /**
     * 书架任务获取
     * 
     */
    public class BookShelfTask extends AsyncTask<Integer, String, List<ShelfBookColligate>> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // Shows only the loading view and hides the failure and empty views left over from any
            // earlier state.
            listLoading.setVisibility(View.VISIBLE);
            loadFaillayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
        }

        @Override
        protected List<ShelfBookColligate> doInBackground(Integer... params) {

            // Runs on a background thread, so it must not touch views.
            return AppContext.getInstance().bookShelfManager.getBookshelfBookList();
        }

        @Override
        protected void onPostExecute(List<ShelfBookColligate> result) {

            super.onPostExecute(result);
            // A null result counts as a failed load and shows the failure view. An empty list is a
            // successful load and shows the empty tip.
            if (result != null) {
                AppContext.shelfBookList = result;
                // The adapter is created only here, so mBookShelfAdapter stays null until the
                // first load returns. show() and ResultHandler check for that.
                mBookShelfAdapter = new BookShelfAdapter();
                mShelfListView.setAdapter(mBookShelfAdapter);
                listLoading.setVisibility(View.GONE);
                if (AppContext.shelfBookList.size() == 0) {
                    emptyLayout.setTip("您的书架是空的,去书城逛逛吧!");
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    mShelfListView.setVisibility(View.VISIBLE);
                }

                // 同步本地操作
                synchroLocalOp();
            } else {
                listLoading.setVisibility(View.GONE);
                loadFaillayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void show() {

        // Redraws only after the first load created the adapter, while the fragment is shown, and
        // when a row or another screen asked for it. The flag is then cleared so the next resume
        // does not redraw again.
        if (mBookShelfAdapter != null && isShown && AppContext.shelfWantsRefresh) {
            mBookShelfAdapter.notifyDataSetChanged();
            AppContext.shelfWantsRefresh = false;
        }
    }

    @Override
    public String getFragmentTag() {

        return "BookShelfFragment";
    }

    @Override
    public void onRefreshLastTime() {

        // Called back by the list through mRefreshListener whenever it needs the last sync time
        // for its header.
        setLastRefreshTime();

    }
}
