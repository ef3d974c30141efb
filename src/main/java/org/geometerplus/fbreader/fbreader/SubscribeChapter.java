/*
 * Action that shows a subscribe dialog for the chapter being read and, when the dialog's return
 * button is pressed, reopens the book from the start. Nothing happens when AppContext holds no
 * current reading book info. The click listener captures bookId but reads zlibrary and AppContext
 * only when the click occurs.
 */
package org.geometerplus.fbreader.fbreader;

import android.util.Log;

import com.zalratec.tiexuereader.AppContext;
import com.zalratec.tiexuereader.R;
import com.zalratec.tiexuereader.config.ReaderEnum;
import com.zalratec.tiexuereader.dialog.SubscribeCommonDialog;

import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidLibrary;

/**
 * 订阅当前章节
 * 
 */
public class SubscribeChapter extends FBAction {
	/**
	 * Set on each run and read later inside the click listener, so a click uses the library
	 * instance from the latest run.
	 */
	ZLAndroidLibrary zlibrary;

	public SubscribeChapter(FBReaderApp fbreader) {
		super(fbreader);
	}

	@Override
	protected void run(Object... params) {
		final int bookId = (Integer) params[0];
		Log.d("-----bookid-----", bookId+"");
		zlibrary = (ZLAndroidLibrary) ZLibrary.Instance();
		if (AppContext.currentReadingBookInfo != null) {
			SubscribeCommonDialog svipDialog=new SubscribeCommonDialog(
					zlibrary.getActivity(),
					AppContext.currentReadingBookInfo.currentReadingChapter
					);
			svipDialog.setOnClickListener(new SubscribeCommonDialog.OnCustomClickListener() {
				@Override
				public void onClick(int id) {
					switch (id) {
					case R.id.suc_return_button: //重新加载
						// A positive id reopens by id; zero or a negative id falls back to the
						// current book info as it stands at click time, not when the dialog was
						// built.
						if(bookId>0){
							FBReaderApp.openTiexueBook(bookId, zlibrary.getActivity(), Reader, ReaderEnum.OPEN_BOOK_POSITION_START);
						}else {
							FBReaderApp.openTiexueBook(AppContext.currentReadingBookInfo, zlibrary.getActivity(), Reader, ReaderEnum.OPEN_BOOK_POSITION_START);
						}						
						break;	
					default:
						break;						
					}					
				}
			});
			svipDialog.show();
		}		
	}	
}
