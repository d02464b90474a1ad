/*
 * Checks the permission helpers. MPerMissionTool.hadPermission needs both storage and phone state.
 * PermissionsManager keeps one pending request per request code and delivers an answer only to the
 * listener of the request it actually made for that code.
 */
package com.game.unity.permission;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static com.game.unity.permission.PermissionConstant.GAMEDATA_REQUEST_CODE;
import static com.game.unity.permission.PermissionConstant.LY_SDK_REQUST_CODE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.game.unity.MainActivity;
import com.game.unity.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

	/**
	 * Keeps the last grant results it was given; the value stays null until an answer arrives.
	 */
	static class Listener extends PermissionReslutListener {
		int[] results;

		@Override
		public void onFinish(String[] permissions, int[] grantResults) {
			results = grantResults;
		}
	}

	@Test
	public void allPermissionsMeansStorageAndPhone() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		assertFalse(MPerMissionTool.hadPermission(app));
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		assertTrue(MPerMissionTool.hadPermission(app));
		// A null context counts as not having the permissions rather than throwing.
		assertFalse(MPerMissionTool.hadPermission(null));
	}

	@Test
	public void pendingCodeTakesNoSecondRequestAndItsAnswerReachesItsListenerOnly() {
		// Both permissions MainActivity asks for are granted first, so its own start-up request is
		// not left pending.
		MainActivity activity = TestHost.launch(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		PermissionsManager manager = PermissionsManager.getInstance();
		String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
		Listener first = new Listener();
		Listener second = new Listener();
		manager.requestPermissionsIfNecessaryForResult(activity, storage, first, GAMEDATA_REQUEST_CODE);
		// This request uses the same code while the first is pending, so it is not made and its
		// listener is not kept, as the null results below show.
		manager.requestPermissionsIfNecessaryForResult(activity, storage, second, GAMEDATA_REQUEST_CODE);
		assertTrue(manager.requestPermissioning(GAMEDATA_REQUEST_CODE));

		// An answer for a different code leaves this code's listener untouched.
		manager.onRequestPermissionsResult(LY_SDK_REQUST_CODE, storage, new int[] {PERMISSION_GRANTED});
		assertNull(first.results);
		TestHost.answer(activity, GAMEDATA_REQUEST_CODE, storage, new int[] {PERMISSION_DENIED});
		assertArrayEquals(new int[] {PERMISSION_DENIED}, first.results);
		assertNull(second.results);
		// The answer clears the pending state, so the code can be used for a new request.
		assertFalse(manager.requestPermissioning(GAMEDATA_REQUEST_CODE));

		manager.requestPermissionsIfNecessaryForResult(activity, storage, second, GAMEDATA_REQUEST_CODE);
		assertTrue(manager.requestPermissioning(GAMEDATA_REQUEST_CODE));
	}
}
