/*
 * Runs background book-shelf jobs, chosen by an int type in the start intent. The jobs push the
 * locally logged shelf operations to the server and merge the server's shelf into the local list,
 * download catalogs and chapter content for books flagged as updated, and resend every shelf book
 * as an add operation. onHandleIntent stores the optional Messenger and the type in fields, then
 * dispatches to one job. Each job replies through the send helpers, which stamp arg1 with the
 * current type and send nothing when no Messenger is held. Shared state is
 * AppContext.shelfBookList and AppContext.user, plus the operation log and shelf files reached
 * through the DAO classes.
 */
package com.zalratec.tiexuereader.services;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.RemoteException;

import com.zalratec.tiexuereader.AppContext;
import com.zalratec.tiexuereader.R;
import com.zalratec.tiexuereader.api.ApiClient;
import com.zalratec.tiexuereader.api.ApiException;
import com.zalratec.tiexuereader.business.BookCatalogBusiness;
import com.zalratec.tiexuereader.business.BookShelfBusiness;
import com.zalratec.tiexuereader.config.Configs;
import com.zalratec.tiexuereader.config.ReaderEnum;
import com.zalratec.tiexuereader.dao.BookCatalogDao;
import com.zalratec.tiexuereader.dao.BookInfoDao;
import com.zalratec.tiexuereader.dao.BookShelfDao;
import com.zalratec.tiexuereader.dao.ChapterContentDao;
import com.zalratec.tiexuereader.entity.BookCatalog;
import com.zalratec.tiexuereader.entity.ServerShelfBookInfo;
import com.zalratec.tiexuereader.entity.ShelfBookColligate;
import com.zalratec.tiexuereader.entity.baseEntity.SimpleResult;
import com.zalratec.tiexuereader.myhttp.NetworkHelper;
import com.zalratec.tiexuereader.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReaderService extends BaseIntentService {
	private static final String TAG = ReaderService.class.getSimpleName();
	/**
	 * Reply channel, set from EXTRA_MESSENGER; an intent without that extra leaves the previous
	 * value in place.
	 */
	private Messenger messenger;
	/**
	 * Job type of the intent being handled, -1 when the extra is absent; copied into arg1 of every
	 * reply so the receiver can tell which job answered.
	 */
	private int type;
	private ApiClient api;

	public ReaderService() {
		super("FetchService");
	}

	public ReaderService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		super.onHandleIntent(intent);
		if (intent != null) {
			// initialize
			if (intent.hasExtra(ServiceConstants.EXTRA_MESSENGER)) {
				messenger = (Messenger) intent
						.getParcelableExtra(ServiceConstants.EXTRA_MESSENGER);
			}
			type = intent.getIntExtra(ServiceConstants.EXTRA_TYPE, -1);
			api = AppContext.getApiClient();
			CommonUtil.logD("onHandleIntent() type=" + type);
			// initialize over
			switch (type) {
			case ServiceConstants.TYPE_DO_SYNCHRO_LOCAL_OP:
				doSynchroLocalOP(intent);
				break;
			case ServiceConstants.TYPE_DO_DOWNLOAD_VOLUMES:
				doCheckDownloadCatalogAndContent(intent);
				break;
			case ServiceConstants.TYPE_DO_DOWNLOAD_CHAPTER_CONTENT:
				doDownloadChapterContent(intent);
				break;
			case ServiceConstants.TYPE_AUTO_CACHE_BOOK_CONTENT:
				autoCacheBookContent(intent);
				break;
			case ServiceConstants.TYPE_ADD_ALL_BOOK_TO_SHELF:
				addAllBookToShelfRequest(intent);
				break;
			}
		}
	}

	/**
	 * A status code of -1 becomes the connection-error text and any code of 500 or more becomes
	 * the server-error text; other codes keep the exception message. Example: statusCode 503 sends
	 * RESULT_ERROR with EXTRA_CODE 503 and the server-error string.
	 */
	private void sendErrorMessage(ApiException e) {
		String error = e.getMessage();
		if (e.statusCode == -1) {
			error = getString(R.string.msg_connection_error);
		} else if (e.statusCode >= 500) {
			error = getString(R.string.msg_server_error);
		}
		Bundle data = new Bundle();
		data.putInt(ServiceConstants.EXTRA_CODE, e.statusCode);
		data.putString(ServiceConstants.EXTRA_ERROR, error);
		sendMessage(ServiceConstants.RESULT_ERROR, data);
	}

	private void sendIntMessage(int size) {
		Bundle data = new Bundle();
		data.putInt(ServiceConstants.EXTRA_COUNT, size);
		sendMessage(ServiceConstants.RESULT_SUCCESS, data);
	}

	/**
	 * Copies data into the message's own Bundle rather than replacing it; a failed delivery is
	 * only printed and the job carries on.
	 */
	private void sendMessage(int code, Bundle data) {
		if (messenger != null) {
			Message msg = Message.obtain();
			msg.what = code;
			msg.arg1 = type;
			if (data != null)
				msg.getData().putAll(data);
			try {
				messenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Puts the payload in obj rather than a Bundle; used for failure texts and the merged shelf
	 * list.
	 */
	private void sendObjectMessage(int code, Object data) {
		if (messenger != null) {
			Message msg = Message.obtain();
			msg.what = code;
			msg.arg1 = type;
			msg.obj = data;
			try {
				messenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	private void sendParcelableMessage(Parcelable data) {
		Bundle bundle = new Bundle();
		bundle.putParcelable(ServiceConstants.EXTRA_DATA, data);
		sendMessage(ServiceConstants.RESULT_SUCCESS, bundle);
	}

	private void sendFailedMessage(String msg) {
		sendObjectMessage(ServiceConstants.RESULT_FAILED, msg);
	}

	private void sendSuccessMessage() {
		sendMessage(ServiceConstants.RESULT_SUCCESS, null);
	}

	private void sendSuccessMessage(Bundle bundle) {
		sendMessage(ServiceConstants.RESULT_SUCCESS, bundle);
	}

	// 处理类型一：同步本地操作到服务器
	private void doSynchroLocalOP(Intent intent) {
		// Without a network the job fails at once, before the shelf list or the log is touched.
		if (getNetworkState() == ReaderEnum.NetState.Disconected) {
			sendFailedMessage("网络未连接,请求失败");
			return;
		} else {
			// Shallow copy of the shared shelf list: merging below edits book objects that
			// AppContext.shelfBookList also holds, but books it adds go only into this copy.
			List<ShelfBookColligate> shelfBookListLocal = new ArrayList<ShelfBookColligate>();// 记录本地原来数据
			for (ShelfBookColligate localBook : AppContext.shelfBookList) {
				shelfBookListLocal.add(localBook);
			}
			if (AppContext.user != null) {
				// 1、先同步操作到网络
				try {
					JSONArray jArray = BookShelfDao.getLocalOpLog();
					if (jArray != null && jArray.length() > 0) {
						// 有操作
						StringBuilder opStr = new StringBuilder();
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject jObject = jArray.getJSONObject(i);
							// Each logged entry becomes time|operation|param followed by ||, so
							// two entries give T1|op1|p1||T2|op2|p2||.
							opStr.append(jObject.getString("time")).append("|")
									.append(jObject.getString("operation"))
									.append("|").append(jObject.getString("param"))
									.append("||");
						}// end for
						SimpleResult sr = api.synchroLocalOp(opStr.toString());
						// A refusal returns before the write that empties the log, so the same
						// operations are sent again on the next run.
						if (!sr.isSuc()) {
							sendFailedMessage(sr.getMsg());
							return;
						}
						// 成功请求了服务器，则清空本地的操作日志
						BookShelfDao.writeOpLog(new JSONArray().toString());
					}// end if
				} catch (Exception e) {
					// Any parse, network or write failure ends the job before the shelf pull, with
					// the exception message as the failure text.
					CommonUtil.printTrace(e);
					sendFailedMessage(e.getMessage());
					return;
				}
			} else {
				// 没有登录也没书，那就不用走这个流程了
				if (shelfBookListLocal.size() == 0) {
					// Signed out with an empty shelf: there is nothing to merge, so success is
					// sent with no data.
					sendSuccessMessage();
					return;
				} else {
					// 没有登录，但是有书，去服务器下载最新的数据
					String ids = "";
					for (ShelfBookColligate localBook : shelfBookListLocal) {
						ids += localBook.bookId + "|";
					}
					try {
						SimpleResult sr = api.getBookShelfDataByIds(ids);
						if (!sr.isSuc()) {
							sendFailedMessage(sr.getMsg());
						} else {
							List<ServerShelfBookInfo> serverList = (List<ServerShelfBookInfo>) sr
									.getObjectContent();
							if (serverList.size() > 0) {
								for (ServerShelfBookInfo serverbook : serverList) {
									ShelfBookColligate localBook = BookShelfBusiness
											.getShelfBook(serverbook.bookId,
													shelfBookListLocal);
									// A server book missing locally is added; a known one takes
									// the server's state, chapter name and ids, and is flagged for
									// a catalog download only when lastUpdateTime differs.
									// Example: local 100 against server 120 sets isHaveUpdate and
									// needDownloadCatalog to 1, and lastUpdateTime becomes 120.
									if (localBook == null) {
										localBook = ShelfBookColligate
												.getShelfBookByServer(serverbook);
										shelfBookListLocal.add(localBook);
									} else {
										localBook.bookStateName = serverbook.bookStateName;
										localBook.isHaveUpdate = (localBook.lastUpdateTime == serverbook.lastUpdateTime ? 0
												: 1);
										localBook.needDownloadCatalog = localBook.isHaveUpdate;
										localBook.lastUpdateTime = serverbook.lastUpdateTime;
										localBook.lastChapterName = serverbook.lastChapterName;
										localBook.maxChapterId = serverbook.lastChapterId;
									}
								}// end for
							}// end if
							// 没有登陆也要把数据备份在文件夹中
							BookInfoDao.saveShelfBookList2File(shelfBookListLocal);
							sendObjectMessage(ServiceConstants.RESULT_SUCCESS,
									shelfBookListLocal);
						}// end if
					} catch (Exception e) {
						CommonUtil.printTrace(e);
						sendObjectMessage(ServiceConstants.RESULT_FAILED,
								e.getMessage());
						return;
					}
				}// end else
				// The signed-out path ends here in every case; the user-shelf pull below runs only
				// for signed-in users.
				return;
			}
			// 2、同步操作成功再拉取书架数据
			try {
				// Reached only after the log was pushed successfully or was empty.
				SimpleResult sr = api.getUserBookShelfData();
				if (sr.isSuc()) {
					List<ServerShelfBookInfo> serverList = (List<ServerShelfBookInfo>) sr
							.getObjectContent();
					// The merge starts from the list deleteRemovedBook returns for the snapshot
					// and the server list, not from the snapshot itself.
					List<ShelfBookColligate> rLocalBookList = BookShelfBusiness
							.deleteRemovedBook(shelfBookListLocal, serverList);
					for (ServerShelfBookInfo serverbook : serverList) {
						ShelfBookColligate localBook = BookShelfBusiness.getShelfBook(
								serverbook.bookId, rLocalBookList);
						if (localBook == null) {
							localBook = ShelfBookColligate.getShelfBookByServer(serverbook);
							rLocalBookList.add(localBook);
						} else {
							localBook.bookStateName = serverbook.bookStateName;
							localBook.isHaveUpdate = (localBook.lastUpdateTime == serverbook.lastUpdateTime ? 0
									: 1);
							localBook.needDownloadCatalog = localBook.isHaveUpdate;
							localBook.lastUpdateTime = serverbook.lastUpdateTime;
							localBook.lastChapterName = serverbook.lastChapterName;
							localBook.maxChapterId = serverbook.lastChapterId;
						}
					}// end for
					// The merged list is saved to file and sent in obj; AppContext.shelfBookList
					// itself is not reassigned here.
					BookInfoDao.saveShelfBookList2File(rLocalBookList);
					sendObjectMessage(ServiceConstants.RESULT_SUCCESS,
							rLocalBookList);
				} else {
					sendFailedMessage(sr.getMsg());
				}
			} catch (Exception e) {
				CommonUtil.printTrace(e);
				sendFailedMessage(e.getMessage());
			}
		}
	}

	// 处理类型二：检查是否要下载目录和章节正文的功能
	private void doCheckDownloadCatalogAndContent(Intent intent) {
		List<ShelfBookColligate> list = AppContext.shelfBookList;
		// Runs only online and with a non-empty shelf; this job never sends a reply.
		if (getNetworkState() != ReaderEnum.NetState.Disconected && list.size() != 0) {
			for (ShelfBookColligate localBook : list) {
				// Only books flagged by the shelf sync are fetched; a failed catalog download
				// keeps the flag, so a later run tries again.
				if (localBook.needDownloadCatalog == 1) {
					// 下载最新的目录
					SimpleResult sr = BookCatalogDao
							.downLoadAndSaveCatalogByBookId(localBook.bookId);
					if (sr.isSuc()) {
						BookCatalog bookCatalog = (BookCatalog) sr
								.getObjectContent();
						// Flags change on the shared book object, and saveLocalBook2File below
						// persists them.
						localBook.needDownloadCatalog = 0;
						// 已经收藏的情况下检查是否要自动缓存内容
						if (localBook.autoDownloadContent == 1) {
							// Chapter ids come from the fresh catalog, the book's
							// realStartChapterId and the configured auto-download setting;
							// autoDownloadContent is cleared only when that download succeeds, so
							// a failure is retried on a later run.
							ArrayList<Integer> chapterIdList = BookCatalogBusiness
									.getAutoCacheContentChapterIdList(
											localBook.realStartChapterId,
											bookCatalog, Configs.Auto_Download_Chapter_Content);
							boolean suc = doDownloadChapterContent(
									localBook.bookId, chapterIdList);
							if (suc) {
								localBook.autoDownloadContent = 0;
							}
						}
						BookInfoDao.saveLocalBook2File(localBook);
					}
				}
			}// end foreach
		}
	}

	// 处理类型三：下载所传递进来的书籍章节内容
	private void doDownloadChapterContent(Intent intent) {
		// The bookId extra defaults to 0 when it is absent.
		ArrayList<Integer> ids = intent
				.getIntegerArrayListExtra("chapterIds");
		int bookId = intent.getIntExtra("bookId", 0);
		boolean suc = doDownloadChapterContent(bookId, ids);
		// Only success is reported; a failed download or no network sends nothing.
		if (suc) {
			sendSuccessMessage();// 发送成功的消息
		}
	}

	/**
	 * Returns false without calling the DAO when offline; true only when the DAO result reports
	 * success.
	 */
	private boolean doDownloadChapterContent(int bookId,
			ArrayList<Integer> ids) {
		boolean suc = false;
		if (getNetworkState() != ReaderEnum.NetState.Disconected) {
			SimpleResult sr = ChapterContentDao.downloadAndSaveChapterContent(
					bookId, ids);
			if (sr.isSuc()) {
				suc = true;
			}
		}
		return suc;
	}

	// 类型四：缓存章节内容
	private void autoCacheBookContent(Intent intent) {
		// Unlike the check job, this fetches the catalog without a network test or a flag check,
		// passes 6 where that job passes the Configs value, and sends no reply.
		ShelfBookColligate shelfBook = (ShelfBookColligate) intent
				.getSerializableExtra("shelfBook");
		SimpleResult sr = BookCatalogDao.downLoadAndSaveCatalogByBookId(shelfBook.bookId);
		BookCatalog bookCatalog = (BookCatalog) sr.getObjectContent();
		ArrayList<Integer> chapterIdList = BookCatalogBusiness.getAutoCacheContentChapterIdList(shelfBook.realStartChapterId,
																								bookCatalog, 
																								6);
		doDownloadChapterContent(shelfBook.bookId, chapterIdList);
	}
	
	//类型五：增量添加收藏
	private void addAllBookToShelfRequest(Intent intent) {
		List<ShelfBookColligate> shelfBookList = AppContext.shelfBookList;
		// A null or empty shared list does nothing.
		if(shelfBookList != null && shelfBookList.size() > 0) {
			StringBuilder opStr = new StringBuilder();
			JSONArray jArray = new JSONArray();
			// Every shelf book becomes an add with operation code 1 and the current time, in the
			// same time|operation|param|| form as the log push. Matching log entries are built
			// alongside so they can be stored if the request fails.
			for(ShelfBookColligate shelfBookColligate : shelfBookList) {
				opStr.append(System.currentTimeMillis()).append("|").append(1).append("|")
						.append(shelfBookColligate.bookId).append("||");
				JSONObject jObject = BookShelfDao.getOpJsonObject(1, shelfBookColligate.bookId);
				if(jObject != null)
					jArray.put(jObject);
			}
			try {
				SimpleResult sr = api.synchroLocalOp(opStr.toString());
				// On success nothing is sent back and nothing is logged.
				if (!sr.isSuc()) {
					sendFailedMessage(sr.getMsg());
					// Appended one by one, so operations already in the log are kept.
					for (int i = 0; i < jArray.length(); i++)
						BookShelfDao.writeOpLog(jArray.optJSONObject(i));
				}
			} catch (Exception e) {
				// Replied and stored as a refusal is, so the operations are tried again later.
				CommonUtil.printTrace(e);
				sendFailedMessage(e.getMessage());
				for (int i = 0; i < jArray.length(); i++)
					BookShelfDao.writeOpLog(jArray.optJSONObject(i));
			}
		}
	}
	
	/**
	 * Passes the service as the Context; used by the sync, check and download jobs.
	 */
	private ReaderEnum.NetState getNetworkState() {
		return NetworkHelper.getNetState(this);
	}
}
