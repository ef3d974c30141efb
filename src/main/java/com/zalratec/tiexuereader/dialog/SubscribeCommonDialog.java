/*
 * Drives a purchase dialog for a book chapter through a fixed sequence of panels. On creation it
 * dims the window and binds every view, then starts OrderInfoTask to fetch prices for bookChapter;
 * that result either fills the content panel or shows the failure panel. The two buy buttons start
 * SubscribeTask with type 1 (chapter) or 2 (whole book), and its result leads to the success path,
 * the insufficient-balance panel or the failure panel. Both tasks write to the view fields from
 * their UI-thread callbacks, so initView must run before either task starts. Each task's
 * onPreExecute hides every panel except loading first, so each result shows a single panel.
 */
package com.zalratec.tiexuereader.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalratec.tiexuereader.AppContext;
import com.zalratec.tiexuereader.R;
import com.zalratec.tiexuereader.api.ApiException;
import com.zalratec.tiexuereader.assistant.ActivityJumpControl;
import com.zalratec.tiexuereader.entity.BookChapter;
import com.zalratec.tiexuereader.entity.OrderInfo;
import com.zalratec.tiexuereader.entity.baseEntity.SimpleResult;

import java.io.IOException;

import org.json.JSONException;

/**
 * 根据不同情况，帮助用户完成订阅
 */
public class SubscribeCommonDialog extends Dialog implements View.OnClickListener {

	/**
	 * Receives the id of the button behind an action: buy_sure_chapter or buy_sure_whole when a
	 * subscription starts, and suc_return_button on success.
	 */
	public interface OnCustomClickListener{
		void onClick(int viewId);
	}
	private  OnCustomClickListener mClickListener;

	/**
	 * Serves as the dialog's context and is used to open the login and recharge screens through
	 * ActivityJumpControl.
	 */
	private  final Activity mActivity;
	//订阅信息
	private BookChapter bookChapter = null;


	/**
	 * Keeps bookChapter for its bookId and chapterId, which both tasks send; the displayed book
	 * and chapter names come from AppContext.currentReadingBookInfo instead.
	 */
	public SubscribeCommonDialog(Activity activity,BookChapter bookChapter){
		super(activity, R.style.Dialog);
		this.mActivity = activity;
		this.bookChapter = bookChapter;
	};

	
	/**
	 * This layout, dialog_common_buy_load and the three result layouts below are the panels the
	 * tasks swap between; only the loading panel starts visible.
	 */
	public  LinearLayout buy_content_layout;

	private TextView  buy_content_bookname;
	private TextView  buy_content_chapter_name;
//本章内容
	private TextView buy_content_chapter_price;
	private TextView buy_content_chapter_words;
//全本价格
	private TextView buy_content_whole_title_des;
	private TextView buy_content_whole_amount;
	private TextView buy_content_whole_detail_des;

	private Button buy_cancel;
	private Button buy_sure_chapter;
	private Button buy_sure_whole;
	
	public RelativeLayout dialog_common_buy_load;
	
	
	private LinearLayout buy_balance_insufficient_layout;
	private TextView    balance_insufficient_desc;
	private Button subscribe_cancel;
	private Button goto_recharge;

	private LinearLayout failed_result_show_layout;
	private Button failed_cancel;
	private Button failed_retry;
	private TextView failed_info_textview;
	
	private LinearLayout suc_result_show_layout;
	private  Button suc_return_button;
	private TextView suc_info_textview;
	
	/**
	 * The window is dimmed and the views are bound before initData starts the fetch, because that
	 * fetch's callbacks use those views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBlurEffect();
		initView();
		initData();
	}

	/**
	 * Creates a fresh OrderInfoTask on each call, because an AsyncTask can execute only once; the
	 * retry button relies on this to refetch. The argument 1 is not read by doInBackground.
	 */
	private void initData() {
		OrderInfoTask orderInfoTask = new OrderInfoTask(bookChapter.bookId,bookChapter.chapterId);
		orderInfoTask.execute(1);
	}

	private void initView() {
		setContentView(R.layout.dialog_common_buy);
		buy_content_layout  =(LinearLayout) findViewById(R.id.buy_content_layout);
		buy_content_bookname = (TextView) findViewById(R.id.buy_content_bookname);
		// AppContext.currentReadingBookInfo and its currentReadingChapter must be non-null before
		// this dialog is created, or these lines throw a NullPointerException.
		buy_content_bookname.setText(AppContext.currentReadingBookInfo.bookName);
		buy_content_chapter_name = (TextView) findViewById(R.id.buy_content_chapter_name);
		buy_content_chapter_name.setText(AppContext.currentReadingBookInfo.currentReadingChapter.chapterName);
		buy_content_chapter_price = (TextView) findViewById(R.id.buy_content_chapter_price);
		buy_content_chapter_words = (TextView) findViewById(R.id.buy_content_chapter_words);
		
		buy_content_whole_title_des = (TextView) findViewById(R.id.buy_content_whole_title_des);
		buy_content_whole_amount = (TextView) findViewById(R.id.buy_content_whole_amount);
		buy_content_whole_detail_des = (TextView) findViewById(R.id.buy_content_whole_detail_des);
		
		buy_cancel = (Button) findViewById(R.id.buy_cancel);
		buy_sure_chapter = (Button) findViewById(R.id.buy_sure_chapter);
		buy_sure_whole = (Button) findViewById(R.id.buy_sure_whole);
		
		dialog_common_buy_load = (RelativeLayout) findViewById(R.id.dialog_common_buy_load);		
		
		buy_balance_insufficient_layout = (LinearLayout) findViewById(R.id.buy_balance_insufficient_layout);
		balance_insufficient_desc = (TextView) findViewById(R.id.balance_insufficient_desc);
		subscribe_cancel = (Button) findViewById(R.id.subscribe_cancel);
		goto_recharge = (Button) findViewById(R.id.goto_recharge);

		failed_result_show_layout  = (LinearLayout) findViewById(R.id.failed_result_show_layout);
		failed_cancel  = (Button) findViewById(R.id.failed_cancel);
		failed_retry  = (Button) findViewById(R.id.failed_retry);
		failed_info_textview = (TextView)findViewById(R.id.failed_info_textview);
		
		suc_result_show_layout  = (LinearLayout) findViewById(R.id.suc_result_show_layout);
		suc_return_button = (Button) findViewById(R.id.suc_return_button);
		suc_info_textview = (TextView) findViewById(R.id.suc_info_textview);
		
		
		buy_cancel.setOnClickListener(this);
		buy_sure_chapter.setOnClickListener(this);
		buy_sure_whole.setOnClickListener(this);
		subscribe_cancel.setOnClickListener(this);
		failed_cancel.setOnClickListener(this);
		failed_retry.setOnClickListener(this);
		suc_return_button.setOnClickListener(this);
		goto_recharge.setOnClickListener(this);
		
		// Touching outside the dialog cancels it. The panel resets below show only the loading
		// view until OrderInfoTask returns.
		this.setCanceledOnTouchOutside(true);
		buy_content_layout.setVisibility(View.GONE);
		dialog_common_buy_load.setVisibility(View.VISIBLE);
		buy_balance_insufficient_layout.setVisibility(View.GONE);
		failed_result_show_layout.setVisibility(View.GONE);
		suc_result_show_layout.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id)
		{
		// Users who are not logged in are sent to login instead. Otherwise the listener is told
		// right after the task starts, before the server answers.
		case R.id.buy_sure_chapter:
			if(AppContext.user == null){
				ActivityJumpControl.getInstance(mActivity).gotoLogin();
			}else{
				// 1: 按章订阅
				SubscribeTask subscribeTask = new SubscribeTask(1,bookChapter.bookId,bookChapter.chapterId);
				subscribeTask.execute(1);
				if(mClickListener != null){
					mClickListener.onClick(id);
				}
			}

			break;
		case R.id.buy_sure_whole:
			if(AppContext.user == null){
				ActivityJumpControl.getInstance(mActivity).gotoLogin();
			}else{
				// 2: 全本订阅
				SubscribeTask subscribeTask = new SubscribeTask(2,bookChapter.bookId,bookChapter.chapterId);
				subscribeTask.execute(1);
				if(mClickListener != null){
					mClickListener.onClick(id);
				}
			}
			break;
		case R.id.buy_cancel:
			cancel();
			break;
			
		case R.id.failed_cancel:
			cancel();
			break;
		// Retry always refetches order info, even when the failure panel came from SubscribeTask,
		// so the user returns to the buy choices.
		case R.id.failed_retry:
			initData();
			break;
		case R.id.suc_return_button:
			if(mClickListener != null){
				mClickListener.onClick(id);
			}
			cancel();
			break;
		case R.id.subscribe_cancel:
			cancel();
			break;
		case R.id.goto_recharge:
			ActivityJumpControl.getInstance(mActivity).gotoRecharge();
			cancel();
			break;
		default:
			break;
		}
	}

	/**
	 * Dims the window without any blur: FLAG_DIM_BEHIND darkens what lies behind the dialog by
	 * dimAmount, where 0 is no dimming and 1 is fully black.
	 */
	protected void setBlurEffect() {
		// 设置windows属性
		Window window = getWindow(); // 得到窗口
		
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.dimAmount = 0.6f;
		window.setAttributes(lp);
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

    /**
     * Returns this so the call can be chained onto the constructor before show().
     */
    public SubscribeCommonDialog setOnClickListener(OnCustomClickListener onClickListener){
    	mClickListener = onClickListener;
    	return this;
	}

	@Override
	public void show() {
		super.show();
		if(AppContext.user == null){
			ActivityJumpControl.getInstance(mActivity).gotoLogin();
			// not logged in, so the dialog is not shown.
			dismiss();
		}
	}

	/**
	 * 展示取得的订单信息
	 * @param orderInfo
	 */
	private  void setDataContent(OrderInfo orderInfo){
		// The per-thousand-word rates in these labels are fixed text; only the chapter price, the
		// word count and the book price come from orderInfo.
		buy_content_chapter_price.setText("价格:"+orderInfo.chapterPrice+"铁血币(4铁血币/千字)");
		buy_content_chapter_words.setText("本章字数:"+orderInfo.chapterWords);
		
		buy_content_whole_amount.setText("价格:"+orderInfo.bookPrice+"铁血币(3铁血币/千字)");		
	}

	/**
	 * 获取订阅信息
	 *
	 */
	private class OrderInfoTask extends AsyncTask<Integer,Integer,SimpleResult>{

		int bookId;
		int chapterId;
		public OrderInfoTask(int bookId,int chapterId){
			this.bookId = bookId;
			this.chapterId = chapterId;
		}

		/**
		 * Hides every panel except loading, so a retry from the failure panel starts from the same
		 * state as the first load.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			buy_content_layout.setVisibility(View.GONE);
			dialog_common_buy_load.setVisibility(View.VISIBLE);
			buy_balance_insufficient_layout.setVisibility(View.GONE);
			failed_result_show_layout.setVisibility(View.GONE);
			suc_result_show_layout.setVisibility(View.GONE);
			
		}
		@Override
		protected SimpleResult doInBackground(Integer... params) {
			try {
				return AppContext.getApiClient().getOrderInfo(bookId, chapterId);
			} catch (ApiException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return new SimpleResult(-1,"请求数据错误");
		}

		@Override
		protected void onPostExecute(SimpleResult simpleResult) {
			// Code 11 goes to the content branch just like success, so its objectContent is also
			// cast to OrderInfo and displayed.
			if(!simpleResult.isSuc() && 11 != simpleResult.getResultCode()){
				dialog_common_buy_load.setVisibility(View.GONE);
				failed_result_show_layout.setVisibility(View.VISIBLE);
				failed_info_textview.setText("请求失败:"+simpleResult.getMsg());
			}else{
				buy_content_layout.setVisibility(View.VISIBLE);
				dialog_common_buy_load.setVisibility(View.GONE);
				OrderInfo orderInfo = (OrderInfo) simpleResult.getObjectContent();
				setDataContent(orderInfo);
			}
		}
	}
	
	/**
	 * 订阅任务
	 */
	private class SubscribeTask extends AsyncTask<Integer,Integer,SimpleResult>{

		/**
		 * type is 1 when sent by the chapter button and 2 when sent by the whole-book button;
		 * chapterId is sent as a decimal string for both.
		 */
		int type;
		int bookId;
		int chapterId;
		public SubscribeTask(int type,int bookId,int chapterId){
			this.type = type;
			this.bookId = bookId;
			this.chapterId =chapterId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			buy_content_layout.setVisibility(View.GONE);
			dialog_common_buy_load.setVisibility(View.VISIBLE);
			buy_balance_insufficient_layout.setVisibility(View.GONE);
			failed_result_show_layout.setVisibility(View.GONE);
			suc_result_show_layout.setVisibility(View.GONE);
		}
		@Override
		protected SimpleResult doInBackground(Integer... params) {
			try {
				return AppContext.getApiClient().subscribe(type,bookId,chapterId+"");
			} catch (ApiException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return new SimpleResult(-1,"请求数据错误");
		}

		@Override
		protected void onPostExecute(SimpleResult simpleResult) {
			// Codes 22, 21 and 24 (already subscribed) take the same path as success. The listener
			// receives suc_return_button's id and the dialog closes right away.
			if(simpleResult.isSuc() || 22 == simpleResult.getResultCode() || 21 == simpleResult.getResultCode()
					|| 24 == simpleResult.getResultCode()){

				buy_content_layout.setVisibility(View.GONE);
				dialog_common_buy_load.setVisibility(View.GONE);
				suc_result_show_layout.setVisibility(View.VISIBLE);
				if(mClickListener != null){
					mClickListener.onClick(R.id.suc_return_button);
				}
				SubscribeCommonDialog.this.cancel();
			}else if(simpleResult.getResultCode() == 23){
				// 余额不足
				dialog_common_buy_load.setVisibility(View.GONE);
				// Only code 23 reaches this panel, whose buttons either close the dialog or open
				// recharge and then close it.
				buy_balance_insufficient_layout.setVisibility(View.VISIBLE);
			}else{
				// Every other code lands here with the server's message shown as is; the retry
				// button then refetches order info rather than repeating the subscription.
				dialog_common_buy_load.setVisibility(View.GONE);
				failed_result_show_layout.setVisibility(View.VISIBLE);
				failed_info_textview.setText(simpleResult.getMsg());
			}
		}
	}
}
