/*
 * Tests the main screen and the screens it opens: the camera preview or its absence, the QR code
 * toggle, the quick-start guide, dimming, leaving by the back or home key, and the polling alarm
 * that brings the app forward. Tests drive views and lifecycle calls directly. They then read the
 * window, system settings, the scheduled alarm and started intents to see the effect.
 */
package com.evrara.smarthome.android.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.evrara.smarthome.android.photo.base.widget.MyApplication;
import com.evrara.smarthome.android.photo.util.PollingService;
import com.evrara.smarthome.android.photo.util.constant.ConstantVar;
import com.evrara.smarthome.android.sh_photo.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.lang.reflect.Field;
import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTestBase {

	private AlarmManager alarms() {
		return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	}

	@Test
	public void startShowsPreviewButtonsAndHeader() {
		MainActivity main = main();
		assertTrue(app instanceof MyApplication);
		assertEquals(View.VISIBLE, main.findViewById(R.id.screen_view).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.camera_not_exist).getVisibility());
		assertEquals("v1.0", text(main, R.id.current_version));
		assertEquals(View.VISIBLE, main.findViewById(R.id.head_disclaimer).getVisibility());
		for (int id : new int[] {R.id.buttom_qrcode, R.id.buttom_quick_start_guide, R.id.buttom_lock_screen}) {
			assertTrue(main.findViewById(id).isShown());
		}
		// createSurface gives the camera a surface, after which the preview runs.
		standin.RunApp.createSurface(main);
		assertTrue(shadowOf(main.getCamera()).isPreviewing());
	}

	@Test
	public void withoutCameraShowsCameraNotExist() throws Exception {
		// Rebuilds the device without a camera before the screen is created.
		standin.RunApp.device(false, imei);
		MainActivity main = main();
		assertEquals(View.GONE, main.findViewById(R.id.screen_view).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.camera_not_exist).getVisibility());
	}

	@Test
	public void qrButtonShowsCodeOrOpensVerification() throws Exception {
		MainActivity main = main();
		main.findViewById(R.id.buttom_qrcode).performClick();
		// With no stored planarCode, the button opens verification instead of the code.
		assertEquals(VerifyDisclaimerActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		userInfo().edit().putString("planarCode", "HEMS-QR-1").commit();
		main.findViewById(R.id.buttom_qrcode).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.qrcode_ll).getVisibility());
		Bitmap qr = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.qrcode)).getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		for (int i = 0; i < pixels.length; i++) {
			// Transparent pixels (0) become white, so the reader sees dark modules on a light
			// ground.
			pixels[i] = pixels[i] == 0 ? 0xffffffff : pixels[i];
		}
		assertEquals("HEMS-QR-1", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());
		// A second click hides the code again.
		main.findViewById(R.id.buttom_qrcode).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.qrcode_ll).getVisibility());

		// 3000 characters exceed the 2953 bytes the largest QR code holds in byte mode at the
		// lowest error correction, so no bitmap is made.
		userInfo().edit().putString("planarCode", "hems-".repeat(600)).commit();
		main.findViewById(R.id.buttom_qrcode).performClick();
		assertNull(((BitmapDrawable) ((ImageView) main.findViewById(R.id.qrcode)).getDrawable()).getBitmap());
	}

	@Test
	public void guideOpensAndClosesOnBackOrAntiSleep() {
		MainActivity main = main();
		main.findViewById(R.id.buttom_quick_start_guide).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		QuickStartGuideActivity guide = Robolectric.buildActivity(QuickStartGuideActivity.class, intent).setup().get();
		assertFalse(guide.isFinishing());
		guide.findViewById(R.id.head_back_btn).performClick();
		assertTrue(guide.isFinishing());

		// The antiSleep extra makes the guide finish as soon as it starts.
		intent.putExtra("antiSleep", "antiSleep");
		assertTrue(Robolectric.buildActivity(QuickStartGuideActivity.class, intent).setup().get().isFinishing());
	}

	@Test
	public void screenDimsOnButtonOrAfterTenMinutesAndTouchRestores() throws Exception {
		MainActivity main = main();
		// Locking shows a black overlay, hides the header and drops brightness to 0.005.
		main.findViewById(R.id.buttom_lock_screen).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.lock_screen_black).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.head_rl).getVisibility());
		assertEquals(0.005f, main.getWindow().getAttributes().screenBrightness, 0);

		// Any touch restores the controls and full brightness of 1.0.
		main.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.GONE, main.findViewById(R.id.lock_screen_black).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_rl).getVisibility());
		assertEquals(1.0f, main.getWindow().getAttributes().screenBrightness, 0);

		// The ten-minute countdown is a java.util.Timer; its task runs as the timer would run it.
		Field task = MainActivity.class.getDeclaredField("taskScreen");
		task.setAccessible(true);
		((TimerTask) task.get(main)).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.lock_screen_black).getVisibility());
	}

	@Test
	public void backTwiceWithinTwoSecondsOrHomeKeyRestoresScreenOffTimeAndStopsPolling() throws Exception {
		MainActivity main = main();
		// The main screen sets the screen-off timeout to 1200000 ms (20 minutes). The home-key
		// broadcast puts back 30000 ms and cancels the polling alarm.
		assertEquals(1200000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
		main.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(30000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
		assertNull(shadowOf(alarms()).peekNextScheduledAlarm());

		main.onResume();
		main.onPause();
		main.onResume();
		main.onBackPressed();
		assertEquals(app.getString(R.string.backpressed_hint), ShadowToast.getTextOfLatestToast());
		// Waiting 2.1 s lets the first press expire, so the next press only shows the hint again,
		// and the third, within two seconds, finishes the screen.
		Thread.sleep(2100);
		main.onBackPressed();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
		// Finishing by back restores the same 30 s timeout and leaves no alarm.
		assertEquals(30000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
		assertNull(shadowOf(alarms()).peekNextScheduledAlarm());
	}

	@Test
	public void pollingClosesGuideAndBringsMainBack() throws Exception {
		MainActivity main = main();
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).peekNextScheduledAlarm();
		// 60000 ms is PollingUtils' seconds × 1000 for 60 seconds.
		assertEquals(60000, alarm.getIntervalMs());
		// The alarm's saved intent is reused to start PollingService as the alarm would.
		Intent tick = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(PollingService.class.getName(), tick.getComponent().getClassName());

		QuickStartGuideActivity guide = Robolectric.buildActivity(QuickStartGuideActivity.class).setup().get();
		// With the guide on top, a tick starts an intent with the antiSleep extra and CLEAR_TOP,
		// and a guide built from it finishes at once.
		Robolectric.buildService(PollingService.class, tick).create().startCommand(0, 1);
		Intent antiSleep = shadowOf(app).getNextStartedActivity();
		assertEquals("antiSleep", antiSleep.getStringExtra("antiSleep"));
		assertTrue((antiSleep.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(Robolectric.buildActivity(QuickStartGuideActivity.class, antiSleep).setup().get().isFinishing());

		main.onResume();
		// Out of the front while updating, a tick starts nothing. Once appUpdating is cleared, the
		// tick brings MainActivity back.
		ConstantVar.appIsNotInFrontGround = true;
		ConstantVar.appUpdating = true;
		Robolectric.buildService(PollingService.class, tick).create().startCommand(0, 1);
		assertNull(shadowOf(app).getNextStartedActivity());
		ConstantVar.appUpdating = false;
		Robolectric.buildService(PollingService.class, tick).create().startCommand(0, 1);
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
