/*
 * Performs one HTTP exchange and hands the outcome to its own HttpHandler as a JSON string with
 * "responseState" and "result". run picks POST, GET or DELETE from restType. Each request method
 * builds its URL or form with HttpUtil, executes it on a fresh client and wraps the status and
 * body through getResult. Network failures become a 999 envelope, and a GET IllegalStateException
 * becomes a 601 envelope. The handler is created in the constructor, so it attaches to the
 * constructing thread's Looper and the envelope is handled there.
 */
package com.evrara.smarthome.android.photo.util.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.evrara.smarthome.android.photo.util.JsonUtil;
import com.evrara.smarthome.android.photo.util.constant.ConstantVar;
import com.evrara.smarthome.android.photo.util.handler.HttpHandler;
import com.evrara.smarthome.android.photo.util.log.LogUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpThread extends Thread {

	/** log标记 */
	private static final String LOGTAG = LogUtil
			.makeLogTag(HttpThread.class);

	/**
	 * Replaced by a new client at the start of every request.
	 */
	private HttpClient httpClient = new DefaultHttpClient();

	//HTTP的基路径
	private static String httpurl = ConstantVar.BASE_URL;
	//HTTPS的基路径
	private static String httpsurl = ConstantVar.HTTPS_BASE_URL;

	//连接超时的时间值
	private static int timeoutConnection = 20000;

	//连接超时参数变量
	private static HttpParams httpParameters = new BasicHttpParams();

	//是否为SSL
	private boolean isSSL = true;

	//请求类型
	private String restType;
	
	//传参参数
	private Map<String,String> rawParams;
	
	//加密方式，1:AES(固定密钥),2:AES(私钥),3:HMAC
	private int encryptionType = 1;

	//当前线程的handler
	private  HttpHandler handler;

	//当前线程的上下文
	private Context context;

	//当前线程的请求类型,即:哪一个按钮点击进行的请求接口调用
	private int type;

	//当前线程请求的URL
	private String url;

	public HttpThread() {
	}

	/**
	 * 构造函数
	 * @param isSSL
	 * @param restType
	 */
	public HttpThread(Context context,int type,String restType,boolean isSSL,String url,int encryptionType,Map<String,String> rawParams) {
		this.isSSL = isSSL;
		this.restType = restType;
		this.rawParams = rawParams;
		this.url = url;
		// Passing this lets the handler remove the thread's pending callbacks after handling its
		// reply.
		this.handler = new HttpHandler(context,type,this);
		this.context = context;
		this.encryptionType = encryptionType;
		this.type = type;
		// rawParams.toString() throws NullPointerException on a null map, so both constructors
		// need a map, which may be empty.
		Log.i("HttpThread构造器","restType/rawParams/url/type/encryptionType——"+restType+"/"+rawParams.toString()+"/"+url+"/"+type+"/"+encryptionType);
	}
	
	/**
	 * 直接传递url
	 * @param context
	 * @param type
	 * @param restType
	 * @param isSSL
	 * @param url
	 */
	public HttpThread(Context context,int type,String restType,boolean isSSL,String url,Map<String,String> rawParams) {
		this.isSSL = isSSL;
		this.restType = restType;
		this.rawParams = rawParams;
		this.url = url;
		this.handler = new HttpHandler(context,type,this);
		this.context = context;
		this.type = type;
		Log.i("HttpThread构造器","restType/rawParams/url/type——"+restType+"/"+rawParams.toString()+"/"+url+"/"+type);
	}

	/**
	 * The "checkNetwork" setting decides whether any request is sent; when it is off, only
	 * {"handlertype": type} is posted so HttpHandler can call back with code 101.
	 */
	public void run(){
		//判断是否需要验证连接状态
		SharedPreferences setInfo = context.getSharedPreferences(
				"setting",
				Context.MODE_PRIVATE);
		boolean flag = setInfo.getBoolean(
				"checkNetwork",
				true);

		// 如果不需要验证连接网络，则直接把请求类型发给handler
		if (!flag) {
			JSONObject result = new JSONObject();
			try {
				result.put("handlertype", type);
			} catch (JSONException e2) {
				Log.d(LOGTAG,e2.getMessage());
			}
			Message msg = new Message();
			// 发送到handler
			Bundle bundle = new Bundle();
			bundle.putString("result", result.toString());// 往Bundle中存放数据
			msg.setData(bundle);
			handler.sendMessage(msg);// 用activity中的handler发送消息
		}
		else{
			String result;
			//请求方式
			if(restType.equals("POSTSEND")){//POST请求方式
				result = postRequest(url,rawParams);
			}else if(restType.equals("GETSEND")){//GET请求方式
				result = getRequest(url);
			}else{//DELETE请求方式
				result = deleteRequest(url);
			}
			Message msg = new Message();
			// 发送到handler
			Bundle bundle = new Bundle();
			// The handler reads this envelope back under the same "result" key.
			bundle.putString("result", result);// 往Bundle中存放数据
			msg.setData(bundle);
			handler.sendMessage(msg);// 用activity中的handler发送消息
		}
	}

	/** 自定义httpclient */
	public HttpClient getNewHttpClient() { 
		try {
			// Only the https scheme on port 443 is registered, so plain http URLs have no scheme
			// in this client.
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			/**
			 * 20秒连接超时
			 * */
			HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
			HttpConnectionParams.setSoTimeout(params, timeoutConnection/2);

			//连接参数，http请求方式默认端口为80,https默认端口为443
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("https", sf, 443));

			//管理器
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

			// On any setup failure, the catch below returns a default client without these
			// timeouts.
			return new DefaultHttpClient(ccm, params);
		} catch(Exception e) {
			Log.e(LOGTAG, e.getMessage()); 
			return new DefaultHttpClient();
		}
	}

	/**
	 * get请求
	 * @return 
	 */
	public String getRequest(String urlTemp){
		//获取拼装后的获取url
		url = getWholeUrl(urlTemp);
		Log.v(LOGTAG, url);

		HttpGet get = new HttpGet(url);

		String result = null;

		try {
			/**
			 * 20秒连接超时
			 * */
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutConnection/2);

			// With isSSL, the SSL client carries its own 20 s / 10 s timeouts; otherwise the
			// shared parameters just set are used.
			httpClient = isSSL ?  getNewHttpClient() : new DefaultHttpClient(httpParameters);
			
			long beginTime = System.currentTimeMillis();
			
			HttpResponse httpResponse = httpClient.execute(get);
			
			Log.v(LOGTAG, "connect cloud-server time :" + (System.currentTimeMillis() - beginTime));
			
			result = getResult(httpResponse);
		} catch (ClientProtocolException e) {
			Log.d(LOGTAG, e.getMessage());
			// Any I/O failure, timeouts included, becomes the 999 envelope that ErrorPoolUtil
			// answers with the timeout toast.
			result = longTimeError();
		} catch (IOException e) {
			result = longTimeError();
		} catch (IllegalStateException e) {
			Log.v(LOGTAG, e.getMessage());
			// IllegalStateException is reported with code 601, which ErrorPoolUtil ignores.
			result = apnError();
		}
		
		return result;
	}

	/**
	 * html中post请求
	 */
	public String postRequest(String urlTemp,Map<String,String> rawParams){
		//获取拼装后的真实post url
		url = getWholeUrl(urlTemp);

		HttpPost post=new HttpPost(url);
		String result = null;
		//连接参数包装
		List<NameValuePair> params=getParams();
		
		try {

			Log.d(LOGTAG,url + " rest start time:" + System.currentTimeMillis());
			
			/**
			 * 20秒连接超时
			 * */
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutConnection/2);

			// Form encoding escapes each value, so HttpUtil does not hand-escape POST parameters.
			post.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));

			httpClient = isSSL ? getNewHttpClient() : new DefaultHttpClient(httpParameters);

			HttpResponse httpResponse = httpClient.execute(post);
			
			Log.d(LOGTAG,url + " rest end time:" + System.currentTimeMillis());

			result = getResult(httpResponse);
		} catch (UnsupportedEncodingException e) {
			Log.d(LOGTAG, e.getMessage());
		} catch (ClientProtocolException e) {
			Log.d(LOGTAG, e.getMessage());
			result = longTimeError();
		} catch (IOException e) {
			result = longTimeError();
		}
		return result;
	}

	/**
	 * html中delete请求
	 */
	public String deleteRequest(String urlTemp){
		//获取拼装后的真实delete url
		url = getWholeUrl(urlTemp);

		HttpDelete delete=new HttpDelete(url);
		String result = null;
		
		try{
			/**
			 * 20秒连接超时
			 * */
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutConnection/2);
			
			// DELETE builds its client from the shared parameters whatever isSSL says.
			httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse httpResponse = httpClient.execute(delete);
			result = getResult(httpResponse);
		} catch (UnsupportedEncodingException e) {
			Log.d(LOGTAG, e.getMessage());
		} catch (ClientProtocolException e) {
			Log.d(LOGTAG, e.getMessage());
			result = longTimeError();
		} catch (IOException e) {
			result = longTimeError();
		}
		return result;
	}

	/**
	 * 超时异常错误提示
	 * @return
	 */
	private String longTimeError() {
		// Produces {"responseState":999,"result":"{error:longTimeException}"}. org.json accepts
		// the unquoted inner key, so the body the handler parses holds an "error" entry.
		JSONObject longTimeObj = new JSONObject();
		try {
			//设置返回值
			longTimeObj.put("responseState", 999);//超时标示 
			longTimeObj.put("result", timeOutShow());//提示信息
		} catch (JSONException e) {
			Log.d(LOGTAG,e.getMessage());
		}
		return longTimeObj.toString();
	}
	
	/**
	 * APN错误（不能获取网络）
	 * @return
	 */
	private String apnError() {
		// Same shape as the timeout envelope, with code 601 and an apnErrorException marker.
		JSONObject apnErrorObj = new JSONObject();
		try {
			//设置返回值
			apnErrorObj.put("responseState", 601);//APN错误标示 
			apnErrorObj.put("result", apnErrorShow());//提示信息
		} catch (JSONException e) {
			Log.d(LOGTAG,e.getMessage());
		}
		return apnErrorObj.toString();
	}


	/**
	 * 根据请求返回结果并转换响应编码，获得服务器的响应结果
	 * @param httpResponse
	 * @return
	 */
	private String getResult(HttpResponse httpResponse) {
		String resultTemp;
		String result;
		JSONObject jsonObject = new JSONObject();

		try {
			// The body is read before the status is stored: an IOException while reading becomes
			// the 999 envelope, and a ParseException returns an empty object.
			resultTemp = EntityUtils.toString(httpResponse.getEntity());
			// Encodes with the platform default charset and decodes as UTF-8; the round trip is
			// lossless where the default is UTF-8.
			result = new String(resultTemp.getBytes(), "utf-8");
			Log.v(LOGTAG, result);
			// The real HTTP status goes into responseState, so HttpHandler treats anything other
			// than 200 as an error code.
			jsonObject.put("responseState", httpResponse.getStatusLine().getStatusCode());
			jsonObject.put("result", result);
		} catch (ParseException e) {
			Log.d(LOGTAG, e.getMessage());
		} catch (IOException e) {
			return longTimeError();
		} catch (JSONException e) {
			Log.d(LOGTAG, e.getMessage());
		}

		return jsonObject.toString();
	}

	/**
	 * 返回超时错误，进行错误提示。<br>
	 */
	private String timeOutShow() {
		//设置返回值
		return "{error:"+"longTimeException" + "}";
	}
	
	/**
	 * 返回APN错误，进行错误提示。<br>
	 */
	private String apnErrorShow() {
		//设置返回值
		return "{error:"+"apnErrorException" + "}";
	}

	/**
	 * 获取服务器所需要的索引<br>
	 * 组合获取请求的json参数
	 * @return
	 */
	private List<NameValuePair> getParams() {
		// rawParams is serialized to JSON, then encrypted or signed by HttpUtil according to
		// encryptionType.
		return  HttpUtil.getPostUrlParam(context,encryptionType,
				JsonUtil.objectParseJson(rawParams));
	}

	/**
	 * 获取http请求的URL
	 * @param url
	 * @return
	 */
	private String getWholeUrl(String url) {		
		//请求方式为GET方式时，参数追加到url中
		if(restType.equals("GETSEND"))
			return HttpUtil.getUrlParam(context,encryptionType,
					JsonUtil.objectParseJson(rawParams), isSSL);
		return isSSL ?  httpsurl :  httpurl;
	}
}
