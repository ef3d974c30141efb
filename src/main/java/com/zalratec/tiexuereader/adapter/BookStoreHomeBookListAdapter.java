/*
 * Adapter for the fixed set of books inside a StoreColligateBook. It uses the finished-list row
 * layout but fills only the text fields, loading no cover image and setting no click handler.
 * dataChanged swaps in a new StoreColligateBook and redraws.
 */
package com.zalratec.tiexuereader.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalratec.tiexuereader.R;
import com.zalratec.tiexuereader.entity.StoreBookItemInfo;
import com.zalratec.tiexuereader.entity.StoreColligateBook;

public class BookStoreHomeBookListAdapter extends BaseAdapter {

	/**
	 * Overwritten by the constructor argument and later by dataChanged.
	 */
	StoreColligateBook colligateBook = new StoreColligateBook();
	Activity mContext;
	LayoutInflater mInflater;

	static class ViewHolder {
		public ImageView img_bookcover;
		public TextView txt_bookname;
		public TextView txt_author;
		public TextView txt_bookstate;
		public TextView txt_bookkind;
		public TextView txt_bookviewcount;
		public TextView txt_booksummary;
	}

	public BookStoreHomeBookListAdapter(Activity context, StoreColligateBook colligateBook) {
		this.mContext = context;
		this.colligateBook = colligateBook;
		mInflater = LayoutInflater.from(context);
	}

	public void dataChanged(StoreColligateBook cbook) {
		// Stores the reference as given, so later changes to that object show up on the next
		// redraw.
		colligateBook = cbook;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return colligateBook.getBookList().size();
	}

	@Override
	public Object getItem(int position) {
		return colligateBook.getBookList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final StoreBookItemInfo item = colligateBook.getBookList().get(position);
		ViewHolder holder;
		// 如果view == null 就创建 反之就复用，相同的布局不需要创建多个
		if (convertView == null) {
			holder = new ViewHolder();
			// Shares the finished-list layout and its ids, so the holder lookups match that
			// layout.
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
		// Text is rebound on each call since recycled rows keep the previous book's values.
		holder.txt_bookname.setText(item.getBookName());
		holder.txt_author.setText(item.getAuthorName());
		holder.txt_bookstate.setText(item.getBookStateName());
		holder.txt_bookkind.setText(item.getBookKindName());
		// Appending an empty string makes the argument a String, so the CharSequence overload of
		// setText runs; a bare int would be taken as a string resource id.
		holder.txt_bookviewcount.setText(item.getViewCount() + "");
		holder.txt_booksummary.setText(item.getBookSummary());

		return convertView;
	}

}
