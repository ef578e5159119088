/*
 * Builds the parameters sent to the server, either as a GET query string or as POST form pairs.
 * Both methods read userId and privateKey from the "userInfo" preferences, which default to empty
 * strings, and take a uuid from GeneralUtil. They then transform the JSON parameter by
 * encryptionType. Types 1 and 2 AES-encrypt it and hex-encode the result, type 3 keeps it as JSON
 * and adds an HMAC, and any other value sends it unchanged with an empty hmac.
 */
package com.evrara.smarthome.android.photo.util.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.evrara.smarthome.android.photo.util.GeneralUtil;
import com.evrara.smarthome.android.photo.util.codeengine.AESUtil;
import com.evrara.smarthome.android.photo.util.codeengine.ByteUtil;
import com.evrara.smarthome.android.photo.util.codeengine.HMACUtil;
import com.evrara.smarthome.android.photo.util.constant.ConstantVar;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * http请求工具类<br>
 * 获取请求路径
 */
public class HttpUtil{
	
	/**
	 * 组织GET请求方式所需的URL<br>
	 * 
	 * @param encryptionType
	 * @return
	 */
	public static String getUrlParam(Context context,int encryptionType,String parameterString,boolean isSSL) {
		// 参数
		String userId = "";
		String privateKey = "";
		String uuid = "";
		//获取保存的用户id和私钥信息
		SharedPreferences userInfo = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		userId = userInfo.getString("userId", "");
		privateKey = userInfo.getString("privateKey", "");
		//获取uuid
		uuid = GeneralUtil.getUuidAndCount(context);
		
		// 加密类型，默认为1(aes加密)
		String jsonParameter = parameterString;
		String hmac = "";
		// 请求参数包装
		//如果是AES加密方式（固定密钥）
		if(encryptionType == 1){
			// Type 1 uses the fixed key from ConstantVar and type 2 the stored private key; the
			// hex output holds only characters that need no escaping in a URL.
			jsonParameter = ByteUtil.byte2Hex(AESUtil.encrypt(parameterString.getBytes(), ConstantVar.AES_KEY.getBytes()));
		}
		//如果是AES加密方式（私钥）
		else if(encryptionType == 2){
			jsonParameter = ByteUtil.byte2Hex(AESUtil.encrypt(parameterString.getBytes(), privateKey.getBytes()));
		}
		//如果是HAMC加密方式
		else if(encryptionType == 3){
			// The HMAC input is the uuid, the JSON and the private key joined in that order, keyed
			// with the private key followed by the uuid, so the server must rebuild both strings
			// in the same order.
			hmac = HMACUtil.encryptHMAC((uuid+jsonParameter+privateKey).getBytes(), (privateKey+uuid).getBytes());
			//对各参数值进行转码，service短解码时再仍为原值
			jsonParameter = jsonParameter.replace("%", "%25").replace("&", "%26").replace("+", "%2B")
					.replace("{", "%7B").replace("}", "%7D").replace("\"", "%22").replace("\\", "%5C")
					.replace("/", "%2F").replace(" ", "%20").replace(":", "%3A").replace(";", "%3B")
					.replace("-", "%2D").replace("=", "%3D").replace("#", "%23").replace("?", "%3F");
		}
		//拼接请求url
		String url = isSSL ? ConstantVar.HTTPS_BASE_URL : ConstantVar.BASE_URL;
		// Parameters are appended in a fixed order ending with hmac, which stays empty unless
		// encryptionType is 3.
		url += "?userId=";
		url += userId;
		url += "&uuid=";
		url += uuid;
		url += "&encryptionType=";
		url += encryptionType;
		url += "&timeZone=";
		url += TimeZone.getDefault().getID();
		url += "&appVersion=";
		url += GeneralUtil.getVersionName(context);
		url += "&jsonParameter=";
		url += jsonParameter;
		url += "&hmac=";
		url += hmac;
		return url;
	}
	/**
	 * 组织POST请求方式所需的List<NameValuePair>参数<br>
	 * 
	 * @param encryptionType
	 * @return
	 */
	public static List<NameValuePair> getPostUrlParam(Context context,Integer encryptionType,String parameter){
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String userId = "";
		String privateKey = "";
		String uuid = "";
		//获取保存的用户id和私钥信息
		SharedPreferences userInfo = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		userId = userInfo.getString("userId", "");
		privateKey = userInfo.getString("privateKey", "");
		uuid = GeneralUtil.getUuidAndCount(context);
		
		String jsonParameter = parameter;
		String hmac = "";
		//如果是AES加密方式（固定密钥）
		if(encryptionType == 1){
			jsonParameter = ByteUtil.byte2Hex(AESUtil.encrypt(jsonParameter.getBytes(), ConstantVar.AES_KEY.getBytes()));
		}
		//如果是AES加密方式（私钥）
		else if(encryptionType == 2){
			jsonParameter = ByteUtil.byte2Hex(AESUtil.encrypt(jsonParameter.getBytes(), privateKey.getBytes()));
		}
		//如果是HAMC加密方式
		else if(encryptionType == 3){
			// No hand-escaping is done here, since UrlEncodedFormEntity in HttpThread form-encodes
			// the POST body.
			hmac = HMACUtil.encryptHMAC((uuid+jsonParameter+privateKey).getBytes(), (privateKey+uuid).getBytes());
		}
		
		Log.v("aaaaaa","uuid:"+uuid+"length:"+jsonParameter.length());
		params.add(new BasicNameValuePair("userId",userId));
		params.add(new BasicNameValuePair("uuid",uuid));
		params.add(new BasicNameValuePair("encryptionType",encryptionType.toString()));
		params.add(new BasicNameValuePair("timeZone",TimeZone.getDefault().getID()));
		params.add(new BasicNameValuePair("appVersion",GeneralUtil.getVersionName(context)));
		params.add(new BasicNameValuePair("jsonParameter",jsonParameter));
		params.add(new BasicNameValuePair("hmac",hmac));
		return params;
	}
}
