/*
 * Holds one shared list of activities so code can collect open activities and later clear the
 * list.
 */
package com.evrara.smarthome.android.photo.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PhotoHelper {

	private List<Activity> mList = new ArrayList<Activity>();
	private static PhotoHelper photoHelper;
	
	private PhotoHelper(){};
	/**
	 * Created lazily on the first call.
	 */
	public static PhotoHelper getInstance(){
		if(photoHelper == null){
			photoHelper = new PhotoHelper();
		}
		return photoHelper;
	}
	
	public void addActivity(Activity activity){
		mList.add(activity);
	}

	public List<Activity> getmList() {
		return mList;
	}
	
	public void removeActivitys(){
		if(mList != null){
			// Removing the list from itself empties it.
			mList.removeAll(mList);
		}
	}
	
}
