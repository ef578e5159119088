// Stand-in for the host: the start, and the phone's system around the app inside Robolectric.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import com.evrara.smarthome.android.photo.MainActivity;
import com.evrara.smarthome.android.sh_photo.R;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The start, and the host's part of it (a stand-in for the phone's system): runs the app inside
 * Robolectric with the cloud stand-in until it is stopped, or for run.seconds seconds if given. The phone has a camera that
 * delivers a preview frame each second, an IMEI, and the manifest's permissions granted as the
 * installer grants them to an app that targets SDK 22. Started services run and due alarms fire.
 * The operator's commands for the cloud stand-in are read from standard input.
 */
public class RunApp {

    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(Session.class);
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /** The phone: a camera or none, an IMEI, a screen-off time, and the manifest's permissions granted. */
    public static Application device(boolean camera, String imei) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, camera);
        shadowOf(app).grantPermissions(pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        return app;
    }

    /** The system creates the preview surface of the main screen. */
    public static void createSurface(MainActivity activity) {
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) activity.findViewById(R.id.screen_view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    /** The camera delivers a preview frame: an NV21 gradient in its preview size. */
    public static void previewFrame(Camera camera, int shade) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < frame.length; i++) {
            frame[i] = (byte) (i < size.width * size.height ? (i % size.width + shade) : 128);
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }

    private static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();

    /** The system runs the services that the app started. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices(Application app) throws Exception {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            ServiceController<? extends Service> service = services.get(type);
            if (service == null) {
                services.put(type, service = Robolectric.buildService(type, intent).create());
            }
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        @Test
        public void run() throws Exception {
            final CloudStandIn cloud = CloudStandIn.start();
            Thread operator = new Thread(() -> {
                try {
                    cloud.operate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            operator.setDaemon(true);
            operator.start();
            Application app = device(true, "356938035643809");
            ShadowAlarmManager.setAutoSchedule(true);
            ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity a = c.get();
            createSurface(a);
            System.out.println("RunApp: started " + a.getClass().getName() + " in " + app.getClass().getName());
            long start = System.currentTimeMillis();
            long seconds = Long.getLong("run.seconds", 0);
            boolean shot = false;
            for (int tick = 1; seconds == 0 || System.currentTimeMillis() < start + seconds * 1000; tick++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                runStartedServices(app);
                Thread.sleep(200);
                if (tick % 5 == 0 && a.getCamera() != null) previewFrame(a.getCamera(), tick);
                if (!shot && System.currentTimeMillis() - start > 3000) {
                    View v = a.getWindow().getDecorView();
                    Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
                    v.draw(new Canvas(bmp));
                    try (FileOutputStream out = new FileOutputStream("target/run-app.png")) {
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    System.out.println("RunApp: screenshot target/run-app.png");
                    shot = true;
                }
            }
            c.pause().stop().destroy();
            System.out.println("RunApp: finished");
        }
    }
}
