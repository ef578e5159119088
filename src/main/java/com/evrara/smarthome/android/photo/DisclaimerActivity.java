package com.evrara.smarthome.android.photo;

import android.app.Dialog;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the disclaimer text fetched from the server under request id 1. The back button in the
 * header only closes this page.
 */
public class DisclaimerActivity extends TabHostActivity {
    private static final String LOGTAG = LogUtil.makeLogTag(DisclaimerActivity.class);
    private TextView disclaimer;
    private Dialog mDialog = null;

    /** {@inheritDoc} */
    @Override
    public void handleResult(JSONObject result, int id) {
        // The waiting dialog is closed before the id is checked, so it goes away even when the
        // response has no usable "disclaimer" field.
        Util.closeDialog(mDialog);
        switch (id){
            case 1:
                try {
                    // If "disclaimer" is missing, a JSONException is thrown and logged. The text
                    // view then keeps whatever the layout gave it.
                    disclaimer.setText(result.getString("disclaimer"));
                }catch (JSONException e) {
                    Log.e(LOGTAG, e.getMessage());
                }
                break;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void initContent() {
        setContentView(R.layout.disclaimer);
        disclaimer = (TextView) findViewById(R.id.disclaimer);

        // When offline, no request is sent, so mDialog stays null and no loading dialog is shown.
        if(! Util.networkState(this)){
            Toast.makeText(this, getResources().getString(R.string.without_network),Toast.LENGTH_SHORT).show();
        }else{
            reqHemsPaiGetDisclaimer();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void initTop() {
        findViewById(R.id.head_heps_logo_ll).setVisibility(View.GONE);
        TextView headName = (TextView)findViewById(R.id.head_name);
        headName.setText(R.string.disclaimer);
        headName.setVisibility(View.VISIBLE);
        Button backBtn = (Button)findViewById(R.id.head_back_btn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /*
    * 获取免责声明
    */
    private void reqHemsPaiGetDisclaimer() {
        // 显示加载框
        mDialog = Util.showRequestDialog(getString(R.string.waiting),this);
        // The dialog is shown before the request is queued, so it already exists when handleResult
        // closes it.
        mDialog.show();
        Map<String, String> map = new HashMap<String, String>();
        map.put("msgType", "500001");
        map.put("methodName", "hemsPaiGetDisclaimer");
        // Id 1 here must match the case handled in handleResult.
        ThreadPoolUtils.execute(new HttpThread(this, 1, "GETSEND", true, null, 3, map));
    }
}
