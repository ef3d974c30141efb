/*
 * Adapter for a paged book-store list in an XListView, where tapping a row opens that book's
 * detail screen through ActivityJumpControl. setList swaps in a new list and appendList adds the
 * next page to it. Each toggles the load-more footer by comparing the given list's count with its
 * total. Rows reuse ViewHolder objects kept as view tags, and the cover comes from the shared
 * image loader.
 */
package com.zalratec.tiexuereader.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zalratec.tiexuereader.R;
import com.zalratec.tiexuereader.assistant.ActivityJumpControl;
import com.zalratec.tiexuereader.entity.StoreBookItemInfo;
import com.zalratec.tiexuereader.entity.StoreCommonBookList;
import com.zalratec.tiexuereader.mix.ImageGeneralMix;
import com.zalratec.tiexuereader.widget.XListView;

public class BookStoreFinishBookListAdapter extends BaseAdapter {

	/**
	 * Empty until setList provides data; appendList grows this same object in place.
	 */
	StoreCommonBookList dataList = new StoreCommonBookList();
	Activity mActivity;
	LayoutInflater mInflater;
	XListView mListView;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	protected DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new ImageGeneralMix.AnimateFirstDisplayListener();

	static class ViewHolder {
		public ImageView img_bookcover;
		public TextView txt_bookname;
		public TextView txt_author;
		public TextView txt_bookstate;
		public TextView txt_bookkind;
		public TextView txt_bookviewcount;
		public TextView txt_booksummary;
	}

	public BookStoreFinishBookListAdapter(Activity context, XListView listview) {
		this.mActivity = context;
		this.mListView = listview;
		mInflater = LayoutInflater.from(context);

		// The default cover stands in during loading, for missing URLs and on errors. Images are
		// cached in memory and on disk, and radius 0 means square corners.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.book_default_cover)
				.showImageForEmptyUri(R.drawable.book_default_cover).showImageOnFail(R.drawable.book_default_cover)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(0))
				.build();
	}

	public void setList(StoreCommonBookList mList) {
		// Null input becomes an empty list. With a count of 20 and a total of 20 the footer is
		// removed; with 20 of 50 it is added.
		dataList = mList != null ? mList : new StoreCommonBookList();
		if (mList != null && mList.getCount() < mList.getTotalCount()) {
			mListView.addFooter();
		} else {
			mListView.removeFooter(true);
		}
		notifyDataSetChanged();
	}

	public void appendList(StoreCommonBookList mList) {
		// Only a non-empty page is added. A null page still removes the footer, since the footer
		// check looks at the page, not the whole list.
		if (mList != null && mList.getBookItems() != null && mList.getBookItems().size() > 0)
			dataList.getBookItems().addAll(mList.getBookItems());
		if (mList != null && mList.getCount() < mList.getTotalCount()) {
			mListView.addFooter();
		} else {
			mListView.removeFooter(true);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList.getBookItems().size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.getBookItems().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final StoreBookItemInfo item = dataList.getBookItems().get(position);
		ViewHolder holder;
		// 如果view == null 就创建 反之就复用，相同的布局不需要创建多个
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated only when no recycled view is given; the holder caches the child lookups
			// for later reuse.
			convertView = mInflater.inflate(R.layout.bookstore_finish_book_list_item, null);
			holder.img_bookcover = (ImageView) convertView.findViewById(R.id.bookstore_finish_item_bookcover_imageview);
			holder.txt_bookname = (TextView) convertView.findViewById(R.id.bookstore_finish_item_bookname_textview);
			holder.txt_author = (TextView) convertView.findViewById(R.id.bookstore_finish_item_author_textview);
			holder.txt_bookstate = (TextView) convertView.findViewById(R.id.bookstore_finish_item_state_textview);
			holder.txt_bookkind = (TextView) convertView.findViewById(R.id.bookstore_finish_item_kind_textview);
			holder.txt_bookviewcount = (TextView) convertView.findViewById(R.id.bookstore_finish_item_viewcount_textview);
			holder.txt_booksummary = (TextView) convertView.findViewById(R.id.bookstore_finish_item_summary_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// All text is rebound each time because recycled rows keep the previous book's content.
		holder.txt_bookname.setText(item.getBookName());
		holder.txt_author.setText(item.getAuthorName());
		holder.txt_bookstate.setText(item.getBookStateName());
		holder.txt_bookkind.setText(item.getBookKindName());
		holder.txt_bookviewcount.setText("点击:" + item.getViewCount());
		holder.txt_booksummary.setText(item.getBookSummary());
		imageLoader.displayImage(item.getBookCoverUrl(), holder.img_bookcover, options, animateFirstListener);

		// Set on every bind, replacing any listener left on a recycled row, so a tap opens the
		// book captured for this position.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityJumpControl.getInstance(mActivity).gotoBookInfoDetail(item.getBookID(), item.getBookName());

			}
		});

		return convertView;
	}

}
