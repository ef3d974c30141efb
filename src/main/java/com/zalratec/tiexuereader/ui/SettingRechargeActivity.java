/*
 * Lets a signed-in user pick a top-up amount and pay it through the Alipay SDK. The activity
 * itself handles clicks on five preset buttons, a custom-amount button and the submit button. Each
 * selection highlights one button and writes the amount and its coin equivalent, at 100 coins per
 * unit, into two labels. Submit reads the amount back from the first label, a background task
 * fetches an order string from UserBusiness, and a separate thread hands that order to AliPay. The
 * payment result returns as a Message to mHandler, which stores it in Result.sResult and shows
 * Result.getResult() as a toast.
 */
package com.zalratec.tiexuereader.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.app.sdk.AliPay;
import com.zalratec.tiexuereader.AppContext;
import com.zalratec.tiexuereader.R;
import com.zalratec.tiexuereader.assistant.ActivityJumpControl;
import com.zalratec.tiexuereader.business.UserBusiness;
import com.zalratec.tiexuereader.entity.UserInfo;
import com.zalratec.tiexuereader.ui.base.BaseActivity;
import com.zalratec.tiexuereader.zhifubao.Result;

public class SettingRechargeActivity extends BaseActivity implements View.OnClickListener{
	
	ImageView backImageView;
	TextView titleTextView;
	TextView recharge_tip;
	
	Button button_a_yuan; //充值界面的五个金额按钮
	Button button_b_yuan;
	Button button_c_yuan;
	Button button_d_yuan;
	Button button_e_yuan;
	Button buttonRechargecustom; //充值界面的自定义按钮
	EditText customMoeny; //输入自定义充值金额的框框
	Button rechargeNowButton;//立即充值
	
	TextView taobaoMoneyText; //淘宝充值金额
	TextView tiexueMoneyText; //铁雪币
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_recharge);
		initView();
	}

	private void initView() {
		
		// Without a signed-in user the screen opens login and closes. Returning here leaves every
		// view field null and attaches no listener.
		if(AppContext.user == null){
			ActivityJumpControl.getInstance(this).gotoLogin();
			finish();
			return;
		}
		
		backImageView = (ImageView) findViewById(R.id.backbutton);
		titleTextView = (TextView) findViewById(R.id.title);
		recharge_tip = (TextView) findViewById(R.id.recharge_username_tip);//充值界面欢迎信息
		
		button_a_yuan = (Button) findViewById(R.id.recharge_a_button);
		button_b_yuan = (Button) findViewById(R.id.recharge_b_button);
		button_c_yuan = (Button) findViewById(R.id.recharge_c_button);
		button_d_yuan = (Button) findViewById(R.id.recharge_d_button);
		button_e_yuan = (Button) findViewById(R.id.recharge_e_button);
		buttonRechargecustom = (Button) findViewById(R.id.recharge_custom_button);
		customMoeny = (EditText) findViewById(R.id.recharge_custom_edittest);
		rechargeNowButton = (Button) findViewById(R.id.recharge_submit_button);
		
		button_a_yuan.setOnClickListener(this);
		button_b_yuan.setOnClickListener(this);
		button_c_yuan.setOnClickListener(this);
		button_d_yuan.setOnClickListener(this);
		button_e_yuan.setOnClickListener(this);
		rechargeNowButton.setOnClickListener(this);
		buttonRechargecustom.setOnClickListener(this);
		
		taobaoMoneyText =(TextView) findViewById(R.id.taobaoMoneyText);
		tiexueMoneyText =(TextView) findViewById(R.id.recharge_amount_notice_text);
		
		// Updates both labels on each keystroke, but only while the field holds four characters or
		// fewer. Longer input leaves the labels at their last values.
		customMoeny.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {		
				String howMoneyString=customMoeny.getText().toString();				
				if(!(customMoeny.length()>4)){
					if(howMoneyString!=null&&!"".equals(howMoneyString)){
						taobaoMoneyText.setText(howMoneyString);//淘宝币金额
						// Coins are the amount times 100: typing "25" shows 25 and 2500. An empty
						// field leaves both labels unchanged.
						tiexueMoneyText.setText(Integer.parseInt(howMoneyString)*100+"");//铁雪币 100 : 1
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {			
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {			
			}
		});
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		titleTextView.setText("充值");
		// userName is read only after the null check at the top of this method, which ensures
		// AppContext.user was set when the screen opened.
		recharge_tip.setText("亲爱的"+AppContext.user.userName+",请选择充值金额");
	}

	@Override
	public void onClick(View v) {
		// Each amount case gives the chosen button the yellow rounded background and resets the
		// other five to the box background, so exactly one button looks selected.
		switch (v.getId()) {
		case R.id.recharge_a_button:			
			button_a_yuan.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_corner_bg_yellow));
			button_b_yuan.setBackgroundDrawable(getResources().getDrawable(R.drawable.personal_item_box_bg));
			button_c_yuan.setBackgroundDrawable(getResources().getDrawable(R.drawable.personal_item_box_bg));
			button_d_yuan.setBackgroundDrawable(getResources().getDrawable(R.drawable.personal_item_box_bg));
			button_e_yuan.setBackgroundDrawable(getResources().getDrawable(R.drawable.personal_item_box_bg));
			buttonRechargecustom.setBackgroundDrawable(getResources().getDrawable(R.drawable.personal_item_box_bg));
			
			// The preset amounts here and in the cases below are 5, 10, 30, 50 and 100. Each is
			// paired with 100 times as many coins.
			taobaoMoneyText.setText("5");
			tiexueMoneyText.setText("500");
			
			break;
			
		case R.id.recharge_b_button:			
			button_a_yuan.setBackgroundDrawable(getResources().getDrawable(R.drawable.personal_item_box_bg));
			button_b_yuan.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_corner_bg_yellow));
			button_c_yuan.setBackgroundDrawable(getResources().getDrawable(R.drawable.personal_item_box_bg));
			button_d_yuan.setBackgroundDrawable(getResources().getDrawable(R.drawable.personal_item_box_bg));
			button_e_yuan.setBackgroundDrawable(getResources().getDrawable(R.drawable.personal_item_box_bg));
			buttonRechargecustom.setBackgroundDrawable(getResources().getDrawable(R.drawable.personal_item_box_bg));
			
			taobaoMoneyText.setText("10");
			tiexueMoneyText.setText("1000");
			break;
			
		case R.id.recharge_c_button:			
			button_a_yuan.setBackgroundDrawable(getResources().getDrawable(R.drawable.personal_item_box_bg));
			button_b_yuan.setBackgroundDrawable(getResources().getDrawable(R.drawable.personal_item_box_bg));
			button_c_yuan.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_corner_bg_yellow));
			button_d_yuan.setBackgroundDrawable(getResources().getDrawable(R.drawable.personal_item_box_bg));
			button_e_yuan.setBackgroundDrawable(getResources().getDrawable(R.drawable.personal_item_box_bg));
			buttonRechargecustom.setBackgroundDrawable(getResources().getDrawable(R.drawable.personal_item_box_bg));
			
			taobaoMoneyText.setText("30");
			tiexueMoneyText.setText("3000");
			break;
			
		case R.id.recharge_d_button:			
			button_a_yuan.setBackgroundDrawable(getResources().getDrawable(R.drawable.personal_item_box_bg));
			button_b_yuan.setBackgroundDrawable(getResources().getDrawable(R.drawable.personal_item_box_bg));
			button_c_yuan.setBackgroundDrawable(getResources().getDrawable(R.drawable.personal_item_box_bg));
			button_d_yuan.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_corner_bg_yellow));
			button_e_yuan.setBackgroundDrawable(getResources().getDrawable(R.drawable.personal_item_box_bg));
			buttonRechargecustom.setBackgroundDrawable(getResources().getDrawable(R.drawable.personal_item_box_bg));
			
			taobaoMoneyText.setText("50");
			tiexueMoneyText.setText("5000");
			break;
			
		case R.id.recharge_e_button:			
			button_a_yuan.setBackgroundDrawable(getResources().getDrawable(R.drawable.personal_item_box_bg));
			button_b_yuan.setBackgroundDrawable(getResources().getDrawable(R.drawable.personal_item_box_bg));
			button_c_yuan.setBackgroundDrawable(getResources().getDrawable(R.drawable.personal_item_box_bg));
			button_d_yuan.setBackgroundDrawable(getResources().getDrawable(R.drawable.personal_item_box_bg));
			button_e_yuan.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_corner_bg_yellow));
			buttonRechargecustom.setBackgroundDrawable(getResources().getDrawable(R.drawable.personal_item_box_bg));
			
			taobaoMoneyText.setText("100");
			tiexueMoneyText.setText("10000");
			break;
			
		// Reveals the custom field and clears only the coin label. The amount label keeps any
		// earlier preset until the custom text changes, and submit reads that label.
		case R.id.recharge_custom_button:			
			button_a_yuan.setBackgroundDrawable(getResources().getDrawable(R.drawable.personal_item_box_bg));
			button_b_yuan.setBackgroundDrawable(getResources().getDrawable(R.drawable.personal_item_box_bg));
			button_c_yuan.setBackgroundDrawable(getResources().getDrawable(R.drawable.personal_item_box_bg));
			button_d_yuan.setBackgroundDrawable(getResources().getDrawable(R.drawable.personal_item_box_bg));
			button_e_yuan.setBackgroundDrawable(getResources().getDrawable(R.drawable.personal_item_box_bg));
			buttonRechargecustom.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_corner_bg_yellow));
			customMoeny.setVisibility(View.VISIBLE);
			tiexueMoneyText.setText("");
			break;

		case R.id.recharge_submit_button:			
			// The amount to pay comes from the label, not from the custom field, so presets and
			// custom input share one path.
			String howMoneyString=taobaoMoneyText.getText().toString();
			if(howMoneyString!=null&&!"".equals(howMoneyString)){
				//立即充值
			UserInfo user = AppContext.user;
			// AppContext.user is shared state and is read afresh here. break leaves the switch
			// without starting a payment.
			if(user == null){
				ActivityJumpControl.getInstance(this).gotoLogin();
				break;
			}
			RecharegInfo rechareg = new RecharegInfo();
			rechareg.mUserName = user.userName;
			// The label text is parsed as a whole number; for example, "30" gives 30.
			rechareg.mHowMoney = Integer.parseInt(howMoneyString);
			new RecharegTask().execute(rechareg);
			} else {
				Toast.makeText(this, "请先选择要充值的金额", Toast.LENGTH_SHORT).show();
			}			
			break;
		}
	}
	
	
	/**
	 * Created as a field while the activity is constructed, so it is bound to the main thread's
	 * looper. handleMessage runs there, where showing a toast is allowed.
	 */
	Handler mHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			// Stored before the switch, so Result.sResult holds the latest message object whatever
			// its what value. Result.getResult then derives the toast text from it.
			Result.sResult = (String)msg.obj;
			switch (msg.what) {
			case RQF_PAY:
				String tipString = Result.getResult();
				Toast.makeText(SettingRechargeActivity.this, tipString, Toast.LENGTH_SHORT).show();
			 break;
			}
		};
	};
	/**
	 * Message code set by the payment thread and matched in handleMessage.
	 */
	private final static int RQF_PAY = 1;
	
	
	/**
	 * 充值的Task
	 */
	public class RecharegTask extends AsyncTask<RecharegInfo, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(final String  result) {
			super.onPostExecute(result);
			// AliPay.pay is called on its own thread rather than in onPostExecute, which runs on
			// the main thread. Its return value is posted back through mHandler with what set to
			// RQF_PAY.
			Thread thread = new Thread(){
				public void run() {
					AliPay alipay = new AliPay(SettingRechargeActivity.this, mHandler);
					String bookOrderResult = alipay.pay(result);
					Message msg = new Message();
					msg.what = RQF_PAY;
					msg.obj = bookOrderResult;
					mHandler.sendMessage(msg);
				};
				
			};
			thread.start();
		}
		@Override
		protected String doInBackground(RecharegInfo... params) {
			// Only the first argument is used; the submit click always passes a single
			// RecharegInfo.
			RecharegInfo mRechareg = params[0];
			// The order string returned here becomes result in onPostExecute and is passed
			// unchanged to AliPay.pay.
			String orderString = UserBusiness.getRechargeOrder(mRechareg.mUserName,mRechareg.mHowMoney); 
			return orderString;
		}
	}
	
	/**
	 * Carries the user name and the whole-number amount from the submit click into RecharegTask.
	 */
	static class RecharegInfo{
		String mUserName;
		int mHowMoney;
	}
}
