/*
 * Feeds a grid with the books of one StoreColligateBook, and each cell shows a book's name. Cell
 * views are recycled through a ViewHolder kept in the view's tag. dataChanged swaps the whole
 * section and rebinds the grid, and positions index straight into the section's book list.
 */
package com.zalratec.tiexuereader.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalratec.tiexuereader.R;
import com.zalratec.tiexuereader.entity.StoreBookItemInfo;
import com.zalratec.tiexuereader.entity.StoreColligateBook;

public class BookStoreHomeGridAdapter extends BaseAdapter {
	Activity mContext;
    LayoutInflater mInflater;
    /**
     * Default section until a constructor or dataChanged supplies one; count, item, id and view
     * lookups all read its getBookList.
     */
    StoreColligateBook colligateBook = new StoreColligateBook();

    public BookStoreHomeGridAdapter(Activity context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

    public BookStoreHomeGridAdapter(Activity context, StoreColligateBook colligateBook) {
    	mContext = context;
    	this.colligateBook = colligateBook;
    	mInflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the given object by reference, so later edits to its book list show up at the next
     * rebind.
     */
    public void dataChanged(StoreColligateBook colligateBook) {
    	this.colligateBook = colligateBook;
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
		// Item ids are book IDs, not positions.
		return colligateBook.getBookList().get(position).getBookID();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The position must be below getCount, because the book is read before any view work.
		StoreBookItemInfo item = colligateBook.getBookList().get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.bookstore_home_grid_book_item, null);
			holder.txt_bookname = (TextView) convertView.findViewById(R.id.txt_storeindex_bookname);
			holder.img_bookcover = (ImageView)convertView.findViewById(R.id.img_storeindex_bookcover);
			// Keeping the holder in the tag lets recycled cells skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The name is set on every bind, so a recycled cell never keeps the previous book's title.
		holder.txt_bookname.setText(item.getBookName());
		return convertView;
	}

	static class ViewHolder {
		public TextView txt_bookname;
		public ImageView img_bookcover;
		public ProgressBar progress_bookcover;
	}
}
