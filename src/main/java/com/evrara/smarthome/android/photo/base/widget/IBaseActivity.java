package com.evrara.smarthome.android.photo.base.widget;

import org.json.JSONObject;

/**
 * Activity基类
 * 
 */
public interface IBaseActivity {

	/**
	 * 处理http请求返回的数据
	 * 
	 * @param retJsonObj
	 *            http返回的json数据
	 * @param requestTaskCode
	 *            一个自定义的请求类型值
	 */
	public void handleResult(JSONObject retJsonObj, int requestTaskCode);

}
