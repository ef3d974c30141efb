/*
 * Adds one book to the local shelf and, when a user is logged in, to the server shelf. On a
 * background thread it fetches the book's basic info from the server, converts the first entry
 * into a local shelf book, stamps it and saves it to a local file. If the server add fails, it
 * writes the add to the operation log instead. On the UI thread, onPostExecute puts the book in
 * AppContext.shelfBookList, starts content caching, calls the optional callback and flags the
 * shelf for refresh; otherwise it shows a failure notice. The book id comes from the first
 * execute() argument.
 */
package com.zalratec.tiexuereader.mix;

import android.content.Context;
import android.os.AsyncTask;

import com.zalratec.tiexuereader.AppContext;
import com.zalratec.tiexuereader.R;
import com.zalratec.tiexuereader.dao.BookInfoDao;
import com.zalratec.tiexuereader.dao.BookShelfDao;
import com.zalratec.tiexuereader.dialog.CommonProgressDialog;
import com.zalratec.tiexuereader.entity.ServerShelfBookInfo;
import com.zalratec.tiexuereader.entity.ShelfBookColligate;
import com.zalratec.tiexuereader.entity.baseEntity.SimpleResult;
import com.zalratec.tiexuereader.services.ReaderServiceManager;
import com.zalratec.tiexuereader.utils.CommonUtil;

import java.util.List;

/**
 * 添加1本书到书架
 */
public class AddBookToShelfTask extends
		AsyncTask<Integer, String, SimpleResult> {
	/**
	 * Optional listener, set only by the three-argument callback constructor and called only on
	 * the success path.
	 */
	AddShelfCallBack cb = null;

	private int bookId;

	private String errMsg;

	private Context context;
	private ShelfBookColligate book;

	/**
	 * Becomes true only after the local book is built and saved; it is passed to the callback.
	 */
	private boolean addRet = false;

	private CommonProgressDialog pd;

	/**
	 * Only the boolean constructor can turn this off; then pd stays null and onPostExecute skips
	 * dismissing it.
	 */
	private boolean isShowProgressDialog = true;

	public AddBookToShelfTask(Context context,int bookId) {
		this.context = context;
		this.bookId = bookId;
	}

	public AddBookToShelfTask(Context context, ShelfBookColligate book) {
		this.context = context;
		this.book = book;
	}

	public AddBookToShelfTask(Context context, ShelfBookColligate book,
			AddShelfCallBack cb) {
		this(context, book);
		this.cb = cb;
	}

	public AddBookToShelfTask(Context context, ShelfBookColligate book,
			boolean showProgressDialog) {
		this(context, book);
		this.isShowProgressDialog = showProgressDialog;// 是否显示进度条
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (isShowProgressDialog) {
			this.pd = new CommonProgressDialog(context,
					R.style.ProgressDialog);
			pd.setMessage("正在添加到书架...");
		}		
	}

	@Override
	protected SimpleResult doInBackground(Integer... params) {
		// Read from the execute() arguments, not from the bookId field the int constructor stores.
		int bookId = params[0];
		SimpleResult sr = null;
		try {
			sr = BookInfoDao.getServerBasicBookInfo(bookId);
			if (sr.isSuc()) {
				List<ServerShelfBookInfo> list = (List<ServerShelfBookInfo>) sr
						.getObjectContent();
				// 如果服务器端没有获得这本书，返回空结果并提示
				if (list == null || list.size() == 0) {
					// A null result tells onPostExecute the server had no such book, which it
					// reports apart from a failed SimpleResult.
					sr = null;
				} else {
					// 这是服务器传递过来的对象
					ServerShelfBookInfo sBook = list.get(0);
					// 将其换成客户端可以使用的对象
					ShelfBookColligate lBook = ShelfBookColligate.getShelfBookByServer(sBook);
					lBook.lastReadTime=System.currentTimeMillis();
					//保存到本地文件
					BookInfoDao.saveLocalBook2File(lBook);
					// 如果已经是登录状态，向服务器发送添加请求
					if (AppContext.user != null) {
						boolean added = BookShelfDao
								.add2BookshelfRequest(bookId);
						// 没有添加成功，将添加信息写入到操作日志
						if (!added) {
							// The local copy is already saved, so the book still joins the local
							// shelf even when the server add fails.
							BookShelfDao.writeOpLog_Add(sBook.bookId);
						}
					}
					// Replaces the server list with the converted book, which onPostExecute casts
					// to ShelfBookColligate.
					sr.setObjectContent(lBook);
					addRet = true;
				}
			}
		} catch (Exception e) {
			// A failure with the exception message, so onPostExecute never casts the server list.
			e.printStackTrace();
			sr = new SimpleResult(SimpleResult.OP_FAILED, e.getMessage());
		}
		return sr;
	}

	@Override
	protected void onPostExecute(SimpleResult sr) {
		super.onPostExecute(sr);
		
		// Three outcomes: success with a converted book, null for no book info, or a failed result
		// whose message is shown.
		if (sr != null && sr.isSuc()) {
			ShelfBookColligate shelfBook=(ShelfBookColligate) sr.getObjectContent();
			AppContext.shelfBookList.add(shelfBook);
			CommonUtil.notify(AppContext.getInstance(), "添加成功");
			//开启服务，将进行缓存
			ReaderServiceManager.autoCacheBookContent(context, shelfBook);
			if (cb != null) {
				cb.doActionAfterAddShelf(addRet, errMsg);
			}
			// Set only after a successful add, after the callback has run.
			AppContext.shelfWantsRefresh=true;
		} else if (sr == null) {
			CommonUtil.notify(AppContext.getInstance(),
					"添加书籍到书架失败,书籍信息获取失败");
		} else {
			CommonUtil.notify(AppContext.getInstance(),
					"添加书籍到书架失败:" + sr.getMsg());
		}
		
		if (isShowProgressDialog) {
			pd.dismiss();
			pd=null;
		}
		
	}

	public interface AddShelfCallBack {

		/**
		 * 
		 * @param isAddSucceed 是否添加成功
		 * @param errMsg 错误信息
		 */
		public void doActionAfterAddShelf(boolean isAddSucceed, String errMsg);

	}
}
