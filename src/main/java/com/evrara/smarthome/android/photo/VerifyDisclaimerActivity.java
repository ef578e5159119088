/*
 * Shows the disclaimer fetched from hemsPaiCertificate and decides, from that same reply, what
 * agreeing leads to. Right after the layout is set, the request goes out with the device id and
 * flash flag; handleResult either closes the screen with the fail broadcast or hands the reply to
 * initData. initData fills the text, records in jumpFlag whether the reply held a captcha or ready
 * device credentials, and starts a countdown that keeps the agree button disabled. Agreeing then
 * either saves the credentials or opens VerificationCodeActivity, whose success and fail
 * broadcasts close this screen through the receiver registered in onResume.
 */
package com.evrara.smarthome.android.photo;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evrara.smarthome.android.photo.base.widget.TabHostActivity;
import com.evrara.smarthome.android.photo.util.Util;
import com.evrara.smarthome.android.photo.util.http.HttpThread;
import com.evrara.smarthome.android.photo.util.http.ThreadPoolUtils;
import com.evrara.smarthome.android.photo.util.log.LogUtil;
import com.evrara.smarthome.android.sh_photo.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyDisclaimerActivity extends TabHostActivity implements View.OnClickListener {
	
	private static final String LOGTAG = LogUtil.makeLogTag(VerifyDisclaimerActivity.class);
	
	private Dialog mDialog = null;
	
	private TextView disclaimerTV;
	
	private Button agreeBtn;
	
	private Button disagreeBtn;
	
	private String verifyCodeUuid;
	
	private String verifyCodeByte;
	
	/**
	 * Countdown start; the task decrements before showing, so the button reads (10) after the
	 * first second and (0) after the eleventh, and is enabled on the twelfth tick, when the value
	 * drops to -1.
	 */
	private int recLen = 11;
	
	private Timer timer = new Timer();
	
	/**
	 * True when the reply carried deviceId, planarCode and genKey, false when it carried a captcha
	 * the user must solve first.
	 */
	private boolean jumpFlag = false;
	
	private String deviceId;
	private String planarCode;
	private String genKey;
	
	/**
	 * Lets onDestroy unregister only when onResume has registered; unregistering a receiver that
	 * was never registered throws IllegalArgumentException.
	 */
	private boolean broadcastRegisterFlag = false;
	

	@Override
	public void initContent() {
		setContentView(R.layout.verify_disclaimer);
		
		//初始化
		initView();
		
		//发起请求
		if (!Util.networkState(this)) {
			Toast.makeText(VerifyDisclaimerActivity.this, getResources().getString(R.string.without_network), Toast.LENGTH_SHORT).show();
		} else {
			reqHemsPaiCertificate();
		}
	}

	@Override
	public void initTop() {
	}

	@Override
	public void handleResult(JSONObject jsonObject, int methodType) {
		Util.closeDialog(mDialog);
		
		switch (methodType) {
			case 1 :
				
				// A "result" key marks a refused request; the fail broadcast goes out before
				// finish, the same action VerificationCodeActivity sends on failure.
				if (jsonObject.has("result")) {
					Intent intent = new Intent();
					intent.setAction("com.evrara.smarthome.android.photo.VERIFICATIONCODEFAILEXIT");
					sendBroadcast(intent);
					
					//退出当前界面
					finish();
				} else {
					initData(jsonObject);
				}
				break;
				
			default :
				
				break;
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.disclaimer_agree:
				
				// With credentials already in hand, they are saved together with the agree flag,
				// DISCLAIMEREXIT is broadcast and the screen closes; otherwise the captcha from
				// the reply is handed to VerificationCodeActivity as extras, and this screen stays
				// open until that one broadcasts its outcome.
				if(jumpFlag){
					SharedPreferences.Editor editorAgree = userInfo.edit();
					editorAgree.putString("disclaimer", "agree");
					
					editorAgree.putString("deviceId", deviceId);
			        editorAgree.putString("planarCode", planarCode);
			        editorAgree.putString("deviceKey",genKey);
					editorAgree.commit();
					Intent intent = new Intent();
					intent.setAction("com.evrara.smarthome.android.photo.DISCLAIMEREXIT");
					sendBroadcast(intent);
					
					//退出当前界面
					finish();
				
				}else{
					Intent intent = new Intent(VerifyDisclaimerActivity.this, VerificationCodeActivity.class);
					
					Bundle bundle = new Bundle();
					bundle.putString("verifyCodeUuid", verifyCodeUuid);
					bundle.putString("verifyCodeByte", verifyCodeByte);
					intent.putExtras(bundle);
					
					startActivity(intent);
				}
				
				break;
				
				
			case R.id.disclaimer_disagree:
				//获取编辑器    
		        SharedPreferences.Editor editorDisagree = userInfo.edit();    
		        editorDisagree.putString("disclaimer", "disagree");
		        
		        editorDisagree.commit();
				
				//退出当前界面
				finish();
				break;
				
			default :
				
				break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.evrara.smarthome.android.photo.VERIFICATIONCODESUCCESSEXIT");
		intentFilter.addAction("com.evrara.smarthome.android.photo.VERIFICATIONCODEFAILEXIT");
		// Either exit action from VerificationCodeActivity closes this screen too, so the user
		// does not land back on the disclaimer.
		// Registered once; a second resume, e.g. back from VerificationCodeActivity, keeps it.
		if (!broadcastRegisterFlag) {
			this.registerReceiver(broadcastReceiver, intentFilter);
		}
		
		broadcastRegisterFlag = true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown, which is still running if no reply came or the screen closed early.
		timer.cancel();
		
		if (broadcastRegisterFlag) {
			//解除广播
			this.unregisterReceiver(broadcastReceiver);
		}
	}
	
	//Broadcast to Receive
	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			//退出当前界面
			VerifyDisclaimerActivity.this.finish();
		}
		
	};
	
	//Initial the Layout Component
	private void initView() {
		disclaimerTV = (TextView) findViewById(R.id.disclaimer);
		agreeBtn = (Button) findViewById(R.id.disclaimer_agree);
		disagreeBtn = (Button) findViewById(R.id.disclaimer_disagree);
		
		agreeBtn.setOnClickListener(this);
		disagreeBtn.setOnClickListener(this);
		// Must come after setOnClickListener, which makes the view clickable again; the button
		// stays off until the countdown ends.
		agreeBtn.setClickable(false);
	}
	
	//Request Method hemsPaiCertificate
	private void reqHemsPaiCertificate() {
		mDialog = Util.showRequestDialog(getString(R.string.waiting), this);
		mDialog.show();
		
		Map<String, String> rawMap = new HashMap<String,String>();
		rawMap.put("msgType", "500001");
		rawMap.put("methodName", "hemsPaiCertificate");
		
		JSONObject obj = new JSONObject();
		try{
			obj.put("imei", Util.getPhoneDeviceId(this));
			obj.put("isSupportFlash",  Util.checkFlashlight(this) ? "1" : "0");
		} catch (JSONException e) {
			Log.e(LOGTAG, e.getMessage());
		}
		
		rawMap.put("parameter", obj.toString());
		
		//发送请求
		ThreadPoolUtils.execute(new HttpThread(this,1,"GETSEND",true,null,1, rawMap));
	}
	
	private void initData(JSONObject jsonObject) {
		
		//根据返回情况来判断接下来跳转界面的标识
		
		try {
			// The disclaimer key is required: if it is missing, getString throws, and neither the
			// flag nor the countdown is set.
			disclaimerTV.setText(jsonObject.getString("disclaimer"));
			if(jsonObject.has("verifyCodeUuid")){
				jumpFlag = false;
				verifyCodeUuid = jsonObject.getString("verifyCodeUuid");
				verifyCodeByte = jsonObject.getString("verifyCodeByte");
				
			}else{
				jumpFlag = true;
				deviceId = jsonObject.getString("deviceId");
				planarCode = jsonObject.getString("planarCode");
				genKey = jsonObject.getString("genKey");
			}
			
			agreeBtn.setClickable(false);
			agreeBtn.setTextColor(Color.GRAY);
			// Schedules the first tick one second from now and then one per second;
			// java.util.Timer runs the task on its own background thread.
			timer.schedule(task, 1000, 1000);
		} catch (JSONException e) {
			Log.e(LOGTAG, e.getMessage());
		}
	}
	
	//Timer Task: counts down on the agree button, then enables it
	TimerTask task = new TimerTask() {
	    @Override
	    public void run() {
	        // Each tick moves to the UI thread because views may only be changed there, so recLen
	        // is also only touched on that thread.
	        runOnUiThread(new Runnable() {      
	            @Override
	            public void run() {
	                recLen--;
	                agreeBtn.setText(getResources().getString(R.string.agree_and_continue) + "(" + recLen + ")");
	                // Cancelling from inside the task stops later ticks; the later cancel in
	                // onDestroy has no further effect on a Timer that is already cancelled.
	                if(recLen < 0){
	                    timer.cancel();
	                    agreeBtn.setClickable(true);
	                    agreeBtn.setTextColor(Color.BLACK);
	                    agreeBtn.setText(getResources().getString(R.string.agree_and_continue));
	                }                                
	            }
	        });
	    }
	};
	
	

}
