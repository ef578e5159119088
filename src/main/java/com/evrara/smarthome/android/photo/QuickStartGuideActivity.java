package com.evrara.smarthome.android.photo;

import android.util.Log;
import android.view.View;

import com.evrara.smarthome.android.photo.base.widget.TabHostActivity;
import com.evrara.smarthome.android.sh_photo.R;

import org.json.JSONObject;

/**
 * Static guide page. No request is sent from here, so handleResult has nothing to handle.
 */
public class QuickStartGuideActivity extends TabHostActivity implements View.OnClickListener {
    /** {@inheritDoc} */
    @Override
    public void handleResult(JSONObject result, int id) {

    }

    /** {@inheritDoc} */
    @Override
    public void initContent() {
        setContentView(R.layout.quick_start_guide);
    }

    /** {@inheritDoc} */
    @Override
    public void initTop() {
        findViewById(R.id.head_back_btn).setVisibility(View.VISIBLE);
        findViewById(R.id.head_back_btn).setOnClickListener(this);

        findViewById(R.id.head_heps_logo_ll).setVisibility(View.GONE);
        findViewById(R.id.head_name).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume(){
        super.onResume();

        //监听防止引导界面的息屏状态
        String value = getIntent().getStringExtra("antiSleep");
        if("antiSleep".equals(value)){
            Log.e("antisleep", "-------------------------antiSleep------------------------");
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.head_back_btn:
                finish();
                break;
        }
    }
}
