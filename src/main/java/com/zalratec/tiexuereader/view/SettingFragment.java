/*
 * Settings screen that shows the signed-in user's name and gold balance, or a login prompt, and
 * sends taps on its rows to recharge, feedback, update check, cache clearing, recommend and about.
 * initUserData redraws the user section from AppContext.user. It runs again after logout, when the
 * settingWantsRefresh flag is set, and when a background refresh returns. show() runs on every
 * resume and starts a RefreshUserInfoTask when the stored user is stale or the
 * settingUserInfoWantsRefresh flag is set. That task saves the fetched user, or logs out when the
 * server rejects the token or the user.
 */
package com.zalratec.tiexuereader.view;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalratec.tiexuereader.AppContext;
import com.zalratec.tiexuereader.R;
import com.zalratec.tiexuereader.api.ApiConfig;
import com.zalratec.tiexuereader.assistant.ActivityJumpControl;
import com.zalratec.tiexuereader.business.UserBusiness;
import com.zalratec.tiexuereader.cache.ImageLoaderFactory;
import com.zalratec.tiexuereader.dialog.CommonProgressDialog;
import com.zalratec.tiexuereader.entity.UserInfo;
import com.zalratec.tiexuereader.entity.baseEntity.SimpleResult;
import com.zalratec.tiexuereader.ui.base.BaseFragment;
import com.zalratec.tiexuereader.utils.CommonUtil;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class SettingFragment extends BaseFragment{

	LinearLayout loginLayout;
	LinearLayout goldLayout;
	LinearLayout feedbackLayout;
	LinearLayout checkUpdateLayout;
	LinearLayout clearCacheLayout;
	LinearLayout recommendLayout;
	LinearLayout aboutLayout;
	
	ImageView userHeaderImg;
	TextView userNameText;
	TextView userGoldText;
	LinearLayout logoutLayout;
	Button logoutButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ui_setting, container, false);
		// Keeps the host activity in mActivity, which the click handlers, dialogs and refresh task
		// below use as their context.
		mActivity = getActivity();
		initView(view);
		// Draws the user section at once from the cached AppContext.user; any network refresh
		// happens later through show().
		initUserData();
		CommonUtil.logD("SettingFragment onCreateView");
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		CommonUtil.logD("SettingFragment onStart");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		CommonUtil.logD("BookShelfFragment onResume");
		// Runs the redraw and staleness checks each time the fragment comes back to the front.
		show();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	private void initView(View view){
		loginLayout=(LinearLayout) view.findViewById(R.id.personal_login_account);
		goldLayout=(LinearLayout)view.findViewById(R.id.tx_gold);
		feedbackLayout=(LinearLayout)view.findViewById(R.id.personal_feedback);
		checkUpdateLayout=(LinearLayout)view.findViewById(R.id.personal_checkupdate);
		clearCacheLayout=(LinearLayout)view.findViewById(R.id.personal_clearcache);
		recommendLayout=(LinearLayout)view.findViewById(R.id.personal_recommend);
		aboutLayout=(LinearLayout)view.findViewById(R.id.personal_about);

		goldLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityJumpControl.getInstance(mActivity).gotoRecharge();
			}
		});
		
		feedbackLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityJumpControl.getInstance(mActivity).gotoFeedback();
			}
		});
		
		checkUpdateLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new non-cancelable dialog is made for each tap and kept in mUpdateDialog so
				// the update listener can dismiss it when a status comes back.
				mUpdateDialog = new CommonProgressDialog(mActivity);
				mUpdateDialog.setCancelable(false);
				mUpdateDialog.setMessage("检查中...");
				mUpdateDialog.show();
				UM_update();
			}
		});
	
		clearCacheLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ImageLoaderFactory.createImageLoader().clearCache();
				Toast.makeText(mActivity, "已清空缓存", Toast.LENGTH_SHORT).show();
			}
		});
		
		recommendLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityJumpControl.getInstance(mActivity).gotoRecommend();
				
			}
		});
		
		aboutLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityJumpControl.getInstance(mActivity).gotoAbout();
			}
		});
		
		userHeaderImg = (ImageView) view.findViewById(R.id.setting_user_header_imgview);
		userNameText = (TextView) view.findViewById(R.id.personal_login_account_text);
		userGoldText = (TextView) view.findViewById(R.id.user_gold_text);
		logoutLayout = (LinearLayout) view.findViewById(R.id.personal_logout_layout);
		logoutButton = (Button) view.findViewById(R.id.personal_logout_button);
		logoutButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// initUserData then redraws from whatever AppContext.user holds after logout.
				UserBusiness.logout();
				initUserData();
			}
		});
		// isShown makes show() do nothing until the views above exist.
		isShown = true;
	}
	
	CommonProgressDialog mUpdateDialog;
	private void UM_update() {
		// Updates are checked on any network, not only Wi-Fi, and the automatic popup is turned
		// off so the listener decides what to show.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(mActivity);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(mActivity, updateInfo);
					break;
				case 1: // has no update
					Toast.makeText(mActivity, "没有更新", Toast.LENGTH_SHORT).show();
					break;
				case 2: // none wifi
					Toast.makeText(mActivity, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
					break;
				case 3: // time out
					Toast.makeText(mActivity, "超时", Toast.LENGTH_SHORT).show();
					break;
				}
				// The dialog is dismissed for every status, including codes outside 0 to 3 that
				// show no toast.
				mUpdateDialog.dismiss();
			}
		});

	}
	
	/**
	 * Rebuilds the user section from AppContext.user and replaces the login row's click listener
	 * each time so it matches the current state.
	 */
	private void initUserData(){
		UserInfo user = AppContext.user;
		if(user != null){
			userNameText.setText(user.userName);
			goldLayout.setVisibility(View.VISIBLE);
			userGoldText.setText("金币:"+user.gold);
			logoutLayout.setVisibility(View.VISIBLE);
			// When logged in, the login row gets a listener that does nothing, replacing any
			// earlier one that opened the login screen.
			loginLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
		}else{
			userNameText.setText("点击登录");
			goldLayout.setVisibility(View.GONE);
			// INVISIBLE keeps the logout row's space in the layout, unlike GONE used for the gold
			// row.
			logoutLayout.setVisibility(View.INVISIBLE);
			loginLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ActivityJumpControl.getInstance(mActivity).gotoLogin();
				}
			});
		}
	}

	@Override
	public void show() {
		if(isShown){
			// settingWantsRefresh asks only for a redraw from cached data and is cleared once
			// handled.
			if(AppContext.settingWantsRefresh){
				initUserData();
				AppContext.settingWantsRefresh = false;
			}
			if(AppContext.user != null){
				// 2,880,000 ms is 48 minutes; for example, a user last refreshed 50 minutes ago
				// (3,000,000 ms) sets the fetch flag here.
				if(System.currentTimeMillis() - AppContext.user.lastRefreshTime > 2880000L){
					AppContext.settingUserInfoWantsRefresh = true;
				}
				if(AppContext.settingUserInfoWantsRefresh){
					// The flag is cleared before the task starts, so a later show() starts another
					// task only if the staleness test or other code sets it again.
					AppContext.settingUserInfoWantsRefresh = false;
					if(AppContext.user != null){
						new RefreshUserInfoTask().execute(new String[]{AppContext.user.token});
					}
				}
						
			}
		}
	}

	@Override
	public String getFragmentTag() {
		return "SettingFragment";
	}
	
	/**
	 * Fetches the user's info with the token passed as the first parameter and shows a progress
	 * dialog until the result arrives.
	 */
	private class RefreshUserInfoTask extends AsyncTask<String, Integer, SimpleResult>{
		// Each task keeps its own dialog: a stale user makes every show() start a task.
		CommonProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new CommonProgressDialog(mActivity);
			dialog.setMessage("正在刷新数据");
			dialog.show();
		}
		
		@Override
		protected SimpleResult doInBackground(String... params) {
			String token = params[0];
			return UserBusiness.getUserInfo(token);
		}
		
		@Override
		protected void onPostExecute(SimpleResult result) {
			super.onPostExecute(result);
			// On success the new user is saved and placed in AppContext.user before the section is
			// redrawn.
			if(result.isSuc()){
				UserInfo user = (UserInfo) result.getObjectContent();
				UserBusiness.saveUser(user);
				AppContext.user = user;
				initUserData();
			}else{
				// Only an invalid token or a missing user causes logout; any other failure keeps
				// the cached user and its display.
				if(result.getResultCode() == ApiConfig.SECTION_RETURN_CODE_TOKEN_INVALID
						|| result.getResultCode() == ApiConfig.SECTION_RETURN_CODE_USER_NOT_EXITS){
					UserBusiness.logout();
					initUserData();
				}
			}
			dialog.dismiss();
			dialog = null;
		}
	}
}
