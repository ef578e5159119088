package com.evrara.smarthome.android.photo;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrara.smarthome.android.photo.base.widget.TabHostActivity;
import com.evrara.smarthome.android.photo.cloud.MessageSend;
import com.evrara.smarthome.android.photo.cloud.StartService;
import com.evrara.smarthome.android.photo.services.ListenNetStateService;
import com.evrara.smarthome.android.photo.util.PhotoHelper;
import com.evrara.smarthome.android.photo.util.PollingService;
import com.evrara.smarthome.android.photo.util.PollingUtils;
import com.evrara.smarthome.android.photo.util.Util;
import com.evrara.smarthome.android.photo.util.constant.ConstantVar;
import com.evrara.smarthome.android.photo.util.http.HttpThread;
import com.evrara.smarthome.android.photo.util.http.ThreadPoolUtils;
import com.evrara.smarthome.android.photo.util.log.LogUtil;
import com.evrara.smarthome.android.sh_photo.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面跳转情况：
 * ①、点击"免责声明"按钮---->打开免责声明页面
 * ②、连按两次返回按钮---->退出程序
 * ③、点击二维码按钮---->显示二维码或打开免责声明验证页面
 * ④、点击介绍页面---->打开引导说明页面
 * ⑤、10分钟内没有触摸事件---->进入暗屏
 */

public class MainActivity extends TabHostActivity implements SurfaceHolder.Callback,View.OnClickListener{
    private static final String LOGTAG = LogUtil.makeLogTag(MainActivity.class);
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    private RelativeLayout headRL, mainRL;
    private Button buttomQRCode, buttomLockScreen, buttomQuickStartGuide,headDisclaimer;
    private SurfaceView screenView;
    private LinearLayout lockScreenBlack,qrCodeLL;
    private boolean qrCodeShowFlag = false;
    private long mExitTime= 0;
    private ImageView qrCode;
    private OrientationEventListener mOrEventListener;// 手机方向传感偏移量监听
    private int orientation;// 手机方向
    private Timer timer;
    private TimerTask task;
    /**
     * The retry timer runs on its own thread, so it posts here to send the certificate request
     * from the main thread. The message content is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            reqHemsPaiCertificate();
        }
    };
    private Timer timerScreen;
    private TimerTask taskScreen;
    /**
     * Runs on the main thread when the ten-minute countdown fires. The timer is cancelled first so
     * the screen dims once, until dark2Light starts a new countdown.
     */
    Handler handlerScreen = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.e("暗屏监控", "handler接收消息");
            timerCancel();
            light2Dark();
        }
    };
    /**
     * Relies on planarCode already being stored in userInfo. If it is empty, the QR code is
     * reported unavailable and device services are not started.
     */
    protected BroadcastReceiver broadcastReceiverSuccess = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String planarCode = userInfo.getString("planarCode", "");
            if (!"".equals(planarCode)) {
                showQRCode(planarCode);
                Toast.makeText(MainActivity.this, getResources().getString(R.string.disclaimer_success), Toast.LENGTH_SHORT).show();
                // 发送动态信息
                MessageSend.initMsgId();
                StartService.initDeviceService(MainActivity.this);
            }else {
                Toast.makeText(MainActivity.this,getResources().getString(R.string.qrcode_unavailable),Toast.LENGTH_SHORT).show();
            }
        }

    };
    protected BroadcastReceiver broadcastReceiverFail = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(MainActivity.this, getResources().getString(R.string.hemspai_account_unavailable), Toast.LENGTH_SHORT).show();
        }

    };

    /**
     * 定义影响屏幕暗屏的Wake和Lock对象
     */
    private PowerManager pManager;
    private KeyguardManager keyguardManager;
    private PowerManager.WakeLock mWakeLock;
    private KeyguardManager.KeyguardLock keyguardLock;
    private int userScreenOffTime;
    private boolean broadcastRegisterFlag = false;

    /** {@inheritDoc} */
    @Override
    public void handleResult(JSONObject result, int id) {
        switch (id){
            case 1:
                // Any response to id 1 stops the five-second retries, even one without deviceId.
                // Polling then resumes only on the next onResume while planarCode is still empty.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                try {
                    if (result.has("deviceId")) {
                        // All three values are staged before commit. If planarCode or genKey is
                        // missing, getString throws before commit and nothing is saved.
                        SharedPreferences.Editor editor = userInfo.edit();
                        editor.putString("deviceId", result.getString("deviceId"));
                        editor.putString("planarCode",result.getString("planarCode"));
                        editor.putString("deviceKey",result.getString("genKey"));
                        editor.commit();
                        // 发送动态信息
                        MessageSend.initMsgId();
                        StartService.initDeviceService(this);
                    }
                } catch (JSONException e) {
                    Log.e(LOGTAG, e.getMessage());
                }
                break;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void initContent() {
        Log.e("主界面动作监控", "主界面创建");
        // Keeps the screen on while this window is visible. This is separate from the wake lock
        // taken in onResume.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);

        PhotoHelper.getInstance().removeActivitys();
        PhotoHelper.getInstance().addActivity(this);

        // Device services start here only when a camera exists and a deviceId has been stored.
        String deviceId = Util.getDeviceInfoValue(this, "deviceId");
        ConstantVar.context = this;
        // 启动监控网络状态服务
        Intent intent = new Intent(this, ListenNetStateService.class);
        startService(intent);

        initView();
        if(Util.checkCamera(this)){
            initPreview();

            if (! "".equals(deviceId)) {
                // 发送动态信息
                MessageSend.initMsgId();
                StartService.initDeviceService(this);
            }
        }else {
            findViewById(R.id.screen_view).setVisibility(View.GONE);
            findViewById(R.id.camera_not_exist).setVisibility(View.VISIBLE);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void initTop() {
        headDisclaimer = (Button)findViewById(R.id.head_disclaimer);
        TextView currentVersion = (TextView)findViewById(R.id.current_version);
        PackageManager pm = getPackageManager();
        try {
            // The package name is fixed. If it does not match the installed package, the version
            // label stays unset.
            PackageInfo packInfo = pm.getPackageInfo("com.evrara.smarthome.android.sh_photo", 0);
            currentVersion.setText("v"+packInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOGTAG, e.getMessage());
        }

        headDisclaimer.setVisibility(View.VISIBLE);
        headDisclaimer.setOnClickListener(this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        System.out.println("-----------surfaceChanged--------------");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        System.out.println("-----------surfaceCreated--------------");

        try {
            // The camera is opened only once the preview surface exists. Until then, and after
            // surfaceDestroyed, getCamera returns null.
            camera = Camera.open();
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            Util.takePhoto("0");
        } catch (IOException e) {
            Log.e(LOGTAG, e.getMessage());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // The preview callback is cleared and the preview stopped before the camera is
            // released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
        }
        // Cleared so getCamera returns null once the surface is gone.
        camera = null;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.buttom_qrcode:
                // With a stored planarCode the button toggles the QR code. Otherwise the dim
                // countdown is cancelled and the verification page opens.
                String planarCode = userInfo.getString("planarCode","");
                if(! "".equals(planarCode)){
                    showQRCode(planarCode);
                }else{
                    timerCancel();
                    intent = new Intent(this, VerifyDisclaimerActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.buttom_quick_start_guide:
                timerCancel();
                intent = new Intent(this, QuickStartGuideActivity.class);
                startActivity(intent);
                break;
            case R.id.buttom_lock_screen:
                light2Dark();
                break;
            case R.id.head_disclaimer:
                timerCancel();
                Intent disclaimerIntent = new Intent(this, DisclaimerActivity.class);
                startActivity(disclaimerIntent);
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that no child view consumes restores brightness and restarts the ten-minute
        // countdown.
        dark2Light();
        return super.onTouchEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("主界面动作监控", "主界面重启");

        // This also starts the ten-minute dim countdown on every resume.
        dark2Light();

        //保存用户设置的自动锁屏时间（已是本应用设置的20分钟时，保留先前保存的用户设定）
        int screenOffTime = Util.getScreenOffTime(this);
        if (userScreenOffTime == 0 || screenOffTime != 600000 * 2) {
            userScreenOffTime = screenOffTime;
        }
        //设置自动锁屏时间为20分钟（单位为ms）
        Util.setScreenOffTime(this, 600000 * 2);

        //创建WakeLock对象，初始化属性和范围
        pManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A new FULL_WAKE_LOCK is created on each resume and released in onPause, so acquire and
        // release stay paired.
        mWakeLock = pManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Hemspai");
        //保持屏幕常亮
        mWakeLock.acquire();

        //创建KeyguardLock对象，目的为接管屏幕锁，避免用户输入密码对APP的影响，并使其失效
        keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        keyguardLock = keyguardManager.newKeyguardLock("hemspai");
        // The keyguard stays disabled while this activity is in the foreground. onPause re-enables
        // it.
        keyguardLock.disableKeyguard();

        //启动轮询服务
        PollingUtils.startPollingService(this, 60, PollingService.class, "com.evrara.smarthome.android.photo.util.PollingService");

        // The receivers are registered on the first resume only and stay registered until
        // onDestroy, so broadcasts sent while another screen is on top still arrive, once each.
        if (!broadcastRegisterFlag) {
            //注册免责声明页面退出广播接收者
            IntentFilter dFilter = new IntentFilter();
            // Both the disclaimer exit and verification success are handled by the same success
            // receiver.
            dFilter.addAction("com.evrara.smarthome.android.photo.DISCLAIMEREXIT");
            dFilter.addAction("com.evrara.smarthome.android.photo.VERIFICATIONCODESUCCESSEXIT");
            registerReceiver(broadcastReceiverSuccess, dFilter);

            //注册验证码失败广播接收者
            IntentFilter vFilter = new IntentFilter();
            vFilter.addAction("com.evrara.smarthome.android.photo.VERIFICATIONCODEFAILEXIT");
            registerReceiver(broadcastReceiverFail, vFilter);
            //注册监听home键的广播接收者
            registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            broadcastRegisterFlag = true;
        }

        // The flag is true while in the foreground and set false in onStop. sendTrapData follows
        // each change.
        ConstantVar.appIsSupportPhoto = true;
        MessageSend.sendTrapData();

        if (! Util.networkState(this)) {
            Toast.makeText(this, getResources().getString(R.string.without_network), Toast.LENGTH_SHORT).show();
        }else {
            //检测版本更新信息
            checkVersion();

            //如果没有下载设备信息，每5秒发送一次，直到下载成功
            String planarCode = userInfo.getString("planarCode","");
            // Runs only while no planarCode is stored. Any earlier timer is cancelled first so a
            // repeated resume does not leave two timers sending requests.
            if("".equals(planarCode)){
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                timer = new Timer();
                task = new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on the timer thread, so the request is handed to the
                        // main-thread handler.
                        handler.sendEmptyMessage(0);
                    }
                };
                // The first request is sent at once (delay 0), then every 5000 ms until
                // handleResult cancels the timer.
                timer.schedule(task, 0, 5000);
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mWakeLock != null) {
            mWakeLock.release();
        }
        keyguardLock.reenableKeyguard();
        Log.e("主界面动作监控", "主界面暂停");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("主界面动作监控", "主界面停止");
        ConstantVar.appIsSupportPhoto = false;

        timerCancel();
        // The certificate retries stop too; onResume starts them again while planarCode is empty.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        MessageSend.sendTrapData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiverSuccess);
        unregisterReceiver(broadcastReceiverFail);
        unregisterReceiver(mHomeKeyEventReceiver);

        Log.e("主界面动作监控", "主界面销毁");
        if (mOrEventListener != null) {
            mOrEventListener.disable();
        }

        MessageSend.saveMsgId();
        Intent intent = new Intent(this, ListenNetStateService.class);
        stopService(intent);
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit. For example, a press at t=0 shows the hint, and a press
        // at t=1500 exits; a second press at t=2500 would only show the hint again.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            Toast.makeText(this, getResources().getString(R.string.backpressed_hint), Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        }else{
            Log.e("主界面动作监控", "返回键被触发");

            //重新设置自动锁屏时间为用户设定时间
            Util.setScreenOffTime(this, userScreenOffTime);

            //停止轮询服务
            PollingUtils.stopPollingService(this, PollingService.class, "com.evrara.smarthome.android.photo.util.PollingService");
            finish();
        }
    }

    private void initView(){
        headRL = (RelativeLayout) findViewById(R.id.head_rl);
        mainRL = (RelativeLayout) findViewById(R.id.main_rl);
        lockScreenBlack = (LinearLayout) findViewById(R.id.lock_screen_black);
        buttomQRCode = (Button) findViewById(R.id.buttom_qrcode);
        buttomLockScreen = (Button) findViewById(R.id.buttom_lock_screen);
        buttomQuickStartGuide = (Button) findViewById(R.id.buttom_quick_start_guide);
        screenView = (SurfaceView) findViewById(R.id.screen_view);
        screenView.setOnClickListener(this);
        qrCodeLL = (LinearLayout) findViewById(R.id.qrcode_ll);
        qrCode = (ImageView) findViewById(R.id.qrcode);

        buttomQRCode.setOnClickListener(this);
        buttomLockScreen.setOnClickListener(this);
        buttomQuickStartGuide.setOnClickListener(this);
    }

    private void initPreview(){
        startOrientationChangeListener();
        surfaceHolder = screenView.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(this);
    }

    /**
     * 发送设备认证请求
     */
    private void reqHemsPaiCertificate(){
        Map<String, String> map = new HashMap<String, String>();
        map.put("msgType", "500001");
        map.put("methodName", "hemsPaiCertificate");
        JSONObject obj = new JSONObject();
        try {
            obj.put("imei", Util.getPhoneDeviceId(this));
            obj.put("isSupportFlash", Util.checkFlashlight(this) ? "1" : "0");
        } catch (JSONException e) {
            Log.e(LOGTAG, e.getMessage());
        }
        map.put("parameter", obj.toString());
        ThreadPoolUtils.execute(new HttpThread(this, 1, "GETSEND", true, null, 1, map));
    }

    /**
     * 生成并切换显示二维码
     * @param qrStr 二维码内容
     */
    private void showQRCode(String qrStr){
        // Each call flips visibility. The bitmap is regenerated on every call, including when the
        // code is being hidden.
        if (qrCodeShowFlag) {
            qrCodeLL.setVisibility(View.GONE);
        } else {
            qrCodeLL.setVisibility(View.VISIBLE);
        }
        qrCodeShowFlag = !qrCodeShowFlag;
        qrCode.setImageBitmap(Util.Create2DCode(qrStr));
    }

    //定义十分钟计数器暗屏任务
    private void screenLightTask(){
        timerCancel();
        Log.e("暗屏监控", "暗屏任务启动");
        timerScreen = new Timer();
        taskScreen = new TimerTask() {
            @Override
            public void run() {
                Log.e("暗屏监控", "Task发送消息");
                handlerScreen.sendEmptyMessage(0);
            }
        };
        // The first run comes after 600000 ms (10 minutes), then every 10 minutes. handlerScreen
        // cancels the timer on its first run.
        timerScreen.schedule(taskScreen, 600000, 600000);//十分钟循环一次
    }

    /**
     * Brightness 1.0f is the top of the 0–1 range. Restarting the countdown gives each touch
     * another ten minutes.
     */
    private void dark2Light(){
        Log.e("暗屏监控", "屏幕由暗转亮");

        headRL.setVisibility(View.VISIBLE);
        mainRL.setVisibility(View.VISIBLE);
        lockScreenBlack.setVisibility(View.GONE);
        //还原最初的默认值
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.screenBrightness = 1.0f;
        getWindow().setAttributes(wl);

        //触摸屏幕时重新启动十分钟定时器定时任务
        screenLightTask();

    }

    private void light2Dark(){
        Log.e("暗屏监控", "屏幕由亮转暗");
        headRL.setVisibility(View.GONE);
        mainRL.setVisibility(View.GONE);
        lockScreenBlack.setVisibility(View.VISIBLE);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        //设置全屏并将屏幕亮度调到最低
        lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        WindowManager.LayoutParams lp1 = getWindow().getAttributes();
        // 0.005 on the 0–1 brightness scale is close to the minimum.
        lp1.screenBrightness = 0.005f;
        getWindow().setAttributes(lp1);
    }

    /**
     * Cancels only the dim countdown, not the certificate retry timer. A cancelled Timer cannot be
     * scheduled again, so screenLightTask always creates a new one.
     */
    private void timerCancel(){
        Log.e("暗屏监控", "暗屏任务取消");
        if(timerScreen != null){
            timerScreen.cancel();
        }
    }

    /**
     *  主界面监听手机的home键
     */
    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        // A home press is detected through ACTION_CLOSE_SYSTEM_DIALOGS carrying reason "homekey".
        // Other reasons are ignored.
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";// home key

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    Log.e("主界面动作监控", "home被触发");

                    //重新设置自动锁屏时间为用户设定时间
                    Util.setScreenOffTime(MainActivity.this, userScreenOffTime);
                    //停止轮询服务
                    PollingUtils.stopPollingService(MainActivity.this, PollingService.class, "com.evrara.smarthome.android.photo.util.PollingService");
                }
            }
        }
    };

    /**
     * 获取摄像头实例
     * @return 摄像头
     */
    public Camera getCamera(){
        return camera;
    }

    /**
     * 开启手机方向侦听
     */
    private final void startOrientationChangeListener() {
        mOrEventListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int rotation) {
                // Maps 0–359 degrees into four buckets: 1 for 315–45, 2 for 46–134, 3 for 135–225,
                // 4 for 226–314. ORIENTATION_UNKNOWN (-1), reported when the device lies flat,
                // matches none, so the last value is kept.
                if (((rotation >= 0) && (rotation <= 45)) || (rotation >= 315)) {
                    orientation = 1;
                } else if ((rotation > 45) && (rotation < 135)) {
                    orientation = 2;
                } else if ((rotation >= 135) && (rotation <= 225)) {
                    orientation = 3;
                } else if ((rotation > 225) && (rotation < 315)) {
                    orientation = 4;
                }
            }
        };
        mOrEventListener.enable();
    }

    /**
     * Returns 0 until the first sensor reading arrives.
     */
    public int getOrientation() {
        return orientation;
    }
}
