/*
 * Pausing and starting the MIDlet again through the emulator's bridge leaves the game halted: DOWN
 * leaves the title row in state 30 at 0 until key 5 is held, and afterwards moves it to 1.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseTest {
	@Test
	public void pauseStopsTheGameUntilKeyFive() throws Exception {
		Phone phone = Phone.boot();
		MIDletBridge.getMIDletAccess().pauseApp();
		MIDletBridge.getMIDletAccess().startApp();
		phone.press(Phone.DOWN);
		assertEquals(0, phone.state(30));
		phone.hold('5', 45);
		phone.press(Phone.DOWN);
		assertEquals(1, phone.state(30));
	}
}
