package com.evrara.smarthome.android.photo.util;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.evrara.smarthome.android.sh_photo.R;

public class DialogFactory {

	/**
	 * 创建请求等待对话框，未显示
	 */
	public static Dialog creatRequestDialog(Context context, String tip) {
		Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.dialog_layout);
		((TextView) dialog.findViewById(R.id.tvLoad)).setText(tip);
		return dialog;
	}
}
