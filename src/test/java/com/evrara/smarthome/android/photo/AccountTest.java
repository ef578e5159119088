/*
 * Tests the device's account flow against CloudStandIn: credential polling, the disclaimer and
 * verification-code screens, blocked devices, offline and HTTP-error handling, and the update
 * dialog. Each test builds activities with Robolectric and acts on their views. It then waits with
 * await until the cloud's call counters, the userInfo preferences or the latest toast show the
 * outcome. Credentials are stored in userInfo under deviceId, planarCode and deviceKey, and the
 * disclaimer choice under disclaimer.
 */
package com.evrara.smarthome.android.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.evrara.smarthome.android.photo.services.ListenNetStateService;
import com.evrara.smarthome.android.photo.util.constant.ConstantVar;
import com.evrara.smarthome.android.sh_photo.R;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.CloudStandIn;

public class AccountTest extends AppTestBase {

	/**
	 * Waits rather than asserts, because the toast follows a cloud reply that is not there at
	 * once.
	 */
	private void awaitToast(int text) throws InterruptedException {
		await(() -> app.getString(text).equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Returns only once the disclaimer text from the cloud is shown, so later clicks act on a
	 * loaded screen.
	 */
	private VerifyDisclaimerActivity verifyDisclaimer() throws InterruptedException {
		VerifyDisclaimerActivity verify = Robolectric.buildActivity(VerifyDisclaimerActivity.class).setup().get();
		await(() -> CloudStandIn.DISCLAIMER.equals(text(verify, R.id.disclaimer)));
		return verify;
	}

	@Test
	public void mainAsksEveryFiveSecondsUntilAReplyStoresTheCredentials() throws Exception {
		CloudStandIn.Device device = cloud.register(imei);
		// Each reply takes 6 s, so the test expects a second certificate request before the first
		// answer arrives.
		cloud.replyDelayMillis = 6000;
		int before = calls("hemsPaiCertificate");
		main();
		await(() -> calls("hemsPaiCertificate") == before + 2);
		await(() -> device.planarCode.equals(userInfo().getString("planarCode", "")));
		assertEquals(device.deviceId, userInfo().getString("deviceId", ""));
		assertEquals(device.key, userInfo().getString("deviceKey", ""));
		// A non-empty received list shows that the device began sending to the cloud with the
		// stored credentials.
		await(() -> !device.received.isEmpty());
	}

	@Test
	public void agreeWithCredentialsSavesThemAndMainShowsTheQrCode() throws Exception {
		// The device is registered first, so the agree click can fetch credentials instead of
		// opening the code screen.
		CloudStandIn.Device device = cloud.register(imei);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().pause().resume().get();
		VerifyDisclaimerActivity verify = verifyDisclaimer();
		await(() -> text(verify, R.id.disclaimer_agree).endsWith("(10)"));
		verify.findViewById(R.id.disclaimer_agree).performClick();
		// The agree click saves the choice and the credentials and finishes the screen before the
		// success toast is awaited.
		assertTrue(verify.isFinishing());
		assertEquals("agree", userInfo().getString("disclaimer", ""));
		assertEquals(device.key, userInfo().getString("deviceKey", ""));
		awaitToast(R.string.disclaimer_success);
		// The main screen built earlier now shows the QR code area for the new credentials.
		assertTrue(main.findViewById(R.id.qrcode_ll).isShown());
	}

	@Test
	public void agreeWithAChallengeOpensTheCodeScreenAndDisagreeCloses() throws Exception {
		// No device is registered here, so agreeing opens VerificationCodeActivity with a
		// verifyCodeUuid that the cloud issued in its challenges map.
		VerifyDisclaimerActivity verify = verifyDisclaimer();
		verify.findViewById(R.id.disclaimer_agree).performClick();
		Intent code = shadowOf(verify).getNextStartedActivity();
		assertEquals(VerificationCodeActivity.class.getName(), code.getComponent().getClassName());
		assertTrue(cloud.challenges.containsKey(code.getStringExtra("verifyCodeUuid")));
		// Disagree still works after the code screen was started: it stores "disagree" and
		// finishes.
		verify.findViewById(R.id.disclaimer_disagree).performClick();
		assertTrue(verify.isFinishing());
		assertEquals("disagree", userInfo().getString("disclaimer", ""));
	}

	@Test
	public void blockedDeviceClosesVerificationAndMainSaysAccountUnavailable() throws Exception {
		// A blocked IMEI makes the verification screen finish by itself, and the app toasts that
		// the account is unavailable.
		cloud.blockedImeis.add(imei);
		main();
		VerifyDisclaimerActivity verify = Robolectric.buildActivity(VerifyDisclaimerActivity.class).setup().get();
		await(verify::isFinishing);
		awaitToast(R.string.hemspai_account_unavailable);
	}

	@Test
	public void verificationCodeChangesRejectsAWrongCodeAndAcceptsTheRightOne() throws Exception {
		MainActivity main = main();
		VerifyDisclaimerActivity verify = verifyDisclaimer();
		verify.findViewById(R.id.disclaimer_agree).performClick();
		ActivityController<VerificationCodeActivity> screen = Robolectric.buildActivity(VerificationCodeActivity.class,
				shadowOf(verify).getNextStartedActivity()).setup();
		VerificationCodeActivity code = screen.get();
		ImageView image = (ImageView) code.findViewById(R.id.vc_code_image);
		Object first = image.getDrawable();
		assertNotNull(first);
		code.findViewById(R.id.vc_code_change).performClick();
		// Changing the code replaces the drawable, so an identity comparison is enough.
		await(() -> image.getDrawable() != first);

		// An empty field is rejected with the hint toast followed by a full-width exclamation
		// mark.
		code.findViewById(R.id.verification_btn).performClick();
		assertEquals(app.getString(R.string.enter_qrcode_hint) + "！", ShadowToast.getTextOfLatestToast());

		// These are the challenge ids issued so far. Whatever remains after removing them at the
		// next step is the one issued for the new image.
		Set<String> issued = new HashSet<String>(cloud.challenges.keySet());
		Object second = image.getDrawable();
		((EditText) code.findViewById(R.id.vc_code_et)).setText("wrong \"1\"");
		code.findViewById(R.id.verification_btn).performClick();
		awaitToast(R.string.qrcode_error_hint);
		assertTrue(image.getDrawable() != second);
		assertEquals("", text(code, R.id.vc_code_et));
		screen.pause().resume();

		Set<String> current = new HashSet<String>(cloud.challenges.keySet());
		current.removeAll(issued);
		((EditText) code.findViewById(R.id.vc_code_et)).setText(cloud.challenges.get(current.iterator().next()));
		code.findViewById(R.id.verification_btn).performClick();
		await(code::isFinishing);
		// Success stores the planarCode, then both screens close and the main screen shows the QR
		// code.
		assertEquals(cloud.devicesByImei.get(imei).planarCode, userInfo().getString("planarCode", ""));
		await(verify::isFinishing);
		await(() -> main.findViewById(R.id.qrcode_ll).isShown());
	}

	@Test
	public void disclaimerScreenShowsTheTextOrSaysOffline() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Mobile has no network info and WiFi is connected, so the screen counts as online and
		// loads the text.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		DisclaimerActivity disclaimer = Robolectric.buildActivity(DisclaimerActivity.class).setup().get();
		await(() -> CloudStandIn.DISCLAIMER.equals(text(disclaimer, R.id.disclaimer)));
		// The waiting dialog is gone once the text has loaded.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		disclaimer.findViewById(R.id.head_back_btn).performClick();
		assertTrue(disclaimer.isFinishing());

		// With both networks disconnected, the screen only toasts that there is no network, and
		// the call counter stays the same.
		for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, false, NetworkInfo.State.DISCONNECTED));
		}
		int before = calls("hemsPaiGetDisclaimer");
		Robolectric.buildActivity(DisclaimerActivity.class).setup();
		assertEquals(app.getString(R.string.without_network), ShadowToast.getTextOfLatestToast());
		assertEquals(before, calls("hemsPaiGetDisclaimer"));
	}

	@Test
	public void newerVersionOffersOrForcesTheUpdate() throws Exception {
		// The cloud now offers a newer version than the 1.0 set in setUpPhone, which brings up the
		// optional dialog with the version in its title and updateInfo as its message.
		cloud.version = "1.0.1";
		MainActivity first = main();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog optional = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(optional).getTitle().toString().contains("1.0.1"));
		assertEquals(cloud.updateInfo, shadowOf(optional).getMessage());
		optional.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the click's effects settle before the started activity and
		// appUpdating are read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent browser = shadowOf(first).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(cloud.downloadUrl, browser.getDataString());
		assertTrue(ConstantVar.appUpdating);

		// With isMustUpdate "1", a second main screen shows the forced dialog, and its negative
		// button finishes that screen.
		cloud.isMustUpdate = "1";
		MainActivity main = main();
		// Dialogs are compared by identity, so the earlier optional dialog is not mistaken for the
		// new one.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != optional);
		AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.version_too_old), shadowOf(forced).getMessage());
		forced.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void withoutANetworkRequestsAnswer101WithNoCall() throws Exception {
		// ListenNetStateService must exist to receive the connectivity broadcast. It sees the
		// active network down even though the WiFi entry is connected, and records checkNetwork
		// false in the "setting" preferences.
		Robolectric.buildService(ListenNetStateService.class).create();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		await(() -> !app.getSharedPreferences("setting", 0).getBoolean("checkNetwork", true));

		int before = calls("hemsPaiGetDisclaimer");
		DisclaimerActivity disclaimer = Robolectric.buildActivity(DisclaimerActivity.class).setup().get();
		Dialog waiting = ShadowDialog.getLatestDialog();
		// With that flag off, the screen closes its waiting dialog without calling the cloud and
		// leaves the text empty.
		await(() -> !waiting.isShowing());
		assertEquals("", text(disclaimer, R.id.disclaimer));
		assertEquals(before, calls("hemsPaiGetDisclaimer"));
	}

	@Test
	public void httpErrorsAndTimeoutsAreToasted() throws Exception {
		// Status 404 maps to the not-found toast.
		cloud.replyStatus = 404;
		Robolectric.buildActivity(DisclaimerActivity.class).setup();
		awaitToast(R.string.http_state_not_found_error_content);

		cloud.replyStatus = 0;
		// The status goes back to 0 with an 11 s delay. The test relies on the request timing out
		// before that reply, which gives the timeout toast.
		cloud.replyDelayMillis = 11000;
		Robolectric.buildActivity(DisclaimerActivity.class).setup();
		awaitToast(R.string.http_connnect_timeout);
	}
}
