/*
 * Lists store home sections, one row per StoreColligateBook: each row has a section title,
 * optional "more" links and an inner list of books. getView binds the section at a position and
 * reuses row views through ViewHolder tags. It gives the inner list a BookStoreHomeBookListAdapter
 * cached in adapterList by section type, so one adapter object serves each type across rebinds.
 * Clicking a book opens its detail page, and the more links open the full book list for the
 * section type.
 */
package com.zalratec.tiexuereader.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalratec.tiexuereader.R;
import com.zalratec.tiexuereader.assistant.ActivityJumpControl;
import com.zalratec.tiexuereader.config.ReaderEnum;
import com.zalratec.tiexuereader.entity.StoreBookItemInfo;
import com.zalratec.tiexuereader.entity.StoreColligateBook;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookStoreHomeColligateBookListAdapter extends BaseAdapter {
	Activity mContext;
    LayoutInflater mInflater;
	/**
	 * Starts empty so getCount returns 0 before data arrives; the two-argument constructor and
	 * dataChanged replace the reference rather than copying the list.
	 */
	List<StoreColligateBook> colligateBookLists = new ArrayList<StoreColligateBook>();
	/**
	 * Holds one inner adapter per section type, so two rows of the same type share one adapter and
	 * both show the data of whichever was bound last.
	 */
	HashMap<ReaderEnum.StoreHomeColligateType, BookStoreHomeBookListAdapter> adapterList
	= new HashMap<ReaderEnum.StoreHomeColligateType, BookStoreHomeBookListAdapter>();

	public BookStoreHomeColligateBookListAdapter(Activity context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public BookStoreHomeColligateBookListAdapter(Activity context, List<StoreColligateBook> items) {
		mContext = context;
		colligateBookLists = items;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Stores the caller's list by reference and asks the attached list to rebind; getCount calls
	 * size on it, so it must not be null.
	 */
	public void dataChanged(List<StoreColligateBook> mDataList) {
		colligateBookLists = mDataList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return colligateBookLists.size();
	}

	@Override
	public Object getItem(int position) {
		return colligateBookLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final StoreColligateBook colligateBook = colligateBookLists.get(position);
		// The section type picks the title text, whether the more links show, and which cached
		// inner adapter the row uses.
		final ReaderEnum.StoreHomeColligateType homeBookListType = colligateBook.getColligateType();
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.ui_bookstore_home_colligate_item, null);
			holder.textViewBarTitle = (TextView)convertView.findViewById(R.id.bookstore_home_list_bar_title_textview);
			holder.buttonBarMore = (Button)convertView.findViewById(R.id.bookstore_home_list_bar_more_button);
			holder.buttonBottomMore = (Button)convertView.findViewById(R.id.bookstore_home_list_bottom_more_button);
			holder.barMoreLayout = (LinearLayout)convertView.findViewById(R.id.bookstore_home_bar_more_layout);
			// Attached only when a row is first created, because the listener fetches the book
			// from whatever adapter the list holds at click time.
			holder.listViewBookItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// Read through the inner list's adapter, which each bind points at the row's section.
					StoreBookItemInfo itemDetail = (StoreBookItemInfo) parent.getAdapter().getItem(position);
					ActivityJumpControl.getInstance(mContext).gotoBookInfoDetail(itemDetail.getBookID(),
							itemDetail.getBookName());
				}
			});
			// The tag lets a recycled row skip findViewById on later binds.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textViewBarTitle.setText(homeBookListType.getName());
		// Sections of type $24HourRe hide both more links; INVISIBLE keeps their space, so the row
		// keeps its height.
		if (homeBookListType == ReaderEnum.StoreHomeColligateType.$24HourRe) {
			holder.buttonBottomMore.setVisibility(View.INVISIBLE);
			holder.barMoreLayout.setVisibility(View.INVISIBLE);
		} else {
			holder.buttonBottomMore.setVisibility(View.VISIBLE);
			holder.barMoreLayout.setVisibility(View.VISIBLE);
			// For a section named X, the bottom button reads 更多X....
			holder.buttonBottomMore.setText("更多" + homeBookListType.getName() + "...");
			// Listeners are rebuilt on each bind, so the captured homeBookListType matches the
			// section now shown and not the one the row held before recycling.
			holder.barMoreLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Turns the section type's value into a StoreBookListType for the list page.
					ActivityJumpControl.getInstance(mContext).gotoBookList(ReaderEnum.StoreBookListType.valueOf(homeBookListType.getValue()));
				}
			});
			holder.buttonBottomMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityJumpControl.getInstance(mContext).gotoBookList(ReaderEnum.StoreBookListType.valueOf(homeBookListType.getValue()));
				}
			});
		}
		//保证每个colligateType下的list对应每个数据源的adapter，从缓存避免adapter创建引起数据错乱
		if (adapterList.containsKey(homeBookListType)) {
			// The cached adapter gets this bind's section before it is set on the list, so the
			// list never shows books left over from an earlier bind.
			BookStoreHomeBookListAdapter mListAdapter = adapterList.get(homeBookListType);
			mListAdapter.dataChanged(colligateBook);
			holder.listViewBookItem.setAdapter(mListAdapter);
		} else {
			BookStoreHomeBookListAdapter mListAdapter = new BookStoreHomeBookListAdapter(mContext, colligateBook);
			adapterList.put(homeBookListType, mListAdapter);
			holder.listViewBookItem.setAdapter(mListAdapter);
		}
		return convertView;
	}

	static class ViewHolder {
		public ListView listViewBookItem;
		public TextView textViewBarTitle;
		public Button buttonBarMore;
		public Button buttonBottomMore;
		public LinearLayout barMoreLayout;
	}
}
