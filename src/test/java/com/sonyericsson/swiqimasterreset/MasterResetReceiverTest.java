/*
 * Robolectric tests check that a master-reset broadcast sets the persisted enable property back to
 * the 0 or 1 found in build.prop, and that in every other case it stays at 1. Each assertion goes
 * through reset, which seeds both properties and the file, sends the broadcast, runs the main
 * looper and then reads the property back.
 */
package com.sonyericsson.swiqimasterreset;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemProperties;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MasterResetReceiverTest {
	private static final String MASTER_RESET = "com.sonyericsson.settings.MASTERRESET";
	private static final String ENTRY_0 = "persist.service.swiqi.enable=0\n";
	private static final File BUILD_PROP = new File(MasterResetReceiver.FN_BUILD_PROP);

	/**
	 * Deletes the file after each test so that a written build.prop cannot leak into the next
	 * test.
	 */
	@After
	public void deleteBuildProp() {
		BUILD_PROP.delete();
	}

	// Sends the broadcast as the system would; returns the enable property.
	private static String reset(boolean supported, String buildProp, Intent intent) throws Exception {
		SystemProperties.set("ro.service.swiqi.supported", String.valueOf(supported));
		// Starting at 1 makes a reset visible, since the build.prop entries used here hold 0.
		SystemProperties.set("persist.service.swiqi.enable", "1");
		BUILD_PROP.delete();
		if (buildProp != null) {
			BUILD_PROP.getParentFile().mkdirs();
			Files.writeString(BUILD_PROP.toPath(), buildProp);
		}
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// The broadcast is delivered on the main looper, so idling it runs the receiver before the
		// property is read.
		shadowOf(Looper.getMainLooper()).idle();
		return SystemProperties.get("persist.service.swiqi.enable");
	}

	@Test
	public void masterResetRestoresBuildPropDefault() throws Exception {
		assertEquals("0", reset(true, "ro.build.type=user\n" + ENTRY_0, new Intent(MASTER_RESET)));
	}

	@Test
	public void propertyStaysWhenResetDoesNotApply() throws Exception {
		assertEquals("not supported", "1", reset(false, ENTRY_0, new Intent(MASTER_RESET)));
		// Only 0 or 1 count as valid entries, so a value of 2 leaves the property at 1.
		assertEquals("entry not 0 or 1", "1", reset(true, "persist.service.swiqi.enable=2\n", new Intent(MASTER_RESET)));
		assertEquals("no entry", "1", reset(true, "ro.build.type=user\n", new Intent(MASTER_RESET)));
		assertEquals("no build.prop", "1", reset(true, null, new Intent(MASTER_RESET)));
		Intent other = new Intent("android.intent.action.BOOT_COMPLETED");
		// The intent names the receiver class directly, so a result of 1 shows that the receiver
		// itself ignores other actions.
		assertEquals("other action", "1", reset(true, ENTRY_0,
				other.setClass(RuntimeEnvironment.getApplication(), MasterResetReceiver.class)));
	}
}
