/*
 * Runs a sign-up form and registers the account off the UI thread. Three text watchers show or
 * hide each field's clear icon, and a checkbox switches both password fields between masked and
 * plain text. The register button checks its preconditions in order: all fields filled, passwords
 * equal, network not disconnected. Only then does it start RegisterTask. The task shows a progress
 * dialog, calls UserBusiness.register in the background, and on success stores the user in
 * AppContext, requests a shelf sync, and closes the screen. The dialog field is shared between the
 * task and onDestroy.
 */
package com.zalratec.tiexuereader.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalratec.tiexuereader.AppContext;
import com.zalratec.tiexuereader.R;
import com.zalratec.tiexuereader.business.UserBusiness;
import com.zalratec.tiexuereader.config.ReaderEnum;
import com.zalratec.tiexuereader.entity.UserInfo;
import com.zalratec.tiexuereader.entity.baseEntity.SimpleResult;
import com.zalratec.tiexuereader.services.ReaderServiceManager;
import com.zalratec.tiexuereader.ui.base.BaseActivity;
import com.zalratec.tiexuereader.utils.CommonUtil;
import com.zalratec.tiexuereader.utils.StringUtil;

public class SettingRegisterActivity extends BaseActivity{

	ImageView backImageView;
	TextView titleTextView;
	
	EditText userNameText;
	EditText pwdText;
	EditText pwdConfirText;
	
	ImageView clearUserNameImg;
	ImageView clearPwd;
	ImageView clearConfirmPwd;
	
	CheckBox showPassCheckBox;
	
	Button registerButton;
	
	/**
	 * Set by RegisterTask.onPreExecute; stays null until a registration starts, which is why
	 * onDestroy checks for null.
	 */
	Dialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_register);
		
		initView();
	}
	
	@Override
	protected void onDestroy() {
		// 注册未完成时界面被销毁，关闭进度框以免窗口泄漏
		if(dialog != null)
			dialog.dismiss();
		super.onDestroy();
	}
	
	private void initView(){
		backImageView = (ImageView)findViewById(R.id.backbutton);
		titleTextView = (TextView)findViewById(R.id.title);
		backImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SettingRegisterActivity.this.finish();
			}
		});
		
		titleTextView.setText("注册");
		
		userNameText = (EditText)findViewById(R.id.login_username_edittext);
		pwdText = (EditText )findViewById(R.id.login_pwd_edittext);
		pwdConfirText = (EditText)findViewById(R.id.login_pwd_edittext_comfirm);
		
		// The watchers are instance field initializers, so they already exist when initView runs
		// from onCreate.
		userNameText.addTextChangedListener(mTextWatcher_UserName);
		pwdText.addTextChangedListener(mTextWatcher_Password);
		pwdConfirText.addTextChangedListener(mTextWatcher_Password_Confirm);
		
		clearUserNameImg = (ImageView)findViewById(R.id.login_clear_user_name);
		clearUserNameImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				userNameText.setText("");
			}
		});
		
		clearPwd = (ImageView)findViewById(R.id.login_pwd_clear);
		clearPwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pwdText.setText("");
			}
		});
		
		clearConfirmPwd = (ImageView)findViewById(R.id.login_pwd_clear_confirm);
		clearConfirmPwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pwdConfirText.setText("");
			}
		});
		
		showPassCheckBox = (CheckBox)findViewById(R.id.login_showpass_checkbox);
		// Both password fields always switch together, so they show the same masking state.
		showPassCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					// HideReturnsTransformationMethod shows the text as typed;
					// PasswordTransformationMethod masks each character.
					pwdText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					pwdConfirText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}else{
					pwdText.setTransformationMethod(PasswordTransformationMethod.getInstance());
					pwdConfirText.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});
		
		registerButton = (Button)findViewById(R.id.register_button);
		registerButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Emptiness is judged by StringUtil.isEmpty on each field's current text; the
				// checks run in order so each failure gives its own notice.
				if(!StringUtil.isEmpty(userNameText.getText().toString())&&!StringUtil.isEmpty(pwdText.getText().toString())&&!StringUtil.isEmpty(pwdConfirText.getText().toString())){
					
					
					String userName = userNameText.getText().toString();
					String pwd = pwdText.getText().toString();
					String pwdConfirm = pwdConfirText.getText().toString();
					
					// Example: "abc" and "abd" stop here with a notice, and no request is sent.
					if(!pwd.equals(pwdConfirm)){
						CommonUtil.notify(SettingRegisterActivity.this, "两次密码不一致!");
					}else{
						if(AppContext.getNetworkState() == ReaderEnum.NetState.Disconected){
							CommonUtil.notify(SettingRegisterActivity.this, "网络请求失败,请检查网络");
						}else{
							// Only the name and the first password are passed; doInBackground
							// reads them by position as params[0] and params[1].
							new RegisterTask().execute(userName,pwd);
						}
					}
					
					
				}else{
					CommonUtil.notify(SettingRegisterActivity.this, "用户名密码不能为空!");
				}
			}
		});
	}
	
	/**
	 * AsyncTask ordering is onPreExecute on the UI thread, then doInBackground on a worker thread,
	 * then onPostExecute back on the UI thread with its return value.
	 */
	private class RegisterTask extends AsyncTask<String, Integer, SimpleResult>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Kept in the activity field rather than a local so onDestroy can also reach and
			// dismiss it.
			dialog = ProgressDialog.show(SettingRegisterActivity.this, "注册中", "正在注册请稍后！");
		}
		@Override
		protected SimpleResult doInBackground(String... params) {
			String userName = params[0];
			String userPass = params[1];
			
			// Runs on the worker thread, so no views are touched here; the SimpleResult is
			// delivered to onPostExecute.
			return UserBusiness.register(userName, userPass);
		}

		@Override
		protected void onPostExecute(SimpleResult result) {
			super.onPostExecute(result);
			// On success, the result's object content is cast to UserInfo, saved locally, and
			// published as AppContext.user before the shelf sync is requested.
			if(result.isSuc()){
				
				//添加成功登录成功之后要，把书架物品同步到个人账户中
				UserInfo user = (UserInfo)result.getObjectContent();
				//保存账户信息到本机中
				UserBusiness.saveUser(user);
				AppContext.user = user;
				// Raises a shared flag on AppContext; this class only sets it.
				AppContext.settingWantsRefresh = true;
				//添加成功之后要把书籍添加到网络版中
				ReaderServiceManager.addAllBookToShelfRequest(SettingRegisterActivity.this);
				
				// finish() is called after the sync request has been issued. On failure the screen
				// stays open with the server message appended to the notice.
				SettingRegisterActivity.this.finish();
				
			}else{
				CommonUtil.notify(SettingRegisterActivity.this, "注册失败"+result.getMsg());
			}
			// Runs on both branches so the progress dialog is closed whether or not registration
			// succeeded.
			dialog.dismiss();
		}
		
	}
	
	TextWatcher mTextWatcher_UserName = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// INVISIBLE, unlike GONE, hides the clear icon but keeps its layout space, so the
			// field's width does not jump as text appears.
			if(userNameText.getText().toString()==null||userNameText.getText().toString().equals("")){
				clearUserNameImg.setVisibility(View.INVISIBLE);
				
			}else{
				clearUserNameImg.setVisibility(View.VISIBLE);
			}
		}
	};
	
	TextWatcher mTextWatcher_Password = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Same rule as the user-name watcher, applied to the password field's clear icon.
			if(pwdText.getText().toString()==null||pwdText.getText().toString().equals("")){
				clearPwd.setVisibility(View.INVISIBLE);
				
			}else{
				clearPwd.setVisibility(View.VISIBLE);
			}
		}
	};
	
	
	TextWatcher mTextWatcher_Password_Confirm = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Same rule again, for the confirm field's clear icon.
			if(pwdConfirText.getText().toString()==null||pwdConfirText.getText().toString().equals("")){
				clearConfirmPwd.setVisibility(View.INVISIBLE);
				
			}else{
				clearConfirmPwd.setVisibility(View.VISIBLE);
			}
		}
	};

}
