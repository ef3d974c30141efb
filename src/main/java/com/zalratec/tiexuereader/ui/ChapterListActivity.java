/*
 * Shows the table of contents of the book currently being read and lets the user jump to a
 * chapter. On create, the views are set up from the shared reading-book state. A background task
 * then takes that book's catalog and fills each chapter's status text, and back on the UI thread a
 * flat list of volumes and chapters is bound to the list view. Tapping a chapter row stores its id
 * as the current reading chapter in the shared state, opens the reading screen and closes this
 * one. If no book is being read, or the book has no catalog, the failure layout is shown instead.
 */
package com.zalratec.tiexuereader.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalratec.tiexuereader.AppContext;
import com.zalratec.tiexuereader.R;
import com.zalratec.tiexuereader.config.ReaderEnum;
import com.zalratec.tiexuereader.dialog.CommonProgressDialog;
import com.zalratec.tiexuereader.entity.BookCatalog;
import com.zalratec.tiexuereader.entity.BookChapter;
import com.zalratec.tiexuereader.entity.BookVolume;
import com.zalratec.tiexuereader.ui.base.BaseActivity;
import com.zalratec.tiexuereader.widget.ResultExhibitionView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChapterListActivity extends BaseActivity
{
	private ListView chapterListListView;
	ChapterListAdapter mAdapter;
	ResultExhibitionView loadFaillayout;
	private BookCatalog bookCatalog;
	private CommonProgressDialog dialog;
	/**
	 * Chapter id copied from the shared book info when the views are set up; used later to find
	 * the row to scroll to.
	 */
	private int readingChapterId = 0;// 当前阅读位置
	/**
	 * Index in the flat volume-and-chapter list of the reading chapter; stays -1 until a match is
	 * found.
	 */
	private int readingPosotion = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_chapter_list);
		// Views are set up before data loading because the task's result handler uses the list
		// view and failure layout found here.
		intiView();
		initData();
	}

	private void intiView()
	{
		loadFaillayout = (ResultExhibitionView) findViewById(R.id.fail_result_layout);
		// With no book being read, only the failure layout is made visible and no listeners or
		// title are set; initData also skips loading in this case.
		if (AppContext.currentReadingBookInfo == null)
		{
			loadFaillayout.setVisibility(View.VISIBLE);
			return;
		}
		else
		{
			this.chapterListListView = (ListView) findViewById(R.id.chaptercontent_chapterlist);
			readingChapterId = AppContext.currentReadingBookInfo.currentReadingChapterId;
			// 设置监听
			chapterListListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				@SuppressWarnings("unchecked")
				public void onItemClick(AdapterView<?> av, View v, int position, long id)
				{
					ChapterListAdapter localCheckChapterListAdapter = ((ChapterListAdapter) av.getAdapter());
					// Volume header rows share the list with chapter rows, so only taps on chapter
					// items act.
					if (localCheckChapterListAdapter.getItem(position) instanceof BookChapter)
					{
						BookChapter localChapter = (BookChapter) localCheckChapterListAdapter.getItem(position);
						Intent intent = new Intent();
						// 设置当前阅读章节
						AppContext.currentReadingBookInfo.currentReadingChapterId = localChapter.chapterId;
						intent.putExtra("startFrom", ReaderEnum.OPEN_BOOK_POSITION_START);
						intent.setClass(ChapterListActivity.this, ReadActivity.class);
						ChapterListActivity.this.startActivity(intent);
						// Closing this screen after starting the reader keeps it off the back
						// stack.
						ChapterListActivity.this.finish();
					}

				}
			});

			// 返回
			LinearLayout mBack = (LinearLayout) findViewById(R.id.btn_back);
			mBack.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					ChapterListActivity.this.finish();
				}
			});

			TextView mTitle = (TextView) findViewById(R.id.txtBookName);
			mTitle.setText(AppContext.currentReadingBookInfo.bookName);
		}
	}

	private void initData()
	{
		// The book id is passed as the task argument, but the task reads the catalog straight from
		// the shared state.
		if (AppContext.currentReadingBookInfo != null)
		{
			// 异步加载数据
			new GetChapterListTask().execute(String.valueOf(AppContext.currentReadingBookInfo.bookId));
		}

	}

	/**
	 * 更新循环视图
	 */
	private void myUpdateView(final Boolean mIsHav)
	{
		// 显示当前章节
		mAdapter = new ChapterListAdapter(this, bookCatalog, false);
		chapterListListView.getHeaderViewsCount();
		chapterListListView.setAdapter(mAdapter);
		// Linear search for the reading chapter's index, counting volume rows too. Example:
		// volumes V1 with chapters c1 and c2, then V2 with c3, give the list V1, c1, c2, V2, c3;
		// reading c3 gives index 4.
		List<Object> localList = mAdapter.getChapterList();
		if (localList != null)
		{
			int i = 0;
			Iterator<Object> localIterator = localList.iterator();
			while (localIterator.hasNext())
			{
				Object localBookChapter = localIterator.next();
				if (localBookChapter instanceof BookChapter
						&& ((BookChapter) localBookChapter).chapterId == readingChapterId)
				{
					this.readingPosotion = i;
					break;
				}
				i++;
			}
			// Scrolls the list so the reading chapter row is at the top.
			if (this.readingPosotion > 0)
			{
				chapterListListView.setSelection(this.readingPosotion);
			}
		}
	}

	/**
	 * 向章节目录中填充数据
	 */
	private void buildChapterDesc(BookCatalog mBookCatalog)
	{
		// The download state is checked before the VIP flag, so a downloaded VIP chapter shows
		// "已下载" and not its price. Example: an undownloaded VIP chapter with price 20 shows "20
		// 铁血币".
		if (mBookCatalog == null || mBookCatalog.chapterList == null)
			return;
		Iterator<BookChapter> localIterator = mBookCatalog.chapterList.iterator();
		while (localIterator.hasNext())
		{
			BookChapter localBookChapter = localIterator.next();
			if (localBookChapter.hasDownLoad())
			{
				localBookChapter.statusDesc = "已下载";
			}
			else if (localBookChapter.isVip == 1)
			{
				localBookChapter.statusDesc = (localBookChapter.price + " 铁血币");
			}
			else
			{
				localBookChapter.statusDesc = "免费";
			}
		}
	}

	/**
	 * Flattens the catalog into one row list in which each volume is followed by its chapters; the
	 * row type is decided by the item's runtime class.
	 */
	public class ChapterListAdapter extends BaseAdapter
	{
		// 上下文
		private Context context;
		// 循环数据
		private List<Object> catalogList;
		LinearLayout itemLayout;
		// 填充器
		LayoutInflater inflater;

		private int lastSelectedId = -1;

		public ChapterListAdapter(Context mContext, BookCatalog bookCatalog, boolean mBoolean)
		{
			this.context = mContext;
			this.catalogList = new ArrayList<Object>();
			if (bookCatalog != null)
			{
				// Rows come from each volume's own chapter list, in volume order.
				Iterator localIterator = bookCatalog.volumeList.iterator();
				while (localIterator.hasNext())
				{
					BookVolume localBookVolume = (BookVolume) localIterator.next();
					this.catalogList.add(localBookVolume);
					this.catalogList.addAll(localBookVolume.chapterList);
				}
				// The inflater is only created when a catalog is given; with a null catalog the
				// list is empty, so getView is never called.
				this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
		}

		public void setLastSelectedPosition(int i)
		{
			lastSelectedId = i;
		}

		public List<Object> getChapterList()
		{
			return this.catalogList;
		}

		@Override
		public int getCount()
		{
			return this.catalogList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return this.catalogList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			// A new row keeps its holder in the view tag, so the view lookups run once per
			// inflated row rather than on every bind.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.chapterlist_checkitem, null);
				// 卷标
				holder.volumeName = (TextView) convertView.findViewById(R.id.txt_volumename);
				holder.volumeLayout = (LinearLayout) convertView.findViewById(R.id.volumeLayout);
				// 默认不显示
				holder.volumeLayout.setVisibility(View.GONE);
				// 章节
				holder.volumeItemLayout = (FrameLayout) convertView.findViewById(R.id.volumeItemLayout);
				holder.volumeItemLayout.setVisibility(View.GONE);
				holder.chapterTitleView = (TextView) convertView.findViewById(R.id.chapterlist_chaptertitle);
				holder.chapterStatusView = (TextView) convertView.findViewById(R.id.chapterlist_chapterstatus);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			Object localObject = catalogList.get(position);
			// Rows are reused across volume and chapter items, so each branch sets the visibility
			// of both layouts explicitly.
			if (localObject instanceof BookVolume)
			{
				BookVolume volume = (BookVolume) localObject;
				if (volume != null)
				{
					holder.volumeName.setText(volume.volumeName);
					holder.volumeLayout.setVisibility(View.VISIBLE);
					holder.volumeItemLayout.setVisibility(View.GONE);
				}
			}
			else if (localObject instanceof BookChapter)
			{
				BookChapter chapter = (BookChapter) localObject;
				holder.volumeItemLayout.setVisibility(View.VISIBLE);
				holder.chapterTitleView.setText(chapter.chapterName);
				holder.volumeLayout.setVisibility(View.GONE);
				// 章节状态
				holder.chapterStatusView.setText(chapter.statusDesc);
				// Both colors are reset to the default before the reading check, because a reused
				// row may still carry the highlight from an earlier bind.
				holder.chapterStatusView.setTextColor(getResources().getColor(R.color.chapter_text_color));//默认颜色
				holder.chapterTitleView.setTextColor(getResources().getColor(R.color.chapter_text_color));
				// The comparison uses the shared state at bind time, so the reading chapter shows
				// "阅读中..." in the highlight color in place of its download or price status.
				if (chapter.chapterId == AppContext.currentReadingBookInfo.currentReadingChapterId)
				{
					holder.chapterStatusView.setText("阅读中...");//阅读状态
					holder.chapterStatusView.setTextColor(getResources().getColor(R.color.selected_text_color));
					holder.chapterTitleView.setTextColor(getResources().getColor(R.color.selected_text_color));
				}
			}
			return convertView;
		}

	}

	/**
	 * 获取目录列表
	 */
	private class GetChapterListTask extends AsyncTask<String, Integer, Boolean>
	{
		protected void onPreExecute()
		{
			super.onPreExecute();
			// The dialog created here is dismissed in onPostExecute on both the success and the
			// failure path.
			dialog = new CommonProgressDialog(ChapterListActivity.this);
			dialog.setMessage("目录加载中,请稍后");
		}

		@Override
		protected Boolean doInBackground(String... params)
		{
			// 从当前阅读书籍信息中取得
			bookCatalog = AppContext.currentReadingBookInfo.bookCatalog;
			if (bookCatalog == null)
			{
				return false;
			}
			else
			{
				buildChapterDesc(bookCatalog);
				return true;
			}
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			if (result)
			{
				// Runs on the UI thread, after the status texts have been filled in the
				// background, so the adapter binds the finished descriptions.
				myUpdateView(result);
			}
			else
			{
				loadFaillayout.setVisibility(View.VISIBLE);
			}
			dialog.dismiss();
		}
	}

	/**
	 * Caches the row's views; getView sets and reads only the four view fields.
	 */
	class ViewHolder
	{
		public Object obj;
		public Context context;
		public boolean islast;
		// 卷显示
		public BookVolume volume;
		public TextView volumeName;
		public LinearLayout volumeLayout;
		public FrameLayout volumeItemLayout;
		// 章节显示
		public TextView chapterTitleView;
		public TextView chapterStatusView;
	}

}
