/*
 * Central navigation helper: each method builds an explicit Intent from the current owner Activity
 * to one target screen, adds the extras that screen reads, and starts it. One shared instance is
 * kept, and every getInstance call rebinds it to the caller, so the goto methods act on whichever
 * Activity asked last. Most jumps slide the new screen in from the right. Opening a shelf book
 * passes the book through AppContext.currentReadingBookInfo rather than through extras.
 */
package com.zalratec.tiexuereader.assistant;

import android.app.Activity;
import android.content.Intent;

import com.zalratec.tiexuereader.AppContext;
import com.zalratec.tiexuereader.R;
import com.zalratec.tiexuereader.config.ReaderEnum;
import com.zalratec.tiexuereader.entity.ShelfBookColligate;
import com.zalratec.tiexuereader.ui.BookStoreBookDetailActivity;
import com.zalratec.tiexuereader.ui.BookStoreBookListActivity;
import com.zalratec.tiexuereader.ui.DownloadBookActivity;
import com.zalratec.tiexuereader.ui.MainActivity;
import com.zalratec.tiexuereader.ui.ReadActivity;
import com.zalratec.tiexuereader.ui.SettingAboutActivity;
import com.zalratec.tiexuereader.ui.SettingFeedbackActivity;
import com.zalratec.tiexuereader.ui.SettingLoginActivity;
import com.zalratec.tiexuereader.ui.SettingRechargeActivity;
import com.zalratec.tiexuereader.ui.SettingRecommendActivity;
import com.zalratec.tiexuereader.ui.SettingRegisterActivity;
import com.zalratec.tiexuereader.ui.base.BaseActivity;

public class ActivityJumpControl {
	private Activity mOwner = null;
	private static ActivityJumpControl mInstance = null;

	private ActivityJumpControl(Activity owner) {
		mOwner = owner;
	}

	/**
	 * The first call creates the instance; later calls reuse it and only swap the owner, so each
	 * Activity must call this before navigating or the previous owner would be used.
	 */
	public static ActivityJumpControl getInstance(Activity owner) {
		if (mInstance == null) {
			mInstance = new ActivityJumpControl(owner);
		} else {
			mInstance.mOwner = owner;
		}
		return mInstance;
	}

	/**
	 * The owner is finished after the main screen starts, so back does not return to it; no custom
	 * transition is set here.
	 */
	public void gotoMainActivity() {
		Intent intent = new Intent(mOwner, MainActivity.class);
		mOwner.startActivity(intent);
		mOwner.finish();
	}

	public void gotoAbout() {
		Intent intent = new Intent(mOwner, SettingAboutActivity.class);
		mOwner.startActivity(intent);
		mOwner.overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left);
	}

	public void gotoFeedback() {
		Intent intent = new Intent(mOwner, SettingFeedbackActivity.class);
		mOwner.startActivity(intent);
		mOwner.overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left);
	}

	public void gotoLogin() {
		Intent intent = new Intent(mOwner, SettingLoginActivity.class);
		mOwner.startActivity(intent);
		mOwner.overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left);
	}

	public void gotoRecharge() {
		Intent intent = new Intent(mOwner, SettingRechargeActivity.class);
		mOwner.startActivity(intent);
		mOwner.overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left);
	}

	public void gotoRecommend() {
		Intent intent = new Intent(mOwner, SettingRecommendActivity.class);
		mOwner.startActivity(intent);
		mOwner.overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left);
	}

	/**
	 * The owner must be a BaseActivity, or the cast throws after the register screen has already
	 * been started.
	 */
	public void gotoRegister() {
		Intent intent = new Intent(mOwner, SettingRegisterActivity.class);
		mOwner.startActivity(intent);
		mOwner.overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left);
		((BaseActivity) mOwner).defaultFinish();
	}

	/**
	 * bookInfo must not be null. When a different book was being read, its loaded catalog is
	 * dropped before the new book becomes current; reopening the same book keeps its catalog. The
	 * update flag is cleared because the book is now being opened.
	 */
	public void gotoReadActivity(ShelfBookColligate bookInfo) {
		Intent intent = new Intent(mOwner, ReadActivity.class);
		ShelfBookColligate lastReadBook = AppContext.currentReadingBookInfo;
		if (
			lastReadBook != null && 
			lastReadBook.bookId != bookInfo.bookId
			) {
			lastReadBook.bookCatalog = null;
		}
		bookInfo.isHaveUpdate = 0;
		AppContext.currentReadingBookInfo = bookInfo;
		mOwner.startActivity(intent);
		mOwner.overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left);
	}

	/**
	 * Only the id travels, as the "bookId" extra, and the current reading book is cleared, so
	 * ReadActivity starts with no earlier book in currentReadingBookInfo.
	 */
	public void gotoReadActivity(int bookId) {
		Intent intent = new Intent(mOwner, ReadActivity.class);
		intent.putExtra("bookId", bookId);
		AppContext.currentReadingBookInfo = null;
		mOwner.startActivity(intent);
		mOwner.overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left);
	}

	public void gotoBookInfoDetail(int bookId, String bookName) {
		Intent intent = new Intent(mOwner, BookStoreBookDetailActivity.class);
		intent.putExtra("bookId", bookId);
		intent.putExtra("bookName", bookName);
		mOwner.startActivity(intent);
		mOwner.overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left);
	}

	/**
	 * The list type travels as its getValue() int under the "listType" extra.
	 */
	public void gotoBookList(ReaderEnum.StoreBookListType listType) {
		Intent intent = new Intent(mOwner, BookStoreBookListActivity.class);
		intent.putExtra("listType", listType.getValue());
		mOwner.startActivity(intent);
		mOwner.overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left);
	}

	public void gotoManualDownload(int selectBookId, String selectBookName) {
		Intent intent = new Intent(mOwner, DownloadBookActivity.class);
		intent.putExtra("bookId", selectBookId);
		intent.putExtra("bookName", selectBookName);
		mOwner.startActivity(intent);
		mOwner.overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left);
	}

}
