/*
 * Checks on Robolectric what MainActivity's start and life-cycle calls make the plug-in do. The
 * plug-in installs the crash handler, asks for phone state and coarse location, and sends the
 * device id once permissions are answered. It also reports pause and resume, and reports a crash
 * before handing it on. Messages are read back through TestHost.sent(), so ShadowLog.clear()
 * between launches keeps one launch's messages from satisfying the next launch's check.
 */
package com.game.unity;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.game.unity.tool.CrashHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.ACCESS_COARSE_LOCATION};

	/**
	 * True once any message to LyGame.onReceivedImei has been logged, whatever the id's text.
	 */
	private static boolean imeiSent() {
		return TestHost.sent().stream().anyMatch(m -> m.startsWith("LyGame.onReceivedImei: "));
	}

	private static String lastSent() {
		return TestHost.sent().get(TestHost.sent().size() - 1);
	}

	@Test
	public void startInstallsTheCrashHandlerAndAsksForPermissions() {
		MainActivity activity = TestHost.launch();
		// The handler that init returns must already be the thread default, so start-up installs
		// that one shared instance.
		assertSame(CrashHandler.init(activity), Thread.getDefaultUncaughtExceptionHandler());
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(1100, request.requestCode);
		assertArrayEquals(PERMISSIONS, request.requestedPermissions);
	}

	@Test
	public void permissionAnswerSendsTheDeviceIdGrantedOrDenied() {
		MainActivity activity = TestHost.launch();
		assertFalse(imeiSent());
		// A full denial still leads to the id being sent, but only after the answer and not at
		// launch.
		TestHost.answer(activity, 1100, PERMISSIONS, new int[] {PERMISSION_DENIED, PERMISSION_DENIED});
		assertTrue(imeiSent());

		ShadowLog.clear();
		activity = TestHost.launch();
		TestHost.answer(activity, 1100, PERMISSIONS, new int[] {PERMISSION_GRANTED, PERMISSION_GRANTED});
		assertTrue(imeiSent());

		ShadowLog.clear();
		// With both permissions granted beforehand, the id goes out during launch and no request
		// is made at all.
		activity = TestHost.launch(PERMISSIONS);
		assertTrue(imeiSent());
		assertNull(shadowOf(activity).getLastRequestedPermission());
	}

	@Test
	public void pauseAndResumeReachTheGame() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.pause();
		assertEquals("LyGame.onPauseActive: ", lastSent());
		controller.resume();
		assertEquals("LyGame.onResumeActive: ", lastSent());
	}

	@Test
	public void crashIsReportedThenPassedToThePreviousHandler() {
		MainActivity activity = TestHost.launch();
		List<Throwable> passedOn = new ArrayList<Throwable>();
		CrashHandler handler = CrashHandler.init(activity);
		// A recorder is made the default first; initCrash then takes the default back and, as the
		// last assertion shows, keeps the recorder to pass crashes on to.
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> passedOn.add(ex));
		handler.initCrash(activity);

		IllegalStateException crash = new IllegalStateException("boom");
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		String report = lastSent();
		// The report is the message, a newline, then the stack starting at its top frame, so it
		// begins with "boom" followed by the first stack element.
		assertTrue(report, report.startsWith("LyGame.onReceivedError: boom\n" + crash.getStackTrace()[0] + "\n"));
		assertSame(crash, passedOn.get(0));
	}
}
