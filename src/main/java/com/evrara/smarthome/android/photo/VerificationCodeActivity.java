/*
 * Shows a captcha image and sends the typed code to the hemsPaiCertificate service, then closes
 * with a broadcast that tells the screen behind it how the check went. The first captcha id and
 * image string arrive as intent extras from VerifyDisclaimerActivity. The change link asks
 * hemsPaiVerifyCodeFlash for a new pair, and a wrong answer makes the certificate reply carry a
 * new pair too. Both requests run through ThreadPoolUtils and come back in handleResult, which
 * updates the shared verifyCodeUuid and verifyCodeByte fields and the image. On success the
 * returned device identity is saved to userInfo before the success broadcast and finish.
 */
package com.evrara.smarthome.android.photo;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationCodeActivity extends TabHostActivity implements View.OnClickListener {
	
	private static final String LOGTAG = LogUtil.makeLogTag(VerificationCodeActivity.class);
	
	private Dialog mDialog = null;
	
	private ImageView vcCodeImage;
	
	private TextView vcCodeChange;
	
	private EditText vcCodeET;
	
	/**
	 * Id of the captcha now shown; it is sent with each refresh and each answer so the server can
	 * match them, and replaced whenever a reply carries a new one.
	 */
	private String verifyCodeUuid;
	
	/**
	 * Image of the current captcha as a string, turned into a bitmap by Util.convertStringToIcon
	 * wherever the image is redrawn.
	 */
	private String verifyCodeByte;
	
	private Button verificationBtn;

	@Override
	public void initContent() {
		setContentView(R.layout.verification_code);
		
		initView();
		
	}

	@Override
	public void initTop() {
		findViewById(R.id.head_heps_logo_ll).setVisibility(View.GONE);
		TextView head_name = (TextView) findViewById(R.id.head_name);
		
		head_name.setVisibility(View.VISIBLE);
		head_name.setText(R.string.verification_code);
	}
	
	/**
	 * Both buttons check for a network first and only show a toast when there is none, so no
	 * dialog or request starts offline.
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			case R.id.vc_code_change :
				if (!Util.networkState(this)) {
					Toast.makeText(VerificationCodeActivity.this, getResources().getString(R.string.without_network), Toast.LENGTH_SHORT).show();
				} else {
					reqHemsPaiVerifyCodeFlash();
				}
				break;
			case R.id.verification_btn :
				if (!Util.networkState(this)) {
					Toast.makeText(VerificationCodeActivity.this, getResources().getString(R.string.without_network), Toast.LENGTH_SHORT).show();
				} else {
					reqHemsPaiCertificate();
				}
				break;
				
			default :
				break;
		}
		
	}
	

	/**
	 * methodType is the number each request passes as the second HttpThread argument: 1 for the
	 * captcha refresh, 2 for the answer. The wait dialog is closed first for every reply.
	 */
	@Override
	public void handleResult(JSONObject jsonObject, int methodType) {
		Util.closeDialog(mDialog);
		
		switch (methodType) {
			case 1 :
				
				try {
					verifyCodeUuid = jsonObject.getString("verifyCodeUuid");
					verifyCodeByte = jsonObject.getString("verifyCodeByte");
					
					vcCodeImage.setImageBitmap(Util.convertStringToIcon(verifyCodeByte));
				} catch (JSONException e) {
					Log.e(LOGTAG, e.getMessage());
				}
				break;
			case 2 :
				// A "result" key marks a refused answer here; the screen broadcasts failure and
				// closes instead of offering another try.
				if (jsonObject.has("result")) {
					
					//发出失败广播
					fail2Exit();
				} else {
					updateData(jsonObject);
				}
				break;
			default :break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		//获得参数（仅首次；之后换过的验证码不被覆盖）
		if (verifyCodeUuid == null) {
			verifyCodeUuid = getIntent().getExtras().getString("verifyCodeUuid");
			verifyCodeByte = getIntent().getExtras().getString("verifyCodeByte");
		}
		
		// Runs on every resume, so the image is redrawn from the field, which holds the newest
		// captcha after a refresh or a wrong answer.
		vcCodeImage.setImageBitmap(Util.convertStringToIcon(verifyCodeByte));
	}
	
	//Initial the Layout Component
	private void initView() {
		vcCodeImage = (ImageView) findViewById(R.id.vc_code_image);
		vcCodeChange = (TextView) findViewById(R.id.vc_code_change);
		vcCodeET = (EditText) findViewById(R.id.vc_code_et);
		verificationBtn = (Button) findViewById(R.id.verification_btn);
		
		vcCodeChange.setOnClickListener(this);
		verificationBtn.setOnClickListener(this);
	}
	
	//Request Method hemsPaiVerifyCodeFlash
	private void reqHemsPaiVerifyCodeFlash(){
		mDialog = Util.showRequestDialog(getString(R.string.waiting), this);
		mDialog.show();
		
		Map<String, String> rawMap = new HashMap<String,String>();
		rawMap.put("msgType",  "500001");
		rawMap.put("methodName", "hemsPaiVerifyCodeFlash");
		
		JSONObject obj = new JSONObject();
		try{
			// Sends the id of the current captcha so the server can replace it; the new pair lands
			// in handleResult case 1.
			obj.put("verifyCodeUuid", verifyCodeUuid);
		}catch(JSONException e){
			
			Log.e(LOGTAG, e.getMessage());
		}
		
		rawMap.put("parameter", obj.toString());
		
		//发送请求
		ThreadPoolUtils.execute(new HttpThread(this,1,"GETSEND",false,null,3, rawMap));
	}
	
	//Request Method hemsPaiCertificate
	private void reqHemsPaiCertificate() {
		
		mDialog = Util.showRequestDialog(getString(R.string.waiting), VerificationCodeActivity.this);
		mDialog.show();
		
		// An empty field stops here with a toast, and the dialog opened just above is closed again
		// so it does not stay on screen.
		if ("".equals(vcCodeET.getText().toString())) {
			Toast.makeText(VerificationCodeActivity.this, getResources().getString(R.string.enter_qrcode_hint) + "！", Toast.LENGTH_SHORT).show();
			//关闭dialog
			Util.closeDialog(mDialog);
		} else {
			Map<String, String> rawMap = new HashMap<String , String>();
			rawMap.put("msgType", "500001");
			rawMap.put("methodName", "hemsPaiCertificate");
			
			JSONObject obj = new JSONObject();
			try {
				// The payload repeats the device id and flash flag that VerifyDisclaimerActivity
				// also sends, plus the captcha id and the typed text.
				obj.put("imei", Util.getPhoneDeviceId(this));
				obj.put("isSupportFlash", Util.checkFlashlight(this) ? "1" : "0");
				obj.put("verifyCodeUuid", verifyCodeUuid);
				obj.put("verifyCode", vcCodeET.getText());
			} catch (JSONException e) {
				Log.e(LOGTAG, e.getMessage());
			}
			rawMap.put("parameter", obj.toString());
			//发送请求
			ThreadPoolUtils.execute(new HttpThread(this,2,"GETSEND",true,null,1, rawMap));
		}
	}
	
	//Success to Exit Activity
	private void success2Exit() {
		Intent intent = new Intent();
		// VerifyDisclaimerActivity registers for this action and the fail one in onResume and
		// finishes on either, so both screens close together.
		intent.setAction("com.evrara.smarthome.android.photo.VERIFICATIONCODESUCCESSEXIT");
		sendBroadcast(intent);
		
		//退出当前页面
		VerificationCodeActivity.this.finish();
	}
	
	//Fail to Exit Activity
	private void fail2Exit() {
		Intent intent = new Intent();
		intent.setAction("com.evrara.smarthome.android.photo.VERIFICATIONCODEFAILEXIT");
		sendBroadcast(intent);
		
		//退出当前页面
		VerificationCodeActivity.this.finish();
	}
	
	private void updateData(JSONObject jsonObject) {
		
		try {
			// A reply that still carries a captcha id means the typed code was wrong: the new
			// captcha replaces the old one, the field is cleared and an error toast is shown,
			// leaving the screen open for another try.
			if (jsonObject.has("verifyCodeUuid")){
				verifyCodeUuid = jsonObject.getString("verifyCodeUuid");
				verifyCodeByte = jsonObject.getString("verifyCodeByte");
				
				vcCodeImage.setImageBitmap(Util.convertStringToIcon(verifyCodeByte));
				
				vcCodeET.setText("");
				
				Toast.makeText(VerificationCodeActivity.this, getResources().getString(R.string.qrcode_error_hint), Toast.LENGTH_SHORT).show();
			}else {
				//获取编辑器  
		        SharedPreferences.Editor editorAgree = userInfo.edit();
		        editorAgree.putString("deviceId", jsonObject.getString("deviceId"));
		        editorAgree.putString("planarCode", jsonObject.getString("planarCode"));
		        editorAgree.putString("deviceKey", jsonObject.getString("genKey"));
		        editorAgree.commit();
				
				//发出成功广播
				success2Exit();
			}
		} catch (JSONException e) {
			Log.e(LOGTAG, e.getMessage());
		}
	}
	

}
