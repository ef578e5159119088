/*
 * Static helpers for a camera-driven photo app. The camera helpers fetch the live Camera from the
 * first PhotoHelper entry, cast to MainActivity, to capture preview frames, take and save pictures
 * and switch the flash. The same class also reads and writes SharedPreferences in the "userInfo"
 * file, checks the network and the foreground activity, reads and sets the screen timeout, appends
 * text logs and renders QR codes and watermarks. Each camera helper stores the fetched Camera in
 * the shared static camera field before using it. takePhoto's preview callback writes the shared
 * photo field that takePhoto returns.
 */
package com.evrara.smarthome.android.photo.util;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Debug;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.evrara.smarthome.android.photo.MainActivity;
import com.evrara.smarthome.android.photo.util.constant.ConstantVar;
import com.evrara.smarthome.android.photo.util.log.LogUtil;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Util {
    private static final String LOGTAG = LogUtil.makeLogTag(Util.class);

    /**
     * Written by the preview callback on the camera's callback thread and read by takePhoto on the
     * caller's thread; volatile makes each new frame visible to the reader.
     */
    private static volatile Bitmap photo;
    /**
     * Each camera helper overwrites this with the Camera fetched from the first PhotoHelper entry
     * before using it.
     */
    private static Camera camera;
    private static int orientation;
    private static File picture;

    public static Bitmap photoTemp;
    public static String photoTempTime;

    /**
     * 压缩图片
     * @param image
     * @param compSize
     * @return
     */
    public static Bitmap compressImage(Bitmap image,float compSize) {

        //尺寸压缩倍数,值越大，图片尺寸越小
        int ratio = 1;
        // The bitmap is encoded as full-quality JPEG only to measure its byte size; that size
        // picks the sample ratio, and the same bytes are then decoded again.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        //压缩图片分辨率(sampleSize=2时,图片宽高都为原来的1/2)
        ratio = Math.round(baos.toByteArray().length / 1024f/ compSize);
        // The ratio is the encoded size in KB divided by compSize, rounded and clamped to at least
        // 1. A 600 KB JPEG with compSize 100 gives 6. A 40 KB one gives round(0.4) = 0, which is
        // raised to 1 so the image decodes at full size.
        ratio = ratio < 1 ? 1 : ratio;

        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // BitmapFactory rounds inSampleSize down to a power of two, so a ratio of 6 actually
        // decodes at 1/4 of the width and height.
        newOpts.inSampleSize = ratio;

        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);

        try {
            // Closing a ByteArrayOutputStream has no effect, so a failure here is only logged.
            baos.close();
        } catch (IOException e) {
            Log.e(LOGTAG,"图片压缩异常");
        }
        return bitmap;
    }


    /**
     * 拍照（）
     */
    public static Bitmap takePhoto(String autoFlash){

        // No capture happens synchronously. The method installs a preview callback that replaces
        // photo with each new frame, then returns whatever photo holds at call time: a frame from
        // an earlier callback, or null before any frame has arrived.
        camera = ((MainActivity) PhotoHelper.getInstance().getmList().get(0)).getCamera();
        Camera.PreviewCallback call = new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera cam) {
                if (data != null) {
                    Camera.Parameters parameters = cam.getParameters();
                    // Only NV21 preview frames are converted; frames in any other format leave
                    // photo unchanged.
                    if (parameters.getPreviewFormat() == ImageFormat.NV21) {
                        // yuv -> jpeg
                        int width = parameters.getPreviewSize().width;
                        int height = parameters.getPreviewSize().height;
                        Rect rect = new Rect(0, 0, width, height);
                        YuvImage img = new YuvImage(data, ImageFormat.NV21, width,
                                height, null);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // The whole preview frame is encoded to JPEG at quality 100 and decoded
                        // back to a Bitmap so that a Matrix rotation can be applied to it.
                        if (img.compressToJpeg(rect, 100, baos)) {
                            Bitmap bitmap = BitmapFactory.decodeByteArray(
                                    baos.toByteArray(), 0, baos.size());
                            //获取照片的旋转方向
                            orientation = ((MainActivity)PhotoHelper.getInstance().getmList().get(0)).getOrientation();
                            Matrix matrix = new Matrix();
                            // Code 1 rotates by 90, 2 by -180, 3 by -90 and 4 not at all; any
                            // other value rotates by 90, like code 1.
                            switch (orientation)
                            {
                                case 1:
                                    matrix.setRotate(90);
                                    break ;
                                case 2:
                                    matrix.setRotate(-180);
                                    break ;
                                case 3:
                                    matrix.setRotate(-90);
                                    break ;
                                case 4:
                                    matrix.setRotate(0);
                                    break ;
                                default:
                                    matrix.setRotate(90);
                            }
                            // With the rotation matrix, createBitmap swaps width and height in the
                            // 90 and -90 cases; filter true smooths the resampling.
                            photo = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        }
                    }
                }
            }
        };
        // Without a camera no callback is installed, and photo is returned as it stands.
        if(camera!=null) {
            camera.setPreviewCallback(call);
        }
        return photo;
    }

    public static void takePhoto2(String autoFlash,String mPicName){
        // The preview is stopped and the flash is set to auto when autoFlash is "1", or to off for
        // any other value including null. The preview is then restarted, because takePicture needs
        // a running preview.
        camera = ((MainActivity) PhotoHelper.getInstance().getmList().get(0)).getCamera();
        camera.stopPreview();
        Camera.Parameters parameters = camera.getParameters();
        if("1".equals(autoFlash)) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
        }else{
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }
        camera.setParameters(parameters);
        camera.startPreview();

        Camera.PictureCallback pictureCallBack = new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // A 4000x3000 capture decodes to 1000x750, a quarter of its width and height.
                opts.inSampleSize = 4;//参数越多解析出来的图片越小
                Bitmap mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
                Log.e("拍照跟踪", "拍照接口调用");
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // The reduced bitmap is re-encoded as lossless PNG, where the quality value is
                // ignored; these bytes are what SavePictureTask writes.
                mBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);

                // The file write runs on a background thread, not on the camera callback thread. The
                // task is given the name when it is made, so a later call does not rename this save.
                new SavePictureTask(mPicName).execute(bos.toByteArray());

                // The camera stops its preview after takePicture, so it is restarted here for
                // later preview-based captures.
                camera.startPreview();

            }
        };
        camera.takePicture(null,null,pictureCallBack);
    }

    /**
     * Writes the PNG bytes passed as the first execute argument to /sdcard/<picName>.png,
     * truncating any earlier file of that name; it returns null in every case and reports nothing
     * back.
     */
    static class SavePictureTask extends AsyncTask<byte[], String, String> {
        private final String picName;

        SavePictureTask(String picName) {
            this.picName = picName;
        }

        @Override
        protected String doInBackground(byte[]... params) {
            Log.e("拍照跟踪", "照片异步存储");
            File f = new File("/sdcard/" + picName+ ".png");
            try {
                // A failure to create the file is ignored; the FileOutputStream below then either
                // creates the file or fails and ends the task.
                f.createNewFile();
            } catch (IOException e1) {
            }
            FileOutputStream fOut = null;
            try {
                fOut = new FileOutputStream(f);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            // 写入已压缩为PNG的照片数据
            try {
                // A write error is only printed; flush and close are still attempted so that the
                // stream is released.
                fOut.write(params[0]);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                fOut.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                fOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }


    /**
     * 加载temp文件中的图片
     *
     */
    public static Bitmap getRecentPic(){
        // Reads the fixed file /sdcard/temp.png; decodeFile yields null when the file is missing
        // or is not a decodable image.
        File picture = new File("/sdcard/temp.png");
        return BitmapFactory.decodeFile(picture.getPath(), null);
    }

    /**
     * 开关闪光灯
     */
    public static void openOrCloseFlashlight(String changeFlashlight){

        // Torch mode when changeFlashlight is "1", off otherwise; the "1".equals form keeps a null
        // argument from throwing.
        camera = ((MainActivity) PhotoHelper.getInstance().getmList().get(0)).getCamera();
        Camera.Parameters parameters = camera.getParameters();
        if("1".equals(changeFlashlight)) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        }else{
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }
        camera.setParameters(parameters);
    }


    /**
     * 检查摄像头是否存在
     */
    public static boolean checkCamera(Context mContext){
        // 设备摄像头检查
        if (mContext.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            // Only the declared FEATURE_CAMERA feature is checked, not whether a camera can
            // actually be opened.
            return true;
        } else {
            return false;
        }
    }

    /**
     * 检查设备摄像头闪光灯是否存在
     */
    public static boolean checkFlashlight(Context mContext){
        // 设备闪光灯检查
        if (mContext.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH)) {
            // Only the declared flash feature is checked; checkFlashlightWorking reads the live
            // flash mode instead.
            return true;
        }else{
            return false;
        }
    }


    /**
     * 检查闪光灯是否正常运行
     */
    public static boolean checkFlashlightWorking(){
        // The result is true only when the camera's current flash mode is torch, as
        // openOrCloseFlashlight("1") sets it. A missing camera or any exception, such as an empty
        // PhotoHelper list, leaves it false.
        boolean flag = false;
        try {
            camera = ((MainActivity)PhotoHelper.getInstance().getmList().get(0)).getCamera();
            if(camera!=null) {
                Camera.Parameters parameters = camera.getParameters();
                String s = parameters.getFlashMode();
                if (Camera.Parameters.FLASH_MODE_TORCH.equals(s)) {
                    flag = true;
                }
            }
        }catch (Exception e){
            Log.e(LOGTAG,"异常",e);
        }
        return flag;
    }


    /**
     * 获取手机的唯一标识码
     * @return
     */
    public static String getPhoneDeviceId(Context mContext){
        TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }


    /**
     * 获取相应的sharePreference数据
     * @param key
     * @return
     */
    public static String getDeviceInfoValue(Context mContext,String key){
        // Mode 0 is Context.MODE_PRIVATE; a missing key returns the empty default rather than
        // null.
        SharedPreferences userInfo = mContext.getSharedPreferences("userInfo",
                0);
        return userInfo.getString(key,"");
    }

    /**
     * 保存相应的sharePreference数据
     * @param key
     */
    public static void saveDeviceInfoKeyValue(String key,String content){
        // Unlike the getter, the writers use the static ConstantVar.context, which must be set
        // before they are called. commit writes synchronously and blocks the calling thread.
        SharedPreferences userInfo = ConstantVar.context.getSharedPreferences("userInfo",
                0);
        SharedPreferences.Editor editor = userInfo.edit();
        editor.putString(key,content);
        editor.commit();
    }
    /**
     * 保存相应的sharePreference数据
     * @param map
     */
    public static void batchSaveDeviceInfoKeyValue(Map<String,String> map){
        // A null or empty map returns without opening the preferences. Otherwise all pairs go
        // through one editor and a single commit, so they are saved together.
        if(map==null){
            return;
        }
        if(map.size()==0){
            return;
        }else{
            Iterator<String> iterator = map.keySet().iterator();
            SharedPreferences userInfo = ConstantVar.context.getSharedPreferences("userInfo",
                    0);
            SharedPreferences.Editor editor = userInfo.edit();
            while(iterator.hasNext()) {
                String key = iterator.next();
                String content = map.get(key);
                editor.putString(key, content);
            }
            editor.commit();
        }
    }

    /**
     * 获取当前运行的activity名称
     * @return
     */
    public static String getCurrentRunActivity(Context mContext){
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am
                .getRunningTasks(1);
        // getRunningTasks(1) returns the most recent task. The short class name of its top
        // activity is relative to the package, for example ".MainActivity".
        return runningTaskInfos.get(0).topActivity.getShortClassName();
    }

    /**
     * 判断当前运行的actvity是否可以进行拍照
     * @return
     */
    public static boolean currentActivityAllowTakePhoto(Context mContext){
        String runningActivity = getCurrentRunActivity(mContext);
        // The test is a substring match, so any top activity whose short name contains
        // MainActivity allows a photo.
        return runningActivity.contains("MainActivity")?true:false;
    }

    public static Boolean networkState(Context mContext)
    {
        boolean flag = false;
        // 得到连接管理器对象
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A device without mobile data, such as a Wi-Fi-only tablet, has no mobile network info.
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(
                ConnectivityManager.TYPE_MOBILE);
        // A null mobile state never equals CONNECTED, so on such devices the result depends on
        // Wi-Fi alone.
        NetworkInfo.State mobileState = mobileInfo == null ? null : mobileInfo.getState();
        NetworkInfo.State wifiState = connectivityManager.getNetworkInfo(
                ConnectivityManager.TYPE_WIFI).getState();

        // True when either mobile or Wi-Fi reports CONNECTED; connecting or suspended states count
        // as offline.
        flag = (mobileState==NetworkInfo.State.CONNECTED||wifiState==NetworkInfo.State.CONNECTED)?true:false;

        return flag;
    }

    /**
     * 显示进度对话框
     * @param s
     * @return
     */
    public static Dialog showRequestDialog(String s,Context c) {
        return DialogFactory.creatRequestDialog(c, s);
    }

    /**
     * 将字符串转成图片
     *
     * @param string
     * @return
     */
    public static Bitmap convertStringToIcon(String string) {
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray;
            // Invalid Base64 throws IllegalArgumentException, which is swallowed so that null is
            // returned. Bytes that decode but are not an image also give null from
            // decodeByteArray.
            bitmapArray = Base64.decode(string, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
                    bitmapArray.length);
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * 关闭对话框
     * @param dialog
     */
    public static void closeDialog(Dialog dialog) {
        if (dialog != null) {
            dialog.cancel();
        }
    }

    /**
     * 将Bitmap转成字节数组
     *
     * @param bmp
     * @return 返回为null表示参数无效，否则返回数据有效
     */
    public static byte[] bitmapToBytes(Bitmap bmp) {
        if (bmp == null) {
            return null;
        }
        ByteArrayOutputStream baops = new ByteArrayOutputStream();
        // JPEG at quality 100 drops any alpha channel. Closing a ByteArrayOutputStream has no
        // effect, so toByteArray still returns the data afterwards.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baops);
        try {
            baops.close();
        } catch (IOException e) {
        }
        return baops.toByteArray();
    }




    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(Context context){
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // The width in pixels of the default display in its current rotation.
        return display.getWidth();
    }


    /**
     * 日志报告,文件名称是“tag”_"日".txt
     */
    public static void LogDate(String content,String tag) {
        // Appends to /sdcard/crash/<tag>_<n>.txt, where n is the day of the month, so one file per
        // tag collects lines from the same day number of every month. Each entry is a newline,
        // then the content and a day-hour-minute-second stamp, written in GB18030.
        String Path = "/sdcard/crash/";
        DateFormat form1 = new SimpleDateFormat("dd HH-mm-ss");
        File file = new File(Path);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            String date = form1.format(new Date());
            String txtName = tag + "_"
                    + Calendar.getInstance().getTime().getDate() + ".txt";
            try (BufferedWriter out = new BufferedWriter(
                        new OutputStreamWriter(new FileOutputStream(Path
                                + txtName, true), "GB18030"))) {
                out.newLine();
                out.write(content + "  " + date);
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * @param aManager
     * @param logTag
     */
    public static void appProcess(ActivityManager aManager,String logTag){
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessesList
                = aManager.getRunningAppProcesses();
        // Memory is queried for every running process, but only the process whose name equals the
        // literal below is logged; dalvikPrivateDirty is given in kilobytes.
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcessesList) {

            int pid = runningAppProcessInfo.pid;
            String processName = runningAppProcessInfo.processName;

            int[] myMempid = new int[] { pid };
            // One PID is passed per call, so memoryInfo has a single element.
            Debug.MemoryInfo[] memoryInfo = aManager.getProcessMemoryInfo(myMempid);

            int memorySize = memoryInfo[0].dalvikPrivateDirty;
            if("com.evrara.smarthome.android.sh_photo".equals(processName)) {
                Log.e(logTag, "memorySize=" + memorySize + "kb");
                Util.LogDate(" memorySize= " + memorySize + " kb", logTag);
            }
        }
    }


    /**
     * 返回锁屏等待时间
     * @return
     */
    public static int getScreenOffTime(Context mContext){
        // SCREEN_OFF_TIMEOUT is in milliseconds; when it cannot be read, 0 is returned.
        int screenOffTime = 0;
        try{
            screenOffTime = Settings.System.getInt(mContext.getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT);
        }catch (Exception localException){
             Log.e(LOGTAG,localException.getMessage());
        }
        return screenOffTime;
    }

    /**
     * 修改设置锁屏时间
     */
    public static void setScreenOffTime(Context mContext,int paramInt){
        try{
            // Writing system settings needs the WRITE_SETTINGS permission. A refusal is caught and
            // only logged, so the caller cannot tell that the write did not happen.
            Settings.System.putInt(mContext.getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT, paramInt);
        }catch (Exception localException){
            Log.e(LOGTAG, localException.getMessage());
        }

    }


    /**
     * 生成二维码
     */
    public static Bitmap Create2DCode(String str) {
        BitMatrix matrix = null;
        try {
            //生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会使编码得到的图片模糊
            matrix = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, 240, 240);
        } catch (WriterException e) {
            Log.e(LOGTAG, e.getMessage());
            Util.LogDate(e.getMessage(), LOGTAG);
            // An encode failure is logged, written to the crash log through LogDate, and returns
            // null.
            return null;
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        //二维矩阵转为一维像素数组,也就是一直横着排了
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    // Set modules become opaque black; all other pixels stay 0, which is fully
                    // transparent in ARGB_8888. With a 240-wide matrix, module (x=3, y=2) lands at
                    // index 2*240+3 = 483.
                    pixels[y * width + x] = 0xff000000;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        //通过像素数组生成bitmap
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * 在图上写字（水印效果）
     */
    public static Bitmap textWaterMark(Bitmap oriBmp, String waterMarkTxt) {

        int w = oriBmp.getWidth(); // 得到图片的宽，高
        int h = oriBmp.getHeight();
        Bitmap mbmpTest = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);//创建一个新的和SRC长度宽度一样的位图
        Canvas canvasTemp = new Canvas(mbmpTest);
        canvasTemp.drawBitmap(oriBmp, 0, 0, null); //画背景图
        Paint p = new Paint();
        Typeface font = Typeface.create("宋体", Typeface.NORMAL);
        p.setColor(Color.RED);
        p.setTypeface(font); //设置字体
        p.setTextSize(20); //设置字体大小
        // The text starts at x = w/2 with its baseline at y = h/2. With the default left alignment
        // it begins at the centre rather than being centred on it: on a 640x480 image it starts at
        // (320, 240).
        canvasTemp.drawText(waterMarkTxt, w / 2, h / 2, p); //在图片中心位置绘制文字
        // The save is paired with an immediate restore, so the canvas state ends as it began.
        canvasTemp.save(Canvas.ALL_SAVE_FLAG);// 保存
        canvasTemp.restore();
        return mbmpTest;
    }


    /**
     * 在图片右上角添加图片水印
     */
    public static Bitmap picWaterMark(Bitmap src, int watermark) {
        // The watermark resource is decoded before src is checked for null, through the resources
        // of the first PhotoHelper entry.
        Bitmap waterMark = readBitMap(watermark);
        if (src == null) {
            return null;
        }
        int w = src.getWidth();
        int h = src.getHeight();

        int ww = waterMark.getWidth();
        int wh = waterMark.getHeight();

        Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newb);

        cv.drawBitmap(src, 0, 0, null);
        // The top-left of the watermark sits 10 px in from the right and top edges. On a 640-wide
        // photo with a 100-wide mark, x = 640 - 100 - 10 = 530 and y = 10.
        cv.drawBitmap(waterMark, w - ww - 10 , 10, null);

        cv.save(Canvas.ALL_SAVE_FLAG);
        cv.restore();

        return newb;
    }

    /**
     * 读取资源图片
     */
    private static Bitmap readBitMap(int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        // 获取资源图片
        InputStream is = PhotoHelper.getInstance().getmList().get(0).getResources().openRawResource(resId);
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
        try {
            is.close();
        } catch (IOException e) {
        }
        return bitmap;
    }

}
