/*
 * Shows the details of one bookstore book, whose id and name come from the launching intent.
 * onCreate builds the cover image options, binds the views in initView, then initData sets the
 * title and starts BookInfoTask. The task shows the loading view and fetches the details off the
 * main thread through the book store manager. On success it stores them in bookInfo and calls
 * setData, which fills the cover, text, buttons and the chapter, recommendation and comment lists.
 * On failure the fail layout is shown, and tapping it runs a new task for the same bookId.
 */
package com.zalratec.tiexuereader.ui;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalratec.tiexuereader.AppContext;
import com.zalratec.tiexuereader.R;
import com.zalratec.tiexuereader.assistant.ActivityJumpControl;
import com.zalratec.tiexuereader.entity.StoreBookDetailInfo;
import com.zalratec.tiexuereader.entity.baseEntity.SimpleResult;
import com.zalratec.tiexuereader.mix.DirectStartReadTask;
import com.zalratec.tiexuereader.ui.base.BaseActivity;
import com.zalratec.tiexuereader.utils.CommonUtil;
import com.zalratec.tiexuereader.utils.DateTimeUtil;

public class BookStoreBookDetailActivity extends BaseActivity {
	
	/**
	 * These two layouts and bookAllInfoLayout are switched together by BookInfoTask, so that only
	 * one of the loading, failed or loaded states is visible at a time.
	 */
	LinearLayout listLoading, loadFaillayout;
	
	ScrollView bookAllInfoLayout;//书目所有内容的底层layout
	
	ImageView imageViewBack;//返回按钮
	TextView textViewTitle;//标题
	
	ImageView bookCoverImageView;//图书封面
	TextView bookNameTextView;//书名
	RatingBar bookScoreRatingBar;//图书评分
	TextView authorNameTextView;//作者名
	TextView stateNameTextView;//状态名
	Button startReadButton;//开始阅读
	Button addShelfButton;//加入书架
	
	TextView bookDescribeTitleTextView;//“图书简介”
	TextView bookDescribeTextView;//图书简介
	ImageView bookDescribeSpreadImageView;//图书简介展开按钮
	
	TextView bookCatalogTitleTextView;//书籍“目录”Title
	LinearLayout bookCatalogContentLayout;//包含每章目录名称的布局
	TextView bookCatalogMoreTextView;//“更多目录章节”
	
	TextView bookRelatedTitleTextView;//图书推荐
	LinearLayout bookRelatedContentLayout;//图书推荐的书籍名称列表
	
	TextView bookCommentTitleTextView;//书籍“评论”Title
	LinearLayout bookCommentContentLayout;//包含每条评论的布局
	TextView bookCommentMoreTextView;//“更多评论”
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	
	Integer bookId;
	String bookName;
	
	/**
	 * Stays null until a BookInfoTask succeeds; setData does nothing while it is null.
	 */
	StoreBookDetailInfo bookInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to 0 when the intent has no "bookId" extra, and that 0 is still passed to the
		// task.
		bookId = getIntent().getIntExtra("bookId", 0);
		bookName = getIntent().getStringExtra("bookName");
		setContentView(R.layout.ui_bookstore_book_detail);

		// The same default cover is shown while loading, for an empty URL and when loading fails.
		// Memory and disk caching are both on, and RGB_565 uses 2 bytes per pixel instead of the 4
		// bytes of ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.book_default_cover) 
		// resource or drawable
		.showImageForEmptyUri(R.drawable.book_default_cover) 
		// resource or drawable
		.showImageOnFail(R.drawable.book_default_cover) 
		// resource or drawable
		.cacheInMemory(true) // 加载图片时会在内存中加载缓存
		.cacheOnDisk(true) // 加载图片时会在磁盘中加载缓存
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		// initView must run first, because initData writes to textViewTitle and the task toggles
		// layouts that initView looks up.
		initView();
		initData();
	}

	
	private void initView(){
		
		listLoading = (LinearLayout) findViewById(R.id.view_loading);
		loadFaillayout = (LinearLayout) findViewById(R.id.view_load_fail);
		
		bookAllInfoLayout = (ScrollView) findViewById(R.id.bookstore_bookinfo_scroll_layout);
		
		imageViewBack = (ImageView) findViewById(R.id.backbutton);
		textViewTitle = (TextView) findViewById(R.id.title);
		
		bookCoverImageView = (ImageView) findViewById(R.id.bookstore_bookdetail_cover);
		bookNameTextView = (TextView) findViewById(R.id.bookstore_bookdetail_bookname_textview);
		bookScoreRatingBar = (RatingBar) findViewById(R.id.bookstore_bookdetail_score_ratingbar);
		authorNameTextView = (TextView) findViewById(R.id.bookstore_bookdetail_author_textview);
		stateNameTextView = (TextView) findViewById(R.id.bookstore_bookdetail_state_textview);
		startReadButton = (Button) findViewById(R.id.bookstore_bookdetail_read_button);
		addShelfButton = (Button) findViewById(R.id.bookstore_bookdetail_add_shelf_button);
		
		bookDescribeTitleTextView = (TextView) findViewById(R.id.item_book_describe_title);
		bookDescribeTextView = (TextView) findViewById(R.id.item_book_describe);
		bookDescribeSpreadImageView = (ImageView) findViewById(R.id.book_describe_spread_button);
		
		bookCatalogTitleTextView = (TextView) findViewById(R.id.book_catalog_title_textview);
		bookCatalogContentLayout = (LinearLayout) findViewById(R.id.book_catalog_content_layout);
		bookCatalogMoreTextView = (TextView) findViewById(R.id.book_catalog_more_textview);
		
		bookRelatedTitleTextView = (TextView) findViewById(R.id.bookinfo_related_title_textview);
		bookRelatedContentLayout = (LinearLayout) findViewById(R.id.book_related_content_layout);
		
		bookCommentTitleTextView = (TextView) findViewById(R.id.book_comment_title_textview);
		bookCommentContentLayout = (LinearLayout) findViewById(R.id.book_comment_content_layout);
		bookCommentMoreTextView = (TextView) findViewById(R.id.book_comment_more_textview);
		
		//对返回按钮事件进行处理
		imageViewBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		// Retry starts a new BookInfoTask instance because an AsyncTask can be executed only once.
		loadFaillayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				new BookInfoTask().execute(bookId);
			}
		});
	}
	
	private void initData(){
		//填写标题文本
		textViewTitle.setText(bookName);
		//调用异步任务，加载图书信息
		
		new BookInfoTask().execute(bookId);
	}
	
	/**
	 * 将已加载的bookInfo数据写入界面
	 */
	private void setData(){
		if(bookInfo != null){
			// The final local lets the anonymous listeners below capture this exact detail object.
			final StoreBookDetailInfo item = bookInfo;
			//加载图书封面
			imageLoader.displayImage(item.getBookCoverUrl(), bookCoverImageView, options);
			//加载图书名
			bookNameTextView.setText(item.getBookName());
			//加载作者名
			authorNameTextView.setText("作者:" + item.getAuthorName());
			//加载图书状态
			stateNameTextView.setText("状态:" + item.getBookStateName());
			//对“开始阅读”的按钮的监听
			startReadButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// The book id is passed both to the constructor and as the execute argument.
					new DirectStartReadTask(BookStoreBookDetailActivity.this, item.getBookID()).execute(item.getBookID());
				}
			});
			//对“加入书架”的按钮的监听
			addShelfButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					AppContext.getInstance().bookStoreManager.addBook2BookShelf(item.getBookID(), BookStoreBookDetailActivity.this);
				}
			});
			
			//加载图书简介
			if(item.getBookSummary().length() > 50){
				bookDescribeTextView.setText(item.getBookSummary().subSequence(0, 50) + "...");
				bookDescribeSpreadImageView.setVisibility(View.VISIBLE);
				bookDescribeSpreadImageView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						bookDescribeTextView.setText(item.getBookSummary());
						bookDescribeSpreadImageView.setVisibility(View.GONE);
					}
				});
			}else{
				bookDescribeTextView.setText(item.getBookSummary());
				bookDescribeSpreadImageView.setVisibility(View.GONE);
			}
			
			final ActivityJumpControl jumpControl = ActivityJumpControl.getInstance(this);
			//加载图书目录章节
			for(StoreBookDetailInfo.BookDetailChapter item_chapter : item.getChapterList()){
				TextView cTextView = new TextView(this);
				cTextView.setTextColor(getResources().getColor(R.color.black_gray));
				cTextView.setTextSize(14.0f);
				cTextView.setText(item_chapter.chapterName);
				cTextView.setPadding(5, 10, 5, 10);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
		                LinearLayout.LayoutParams.MATCH_PARENT,
		                LinearLayout.LayoutParams.WRAP_CONTENT);
				bookCatalogContentLayout.addView(cTextView, layoutParams);
			}
			// For now the "more chapters" link only shows a placeholder notification.
			bookCatalogMoreTextView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					CommonUtil.notify(BookStoreBookDetailActivity.this, "todo进入目录页面...");
				}
			});
			
			//加载推荐图书
			LayoutInflater mInflater = LayoutInflater.from(this);  
			// Each recommendation inflates its own row. Because it is inflated with a null parent,
			// the root layout params from the XML are not applied. The row's click opens that
			// book's detail page through jumpControl and then calls defaultFinish.
			for(final StoreBookDetailInfo.BookDetailRecommend item_recommend : item.getRecommendList()){
				View relatedView = mInflater.inflate(R.layout.plug_bookdetail_related_item, null);
				ImageView imageViewRelatedCover = (ImageView) relatedView.findViewById(R.id.bookdetail_related_cover_imageview);
				TextView textViewRelatedName = (TextView) relatedView.findViewById(R.id.bookdetail_related_bookname_textview);
				
				relatedView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						jumpControl.gotoBookInfoDetail(item_recommend.bookId, item_recommend.bookName);
						defaultFinish();
					}
				});
				
				imageLoader.displayImage(item_recommend.coverUrl, imageViewRelatedCover, options);
				textViewRelatedName.setText(item_recommend.bookName);
				bookRelatedContentLayout.addView(relatedView);
			}
			bookCommentTitleTextView = (TextView) findViewById(R.id.book_comment_title_textview);
			bookCommentContentLayout = (LinearLayout) findViewById(R.id.book_comment_content_layout);
			bookCommentMoreTextView = (TextView) findViewById(R.id.book_comment_more_textview);
			// Inflates one row per comment with its author name, content and time, the time
			// formatted by DateTimeUtil.getSimpleDate.
			for(StoreBookDetailInfo.BookDetailComment item_comment : item.getCommentList()){
				View relatedView = mInflater.inflate(R.layout.plug_bookdetail_comment_item, null);
				TextView textViewAuthor = (TextView) relatedView.findViewById(R.id.bookdetail_comment_author);
				TextView textViewTime = (TextView) relatedView.findViewById(R.id.bookdetail_comment_time);
				TextView textViewContent = (TextView) relatedView.findViewById(R.id.bookstore_book_comment_content_textview);
				textViewAuthor.setText(item_comment.cName);
				textViewContent.setText(item_comment.content);
				textViewTime.setText(DateTimeUtil.getSimpleDate(item_comment.time));
				bookCommentContentLayout.addView(relatedView);
			}
		}
	}
	
	/**
	 * 获取图书详情信息并显示到界面
	 *
	 */
	public class BookInfoTask extends AsyncTask<Integer, Integer, SimpleResult>{

		/**
		 * Runs on the UI thread before the fetch and shows only the loading view.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			listLoading.setVisibility(View.VISIBLE);
			loadFaillayout.setVisibility(View.GONE);
			bookAllInfoLayout.setVisibility(View.GONE);
		}
		
		@Override
		protected SimpleResult doInBackground(Integer... params) {
			// params[0] is the bookId given to execute. This runs on a worker thread so that the
			// manager call does not block the UI.
			int bookId = params[0];
			return AppContext.getInstance().bookStoreManager.getBookDetailInfo(bookId);
		}
		
		/**
		 * Runs on the UI thread. On success the object content is cast to StoreBookDetailInfo, so
		 * the manager must put that type there. On failure the retry layout and the result's
		 * message are shown.
		 */
		protected void onPostExecute(final SimpleResult result) {
			super.onPostExecute(result);
			if(result.isSuc()){
				bookInfo = (StoreBookDetailInfo) result.getObjectContent();
				listLoading.setVisibility(View.GONE);
				loadFaillayout.setVisibility(View.GONE);
				bookAllInfoLayout.setVisibility(View.VISIBLE);
				//将内容写入界面
				setData();
			}else{
				listLoading.setVisibility(View.GONE);
				loadFaillayout.setVisibility(View.VISIBLE);
				bookAllInfoLayout.setVisibility(View.GONE);
				CommonUtil.notify(BookStoreBookDetailActivity.this, result.getMsg());
			}
		}
	}	
}
