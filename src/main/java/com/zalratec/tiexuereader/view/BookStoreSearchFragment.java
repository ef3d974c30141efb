/*
 * Shows a book-store search screen. On first show it fetches hot keywords and lays them out as
 * tappable coloured words. A typed or tapped keyword runs a paged search whose first page replaces
 * the result list. Work runs in two AsyncTasks and in plain threads; the threads hand results back
 * through two Handlers, which update the adapter and end the list's loading state via onLoad.
 * mDataList holds the pages loaded so far and is shared by the first-page task, load-more and
 * refresh, while searchCount ties each load-more reply to the search that asked for it.
 */
package com.zalratec.tiexuereader.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.zalratec.tiexuereader.AppConfig;
import com.zalratec.tiexuereader.AppContext;
import com.zalratec.tiexuereader.R;
import com.zalratec.tiexuereader.adapter.BookStoreBookListAdapter;
import com.zalratec.tiexuereader.assistant.ActivityJumpControl;
import com.zalratec.tiexuereader.entity.StoreBookItemInfo;
import com.zalratec.tiexuereader.entity.StoreCommonBookList;
import com.zalratec.tiexuereader.entity.baseEntity.SimpleResult;
import com.zalratec.tiexuereader.ui.base.BaseFragment;
import com.zalratec.tiexuereader.utils.CommonUtil;
import com.zalratec.tiexuereader.widget.ResultExhibitionView;
import com.zalratec.tiexuereader.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class BookStoreSearchFragment extends BaseFragment  implements XListView.IXListViewListener{
	
	LinearLayout listLoading;
	ResultExhibitionView loadFaillayout;
	LinearLayout keywordsLayout;
	private XListView mListView;
	private EditText editSearchContent;
	private ImageView imageViewSearchComman;
	private ImageView imageViewClear;
	private BookStoreBookListAdapter mAdapter;
	/**
	 * Pages loaded for the current search: null until the first successful search, replaced by
	 * each new search and extended in place by load-more.
	 */
	private StoreCommonBookList mDataList;
	BookStoreSearchKeywordsTask keywordsTask;
	private String searchKey="";
	/** Counts the searches run, so a page asked for by an earlier search is not appended. */
	private int searchCount;
	
	/**
	 * A Handler built with no looper binds to the thread that constructs the fragment, so the list
	 * and adapter changes below happen there rather than on the worker thread. what 0 rebinds
	 * mDataList; any other value only stops the spinner.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mRefreshHandler = new Handler() {
        public void handleMessage(Message msg) {
        	super.handleMessage(msg);
        	mListView.stopRefresh();
        	switch (msg.what) {
			case 0:
				mAdapter.setList(mDataList);
				break;
			default:
				break;
			}
        	onLoad();
        }
    };
    
    @SuppressLint("HandlerLeak")
	private Handler mLoadMoreHandler = new Handler() {
        public void handleMessage(Message msg) {
        	super.handleMessage(msg);
        	switch (msg.what) {
			case 0:
				// Example: search 1 asks for page 2 with arg1 = 1; the user searches again, so
				// searchCount becomes 2; the reply arrives with 1 != 2 and is dropped instead of
				// mixing old results into the new list.
				if(msg.arg1!=searchCount)
					break;
				StoreCommonBookList appendList=(StoreCommonBookList)msg.obj;
				mDataList.getBookItems().addAll(appendList.getBookItems());
				mDataList.setCurrPage(appendList.getCurrentPage());
				mAdapter.setList(mDataList);
				// Example: after page 3 of 3 has been appended, no page is left, so the footer is
				// removed and pulling up stops asking.
				if(appendList.getCurrentPage()>=appendList.getPageCount())
				{
					mListView.removeFooter(true);
				}
				break;
			// Sent by onLoadMore when nothing is loaded or the last page is already shown.
			case 1:
				mListView.removeFooter(true);
				break;
			default:
				break;
			}
        	onLoad();
        }
    };
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mActivity must be set before initView, because the adapter and click listeners built
		// there use it.
		mActivity=getActivity();
		View myView = inflater.inflate(R.layout.ui_bookstore_search, container, false);
		initView(myView);
		CommonUtil.logD("BookStoreSearchFragment onCreateView");
        return myView;
	}
	
	@Override
    public void onStart() {
    	super.onStart();
    	CommonUtil.logD("BookStoreSearchFragment onStart");
    }
	
	@Override
	public void onResume() {
		super.onResume();
		CommonUtil.logD("BookShelfFragment onResume");
	}
	@Override
    public void onPause() {
        super.onPause();
    }
	
	private void initView(View view)
	{
		listLoading = (LinearLayout)view.findViewById(R.id.view_loading);
		loadFaillayout = (ResultExhibitionView)view.findViewById(R.id.fail_result_layout);
		keywordsLayout = (LinearLayout)view.findViewById(R.id.bookstore_search_keywords);
		mListView=(XListView)view.findViewById(R.id.xlistview_search_booklist);
		// Pull-up paging is on and pull-down refresh is off; onLoad restores this same pair after
		// each load.
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(false);
		mListView.setXListViewListener(this);
		editSearchContent=(EditText)view.findViewById(R.id.edit_action_bar_search);
		imageViewSearchComman=(ImageView)view.findViewById(R.id.btn_action_bar_search);
		imageViewClear=(ImageView)view.findViewById(R.id.edit_clear);
		editSearchContent.addTextChangedListener(mTextWatcher);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
				// Reads the item from the adapter the list reports, casts it to a book entry and
				// opens its detail page by ID and name.
				StoreBookItemInfo bookItemInfo = (StoreBookItemInfo)(parent.getAdapter().getItem(position));
				ActivityJumpControl.getInstance(mActivity).gotoBookInfoDetail(bookItemInfo.getBookID(), bookItemInfo.getBookName());
			}
         });
		
		imageViewClear.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		        editSearchContent.setText("");
		    } 
		});
		imageViewSearchComman.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
				// The keyboard is hidden first so the results are not covered when the search
				// starts.
				InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				//隐藏软键盘
		        imm.hideSoftInputFromWindow(editSearchContent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		        searchBook();
		    } 
		});
		mAdapter=new BookStoreBookListAdapter(mActivity,mListView);
		mListView.setAdapter(mAdapter);
		applyScrollListener();
	}
	/**
	 * 滚动时暂停图片加载
	 */
	private void applyScrollListener()
	{
		mListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, pauseOnScroll, pauseOnFling));
	}
	
	private void initData()
	{
		keywordsTask=new BookStoreSearchKeywordsTask();
		// Starts the hot-keyword fetch; show calls this only once, on the first show.
		keywordsTask.execute(1);
	}
	
	private void searchBook()
	{
		searchKey=editSearchContent.getText().toString();
		// Whitespace-only input is rejected, but a valid key is stored and sent untrimmed.
		if (TextUtils.isEmpty(searchKey.trim())) {
			CommonUtil.notify(mActivity, "请输入关键词");
			return;
		}
		// cancel stops the keyword task's onPostExecute from running, so hot words cannot appear
		// over search results that arrive first.
		if(keywordsTask!=null){
			keywordsTask.cancel(true);
			keywordsTask = null;
		}
		// Bumped before the first-page task starts, so any load-more reply from the previous
		// search no longer matches.
		searchCount++;
		new BookStoreSearchTask().execute(1);
	}
	/**
	 * onRefresh 刷新
	 */
	@Override
	public void onRefresh() {
		// Pull-up paging is off while the refresh runs; onLoad turns it back on.
		mListView.setPullLoadEnable(false);
		new Thread()
		{
			public void run() {
				// Refetches page 1 of searchKey on a worker thread; success posts what 0, failure
				// posts what 1.
				SimpleResult result=AppContext.getInstance().bookStoreManager.searchBookList(searchKey,1,AppConfig.LIST_PAGE_SIZE);
				if(result.isSuc()){
					mRefreshHandler.sendEmptyMessage(0);
				}else{
					mRefreshHandler.sendEmptyMessage(1);
				}
				super.run();
			}
		}.start();
	}
	
	/**
	 * onLoadMore 加载更多
	 */
	@Override
	public void onLoadMore() {
		if(mDataList!=null&&mDataList.getCurrentPage()<mDataList.getPageCount()){
			mListView.setPullRefreshEnable(false); //禁用刷新
			// The next page number and the current searchCount are captured now, so a search
			// started while the thread runs cannot change what this request is tagged with.
			final  int index=mDataList.getCurrentPage()+1;
			final int search=searchCount;
			new Thread()
			{
				public void run() {
					SimpleResult result=AppContext.getInstance().bookStoreManager.searchBookList(searchKey,index,AppConfig.LIST_PAGE_SIZE);
					if(result.isSuc()){
						Message msg=mLoadMoreHandler.obtainMessage();
						msg.obj=result.getObjectContent();
						msg.arg1=search;
						mLoadMoreHandler.sendMessage(msg);
					}else{
						// A failed page only resets the footer, so the user can pull again.
						CommonUtil.notify(mActivity, result.getMsg());
						mLoadMoreHandler.sendEmptyMessage(2);
					}
					super.run();
				}
			}.start();
		}else{
			// Nothing more to page, so the handler removes the footer.
			mLoadMoreHandler.sendEmptyMessage(1);
		}
	}
	
	/**
	 * onLoad 停止加载，初始化时间
	 */
	private void onLoad() {
		// Ends both the refresh and the load-more indicators, since either path may have led here.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		Date date=new Date();
	    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	    try {
	    	mListView.setRefreshTime(df.format(date));
		} catch (Exception e) {
			// If formatting throws, a fixed label is shown in place of the time.
			mListView.setRefreshTime("刚刚");
		}
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(false);
	}
	
	private void displayHotWords(List<String> keyList)
	{
		// A failed or empty keyword list leaves the hidden-words area empty.
		if(keyList==null || keyList.size() == 0)
			return;
		// Shuffling changes the caller's list in place, and subList below is a view of that
		// shuffled list, so each show picks a different set.
		Collections.shuffle(keyList);
		//最多显示10个关键字
		int len=Math.min(10,keyList.size());
		List<String> finalList=keyList.subList(0, len);
		LayoutInflater mInflater=LayoutInflater.from(mActivity);
		// Keywords are packed into horizontal rows added to keywordsLayout; a row holds up to 9
		// characters of keyword text.
		LinearLayout lineLayout=(LinearLayout)mInflater.inflate(R.layout.ui_bookstore_search_keywords_layout, null);
		keywordsLayout.addView(lineLayout);
		int currentLen=0;
		
		for(final String keyStr:finalList){
			TextView keyTextView=(TextView)mInflater.inflate(R.layout.ui_bookstore_search_keywords_item, null);
			keyTextView.setText(keyStr);
			keyTextView.setTextColor(getResources().getColor(getRandomColor()));
			keyTextView.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) {
	    			editSearchContent.setText(keyStr);
	    			searchBook();
	    		}
	    	});
			// Example: keywords of length 4, 4 and 3: 0+4 fits (total 4), 4+4 fits (8), 3+8 = 11 >
			// 9, so a new row starts and the running count resets to 3.
			if(keyStr.length()+currentLen>9){
				lineLayout=(LinearLayout)mInflater.inflate(R.layout.ui_bookstore_search_keywords_layout, null);
				lineLayout.addView(keyTextView);
				LinearLayout spacer=new LinearLayout(mActivity);
				// A 20 by 1 spacer follows each word to separate it from the next.
				spacer.setLayoutParams(new LinearLayout.LayoutParams(20, 1));
				lineLayout.addView(spacer);
				keywordsLayout.addView(lineLayout);
				currentLen=keyStr.length();
			}else{
				lineLayout.addView(keyTextView);
				LinearLayout spacer=new LinearLayout(mActivity);
				spacer.setLayoutParams(new LinearLayout.LayoutParams(20, 1));
				lineLayout.addView(spacer);
				currentLen=currentLen+keyStr.length();
			}
			
		}
	}
	
	TextWatcher mTextWatcher = new TextWatcher() {
	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    }
	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	    }
	    @Override
	    public void afterTextChanged(Editable s) {
	    	// The clear button shows only while there is text; INVISIBLE keeps its space so the
	    	// field does not shift.
	    	if(editSearchContent.getText().toString()!=null&&!editSearchContent.getText().toString().equals(""))
			{
	    		imageViewClear.setVisibility(View.VISIBLE);
			}else{
				imageViewClear.setVisibility(View.INVISIBLE);
			}
	    }
	};
	/**
	 * The first colour is listed twice, so it is picked with chance 2/23 and each other colour
	 * with 1/23.
	 */
	int[] listColor = { R.color.general_text_color_a,R.color.general_text_color_a,
			R.color.general_text_color_b,R.color.general_text_color_c,
			R.color.general_text_color_d,R.color.general_text_color_e,
			R.color.general_text_color_f,R.color.general_text_color_g,
			R.color.general_text_color_h,R.color.general_text_color_i,
			R.color.general_text_color_j,R.color.general_text_color_k,
			R.color.general_text_color_l,R.color.general_text_color_m,
			R.color.general_text_color_n,R.color.general_text_color_o,
			R.color.general_text_color_p,R.color.general_text_color_q,
			R.color.general_text_color_r,R.color.general_text_color_s,
			R.color.general_text_color_t,R.color.general_text_color_u,
			R.color.general_text_color_v};
	Random random = new Random(System.currentTimeMillis());
    private int getRandomColor() {
        int len = listColor.length;
        // nextInt(len) returns 0 to len - 1, so the index is always in range.
        int i = random.nextInt(len);
        return listColor[i];
    }
    
    public class BookStoreSearchTask extends AsyncTask<Integer, String, SimpleResult> 
	{
		@Override
	    protected void onPreExecute() 
	    {
	        super.onPreExecute();
	        // Only the loading view stays visible until the first page returns.
	        listLoading.setVisibility(View.VISIBLE);
	        loadFaillayout.setVisibility(View.GONE);
	        mListView.setVisibility(View.GONE);
	        keywordsLayout.setVisibility(View.GONE);
	        // The old list is emptied before the new search, so no stale rows remain while it
	        // loads.
	        if(mDataList!=null)
	        	mDataList.clear();
	    }
	    
		@Override
		protected SimpleResult doInBackground(Integer... params) 
		{
			Integer index=params[0];
			// Reads searchKey when the task runs, so it uses the key saved by the searchBook call
			// that started it.
			return AppContext.getInstance().bookStoreManager.searchBookList(searchKey,index, AppConfig.LIST_PAGE_SIZE);
		}
	    @Override
	    protected void onPostExecute(SimpleResult result)
	    {
	        super.onPostExecute(result); 
	        if(result.isSuc()){
	           // The first page replaces mDataList outright; later pages are appended by the
	           // load-more handler.
	           mDataList=(StoreCommonBookList)result.getObjectContent();
	           mAdapter.setList(mDataList);
	           mListView.setVisibility(View.VISIBLE);
	           listLoading.setVisibility(View.GONE);
	        }else{
	        	// On failure the list stays hidden and only the failure view is shown.
	        	listLoading.setVisibility(View.GONE);
	        	loadFaillayout.setVisibility(View.VISIBLE);
	        }
	    }
	}

    public class BookStoreSearchKeywordsTask extends AsyncTask<Integer, String, SimpleResult> 
	{
    	@Override
	    protected void onPreExecute() 
	    {
	        super.onPreExecute();
	        // Every area is hidden while hot words load; nothing is shown if the fetch fails.
	        listLoading.setVisibility(View.GONE);
	        loadFaillayout.setVisibility(View.GONE);
	        mListView.setVisibility(View.GONE);
	        keywordsLayout.setVisibility(View.GONE);
	    }
	    
		@Override
		protected SimpleResult doInBackground(Integer... params) 
		{
			return AppContext.getApiClient().getHotWords();
		}
	    @Override
	    protected void onPostExecute(SimpleResult result)
	    {
	        super.onPostExecute(result); 
	        // The keyword area becomes visible only when the fetch succeeds.
	        if(result.isSuc()){
	        	keywordsLayout.setVisibility(View.VISIBLE);
	        	List<String> keyList=(List<String>)result.getObjectContent();
	        	displayHotWords(keyList);
	        }
	    }
	}
    
    @Override
	public void show()
	{
		// isShown makes the hot-keyword fetch happen once per fragment instance, however often it
		// is shown.
		if(! isShown) {
			initData();
			isShown = true;
		}
	}
	
	@Override
	public String getFragmentTag() {
		return "BookStoreSearchFragment";
	}

}
