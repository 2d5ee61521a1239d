/*
 * Polls a condition for tests whose work finishes off the main thread, idling Robolectric's main
 * looper between checks, and matches logged lines by tag and substring.
 */
package testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

/** Work that the code hands to other threads comes back through the main looper: run it until done. */
public class Await {
	public static void until(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds of 10 ms, about 5 s, before the final assert fails.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** Whether a line logged under the tag contains the text. */
	public static boolean logged(String tag, String text) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
	}
}
