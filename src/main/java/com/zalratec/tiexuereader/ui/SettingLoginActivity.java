/*
 * Signs the user in from the settings area. Text watchers show a clear icon for each non-empty
 * field, a checkbox switches the password between masked and plain, and the login button checks
 * both fields and the network before starting a background task. The task calls UserBusiness.login
 * with the name and password. On success it saves the user, publishes it through AppContext, marks
 * settings for refresh and asks the reader service to add all books to the shelf. The progress
 * dialog lives in a field shared by the task and onDestroy, so either can close it.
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
import com.zalratec.tiexuereader.assistant.ActivityJumpControl;
import com.zalratec.tiexuereader.business.UserBusiness;
import com.zalratec.tiexuereader.config.ReaderEnum;
import com.zalratec.tiexuereader.entity.UserInfo;
import com.zalratec.tiexuereader.entity.baseEntity.SimpleResult;
import com.zalratec.tiexuereader.services.ReaderServiceManager;
import com.zalratec.tiexuereader.ui.base.BaseActivity;
import com.zalratec.tiexuereader.utils.CommonUtil;
import com.zalratec.tiexuereader.utils.StringUtil;

//设置中的登录页面
public class SettingLoginActivity extends BaseActivity{
	
	ImageView backImageView;
	TextView titleTextView;
	
	//快速注册
	TextView registerTextView;
	
	/**
	 * Set by LoginTask.onPreExecute and dismissed by onPostExecute or onDestroy. It stays null
	 * until the first login attempt.
	 */
	Dialog dialog ;
	
	EditText userNameEditText;
	EditText passwordEditText;
	ImageView clearUserNameImageView;
	ImageView clearPasswordImageView;
	
	CheckBox showPass;
	Button loginButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_login);
		initView();
	}
	
	@Override
	protected void onDestroy() {
		// 登录未完成时界面被销毁，关闭进度框以免窗口泄漏
		if(dialog != null)
			dialog.dismiss();
		super.onDestroy();
	}
	
	private void initView() {
		backImageView = (ImageView) findViewById(R.id.backbutton);
		titleTextView = (TextView) findViewById(R.id.title);
		registerTextView = (TextView) findViewById(R.id.textview_fast_register);
		userNameEditText = (EditText) findViewById(R.id.login_username_edittext);
		passwordEditText = (EditText) findViewById(R.id.login_pwd_edittext);
		userNameEditText.addTextChangedListener(mTextWatcher_UserName);
		passwordEditText.addTextChangedListener(mTextWatcher_Password);
		clearUserNameImageView = (ImageView) findViewById(R.id.login_clear_user_name);
		clearUserNameImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userNameEditText.setText("");
			}
		});
		clearPasswordImageView = (ImageView) findViewById(R.id.login_pwd_clear);
		clearPasswordImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				passwordEditText.setText("");
			}
		});
		showPass = (CheckBox) findViewById(R.id.login_showpass_checkbox);
		showPass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// HideReturnsTransformationMethod shows the password as plain text;
					// PasswordTransformationMethod masks it again.
					passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		titleTextView.setText("登录");
		registerTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityJumpControl.getInstance(SettingLoginActivity.this).gotoRegister();
			}
		});
		loginButton = (Button) findViewById(R.id.login_button);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields must be non-empty before the network state is checked. The values
				// are read again when the task starts.
				if( StringUtil.isEmpty(userNameEditText.getText().toString()) || StringUtil.isEmpty(passwordEditText.getText().toString())){
					CommonUtil.notify(SettingLoginActivity.this, "用户名密码不能为空");
					return;
				}
				// When offline, the user only sees a notice and no task is started, so no progress
				// dialog appears.
				if(AppContext.getNetworkState() == ReaderEnum.NetState.Disconected){
					CommonUtil.notify(SettingLoginActivity.this, "网络请求失败,请检查网络");
				}else{
					// Argument order matters: doInBackground takes the user name from params[0]
					// and the password from params[1].
					new LoginTask().execute(userNameEditText.getText().toString(),passwordEditText.getText().toString());
				}
			}
		});
	}
	
	private class LoginTask extends AsyncTask<String, Integer, SimpleResult>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Stored in the activity field rather than the task so onDestroy can dismiss it if the
			// screen goes away mid-login.
			dialog = ProgressDialog.show(SettingLoginActivity.this, "登录中", "正在登录请稍后！");
		}
		
		@Override
		protected SimpleResult doInBackground(String... params) {
			String userName = params[0];
			String userPass = params[1];
			return UserBusiness.login(userName,userPass);
		}

		@Override
		protected void onPostExecute(SimpleResult result) {
			super.onPostExecute(result);
			// On success the object content is cast to UserInfo, so UserBusiness.login must put a
			// UserInfo there.
			if(result.isSuc()){
				UserInfo user = (UserInfo) result.getObjectContent();
				UserBusiness.saveUser(user);
				AppContext.user = user;
				// Raises the refresh flag for settings and requests that all books be added to the
				// shelf before the screen closes.
				AppContext.settingWantsRefresh = true;
				ReaderServiceManager.addAllBookToShelfRequest(SettingLoginActivity.this);
				finish();
			}else{
				CommonUtil.notify(SettingLoginActivity.this, "登录失败"+result.getMsg());
			}
			// finish does not destroy the activity at once, so the dialog is still attached here
			// and is dismissed on both outcomes.
			dialog.dismiss();
		}
		
	}
	
	/**
	 * Shows the clear icon while the user name has text. INVISIBLE keeps the icon's space in the
	 * layout, so the field does not shift.
	 */
	TextWatcher mTextWatcher_UserName = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if(userNameEditText.getText().toString() != null && !userNameEditText.getText().toString().equals("")  ){//显示删除按钮
				clearUserNameImageView.setVisibility(View.VISIBLE);
			}else{
				clearUserNameImageView.setVisibility(View.INVISIBLE);
			}
		}
	};
	
	/**
	 * Same rule as the user name watcher, applied to the password field and its clear icon.
	 */
	TextWatcher mTextWatcher_Password = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if(passwordEditText.getText().toString() != null && !passwordEditText.getText().toString().equals("") ){//显示删除按钮
				clearPasswordImageView.setVisibility(View.VISIBLE);
			}else{
				clearPasswordImageView.setVisibility(View.INVISIBLE);
			}
		}
	};
	
	
	
}
