/*
 * Manages background downloading of book chapters with at most three worker threads at a time and
 * reports to registered observers. Each DownloadTask holds one book's list of chapters still to
 * fetch, and downloadTaskMap keeps the tasks in the order they were added. addDownloadTask starts
 * a worker when fewer than three are running. Each worker empties its task's list from the front
 * and then, under lockObj, removes its task and itself and starts a worker for the next free task.
 * Any pending task and worker make isDownloading true, and cancel or destroy only ask workers to
 * stop between chapters.
 */
package com.zalratec.tiexuereader.business;

import android.content.Context;

import com.zalratec.tiexuereader.AppContext;
import com.zalratec.tiexuereader.dao.ChapterContentDao;
import com.zalratec.tiexuereader.entity.BookChapter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

/**
 * 管理书籍的下载
 * 
 */
public class DownloadManager
{
	
	// /////////下载进度/////////
	public static final byte maxTaskCnt = 3;// 同时下载书籍的最大数量
	public static final byte MSG_UPDATE_BOOKITEM = 1;// 更新下载状态
	public final static byte MSG_SHOW_TOAST = 3;
	
	// /////////////////下载管理器向实现了IDownloadMsgCallBack接口的调用者发送消息//////////////////////////
	public static interface IDownloadMsgCallBack	{	void handle(int what, Object msg);	}
	/**
	 * Vector keeps add and remove synchronized on the list itself, which is the same lock
	 * broadcastMessage holds while it calls observers.
	 */
	private Vector<IDownloadMsgCallBack> observers = new Vector<IDownloadMsgCallBack>();
	/** 注册成为下载管理的观察者	 */
	public void registerObserver(IDownloadMsgCallBack cb)
	{
		observers.add(cb);
	}
	
	/**
	 * 向注册了下载管理器的调用者发送信息
	 * 
	 * @param broadcastMessage
	 * @param data
	 */
	public void broadcastMessage(int broadcastMessage, Object data)
	{
		// Locking on the Vector stops observers from being added or removed while the loop runs. A
		// callback that registers or unregisters from another thread waits until every observer
		// has been called.
		synchronized (observers)
		{
			for (IDownloadMsgCallBack o : observers)
				o.handle(broadcastMessage, data);
		}
	}
	
	/** 从观察者中移除观察者 */
	public void unregisterObserver(IDownloadMsgCallBack cb)
	{
		observers.removeElement(cb);
	}
	// ////////////////////////////////////////////////////////////////////////////

	/**
	 * 检测是否有书籍下载任务
	 * 
	 * @return
	 */
	public boolean isDownloading()
	{
		synchronized (lockObj)
		{
			// True while any task is queued or any worker is alive, so a worker that finishes its
			// last chapter still counts until it removes itself in run.
			return downloadTaskMap.size() > 0 || workThreads.size() > 0;
		}
	}
	
	// ///////////内部工作线程///////////////
	private class workThread extends Thread
	{
		/**
		 * Worker owning one book's task. It consumes that task's chapter list in place, so the
		 * task's remaining count drops as chapters are taken.
		 */
		private final DownloadTask task;
		/**
		 * Volatile so that doStop, called from another thread, is seen at the next check of the
		 * loop.
		 */
		private volatile boolean isRunning = false;

		private workThread(DownloadTask task)
		{
			setPriority(NORM_PRIORITY);
			this.task = task;
			isRunning = true;
		}

		public void doStop()
		{
			this.isRunning = false;
		}

		int getBookId()
		{
			return task.getBookId();
		}

		@Override
		public void run()
		{
			Thread.setDefaultUncaughtExceptionHandler(AppContext.getInstance().appException);
			// The stop flag is checked only between chapters, so a chapter being downloaded still
			// finishes after doStop.
			while (isRunning && task.needDownloadChapters.size() > 0)
			{
				BookChapter chapter = task.needDownloadChapters.get(0);
				// The chapter is taken off the front before its download, so a failed download is
				// not retried by this worker.
				task.needDownloadChapters.remove(0);
				// Already downloaded chapters are dropped without a network call, and they still
				// count as done in getDownloadedChapterCount.
				if (chapter == null || chapter.hasDownLoad())
					continue;

				ChapterContentDao.downloadAndSaveChapterContent(task.bookId, chapter.chapterId);
			}

			// Once the loop exits, either the worker was stopped or the list is empty. This also
			// covers a cancelled book, whose task is already gone from the map, so only the worker
			// is removed before the next task is picked.
			if (isRunning && task.needDownloadChapters.size() > 0) {
			} else
			{
				// When the list is used up, drop this book's task and this worker, then look for
				// the oldest queued task that no worker holds yet.
				synchronized (lockObj)
				{
					downloadTaskMap.remove(task.bookId);
					workThreads.removeElement(this);
					// 取下一本书籍的下载任务
					DownloadTask ntask = getFirstDownloadTask();
					if(ntask != null){
						workThread thread = new workThread(ntask);
						workThreads.add(thread);
						thread.start();
					}
				}
			}
		}
	}

	// ///////////////初始化/////////////////////////////
	private final Context mContext;
	private final LinkedHashMap<Integer, DownloadTask> downloadTaskMap = new LinkedHashMap<Integer, DownloadTask>();
	private final Vector<workThread> workThreads = new Vector<workThread>();
	private long lastSendMsgDate = System.currentTimeMillis();

	public DownloadManager(Context context) {
		mContext = context;
	}

	/**
	 * 取消下载
	 * 
	 * @param bookId
	 */
	public void cancelTaskByBookId(int bookId)
	{

		// Unknown or finished books return early, so their workers are not touched.
		if (!checkBookIsDownloadingById(bookId))
			return;

		// 清除任务
		synchronized (lockObj)
		{
			downloadTaskMap.remove(bookId);

			// Workers are only flagged to stop. Each one removes itself from workThreads at the
			// end of its own run.
			for (workThread thread : workThreads)
				if (bookId == thread.getBookId())
					thread.doStop();
		}
	}

	/**
	 * [业务方法]检测书籍是否正在下载
	 * 
	 * @param bookId
	 */
	public boolean checkBookIsDownloadingById(int bookId)
	{
		synchronized (lockObj)
		{
			return downloadTaskMap.get(bookId) != null;
		}
	}

	/**
	 * 释放资源
	 */
	public void destroy()
	{
		// Workers are stopped and dropped from the list, and the task map is cleared. A worker
		// that then ends its run finds no task, so it starts nothing new.
		if (workThreads != null)
		{
			for (workThread thread : workThreads)
				thread.doStop();
			workThreads.removeAllElements();
		}

		synchronized (lockObj)
		{
			downloadTaskMap.clear();
		}
	}

	private Object lockObj = new Object();

	public DownloadTask getDownloadTaskByBookId(int bookId)
	{
		synchronized (lockObj)
		{
			return downloadTaskMap.get(bookId);
		}
	}

	/**
	 * 下载书籍
	 * 
	 */
	public void addDownloadTask(DownloadTask task)
	{
		if (task == null || checkBookIsDownloadingById(task.getBookId())) // 如果已经在下载了，则不重复下载
			return;

		synchronized (lockObj)
		{
			// The task is stored even when three workers are already busy. A finishing worker
			// picks it up later in its run method.
			downloadTaskMap.put(task.getBookId(), task);
			
			// At most maxTaskCnt (3) workers run at once, and extra tasks wait in the map. The new
			// worker takes the oldest queued task that no worker holds yet.
			if (workThreads.size() < maxTaskCnt){
				DownloadTask ntask = getFirstDownloadTask();
				if(ntask != null){
					workThread thread = new workThread(ntask);
					workThreads.add(thread);
					thread.start();
				}
				else
					return;
			}			
		}
	}

	/**
	 * Returns the first task, in insertion order, that no running worker holds, or null. Example:
	 * tasks for books 7, 8 and 9, with a running worker on 7, give the task for 8.
	 */
	public DownloadTask getFirstDownloadTask()
	{
		synchronized (lockObj)
		{
			// 跳过已有工作线程在下载的书籍（已停止的线程不算）
			tasks: for (DownloadTask task : downloadTaskMap.values()) {
				synchronized (workThreads) {
					for (workThread thread : workThreads)
						if (thread.isRunning && thread.getBookId() == task.getBookId())
							continue tasks;
				}
				return task;
			}
		}
		return null;
	}
	
	/**
	 * [内部类]书籍的下载任务
	 * 
	 */
	public static class DownloadTask
	{
		/**
		 * Key in downloadTaskMap and the only field compared by equals.
		 */
		private final int bookId;
		private List<BookChapter> needDownloadChapters;
		/**
		 * Fixed at construction, and 0 when the list was null, while the list itself shrinks as a
		 * worker consumes it.
		 */
		private final int totalNeedChapterCount; // 需要下载的总章节数

		private DownloadTask(int id, List<BookChapter> needDownloadChapters) {
			bookId = id;
			this.needDownloadChapters = needDownloadChapters;
			if (needDownloadChapters == null)
				totalNeedChapterCount = 0;
			else{
				totalNeedChapterCount = this.needDownloadChapters.size();
			}
		}

		/**
		 * 返回一个新的DownloadTask实例
		 * 
		 * @param id
		 * @param needDownloadChapters
		 * @return
		 */
		public static DownloadTask getNewDownloadTask(int id, List<BookChapter> needDownloadChapters)
		{
			// The constructor is private, so tasks are created only through this factory.
			return new DownloadTask(id, needDownloadChapters);
		}

		@Override
		public boolean equals(Object o){
			if (o == this)
				return true;
			if (o == null || !(o instanceof DownloadTask))
				return false;
			DownloadTask ot = (DownloadTask) o;

			return bookId == ot.bookId;
		}

		
		
// ////////////////////
		public int getBookId()						{ return bookId; }
		/**
		 * Counts chapters taken off the list by a worker. Example: a task built with 10 chapters
		 * and 4 left reports 6.
		 */
		public int getDownloadedChapterCount()	{ return getTotalNeedChapterCount() - getNeedDownloadChapterCount(); }
		public int getNeedDownloadChapterCount(){ return needDownloadChapters.size(); }
		public int getTotalNeedChapterCount()	{ return totalNeedChapterCount; }
// ///////////////// 
	}

	
}
