/*
 * Base for the app tests. Before each test it resets CloudStandIn's settings, builds a fresh app
 * for a new random IMEI, and clears the static state the app keeps in CloudConstant, PhotoMaper,
 * MessageSend and ConstantVar, which would otherwise carry over between tests. The helpers wait on
 * conditions, build the main screen, read preferences and count cloud calls.
 */
package com.evrara.smarthome.android.photo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.evrara.smarthome.android.photo.cloud.MessageSend;
import com.evrara.smarthome.android.photo.cloud.PhotoMaper;
import com.evrara.smarthome.android.photo.util.constant.CloudConstant;
import com.evrara.smarthome.android.photo.util.constant.ConstantVar;

import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.CloudStandIn;
import standin.RunApp;

/** A phone with a camera and a fresh IMEI, the cloud stand-in, and the app's static state reset. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected CloudStandIn cloud;
	protected Application app;
	protected String imei;

	@Before
	public void setUpPhone() throws Exception {
		cloud = CloudStandIn.start();
		cloud.version = "1.0";
		cloud.isMustUpdate = "0";
		cloud.replyDelayMillis = 0;
		cloud.replyStatus = 0;
		cloud.lostTraps.clear();
		cloud.repeatAnswers = false;
		// 350000000000000 plus 0 to 2147483646 gives a 15-digit number up to 350002147483646, so
		// tests rarely share a device.
		imei = String.valueOf(350000000000000L + new Random().nextInt(Integer.MAX_VALUE));
		app = RunApp.device(true, imei);
		CloudConstant.isActive = false;
		PhotoMaper.resendMap.clear();
		PhotoMaper.upLoadMap.clear();
		PhotoMaper.responseMap.clear();
		PhotoMaper.updaterWaitQueue.clear();
		PhotoMaper.isUpload = false;
		MessageSend.setDeviceId(null);
		MessageSend.setDeviceKey(null);
		ConstantVar.appUpdating = false;
		ConstantVar.appIsNotInFrontGround = false;
	}

	/** Runs the main looper, its clock in step with real time, until the condition holds; fails after 30 s. */
	protected void await(BooleanSupplier condition) throws InterruptedException {
		// The condition is checked before each round, so one that is already true returns at once.
		// Each round advances the looper clock 50 ms and sleeps 50 ms, so the check with i at 600
		// fails after about 30 s.
		for (int i = 0; !condition.getAsBoolean(); i++) {
			assertTrue("timed out", i < 600);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	protected MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	protected SharedPreferences userInfo() {
		return app.getSharedPreferences("userInfo", 0);
	}

	/** The device registered at the cloud and its credentials stored, as after verification. */
	protected CloudStandIn.Device registered() {
		CloudStandIn.Device device = cloud.register(imei);
		// commit writes at once, so the app reads the credentials as soon as it starts.
		userInfo().edit().putString("deviceId", device.deviceId).putString("planarCode", device.planarCode)
				.putString("deviceKey", device.key).commit();
		return device;
	}

	protected int calls(String method) {
		// Returns zero for a method the cloud never received.
		return cloud.calls.containsKey(method) ? cloud.calls.get(method).get() : 0;
	}

	protected static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
