/*
 * Exercises the settings screen opened from the title: sound, auto charge, key configuration and
 * the gallery. Each change is checked in the game's state words and again in the record store
 * through Phone.record. The gallery test boots fresh to make the store, saves record 35 as one
 * unlocked picture, then boots again keeping it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class SettingsTest {
	private static Phone settings(boolean fresh) throws Exception {
		Phone phone = Phone.boot(fresh);
		phone.openSettings();
		return phone;
	}

	@Test
	public void soundAndAutoChargeAreSaved() throws Exception {
		Phone phone = settings(true);
		phone.press(Phone.RIGHT);
		// RIGHT sets sound in state 31 to 1 and writes record 6 at once; two LEFT presses then go
		// 1 to 0 and wrap to 2.
		assertEquals(1, phone.state(31));
		assertEquals(1, Phone.record(6));
		phone.press(Phone.LEFT, Phone.LEFT);
		assertEquals(2, phone.state(31));
		phone.press(Phone.DOWN, Phone.FIRE);
		assertEquals(0, phone.state(79));
		// DOWN and FIRE turn auto charge from its default 1 to 0 in both state 79 and record 28.
		assertEquals(0, Phone.record(28));
		phone.press(Phone.SOFT_RIGHT);
		phone.waitFor("title", () -> phone.state(4) == 5);
	}

	@Test
	public void soundModeReachesThePhonesPlayer() throws Exception {
		Phone phone = settings(true);
		phone.press(Phone.RIGHT, Phone.SOFT_RIGHT);
		phone.waitFor("title", () -> phone.state(4) == 5 && phone.state(7) == 10);
		phone.press(Phone.FIRE, Phone.FIRE, Phone.FIRE);
		phone.waitFor("stage select music", () -> SoundPlayer.musicPlayer != null);
		assertEquals("audio/midi", SoundPlayer.musicPlayer.getContentType());
	}

	@Test
	public void keyConfigurationSavesOnlyWithTheLeftSoftKey() throws Exception {
		Phone phone = settings(true);
		phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
		phone.waitFor("key configuration", () -> phone.state(4) == 170 && phone.state(7) == 1);
		phone.press(Phone.RIGHT);
		// Leaving with the right soft key drops the change, so record 17 stays 0.
		phone.press(Phone.SOFT_RIGHT);
		assertEquals(180, phone.state(4));
		assertEquals(0, Phone.record(17));
		phone.waitFor("settings", () -> phone.state(7) != 0);
		phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
		phone.waitFor("key configuration", () -> phone.state(4) == 170 && phone.state(7) == 1);
		phone.press(Phone.RIGHT);
		phone.press(Phone.SOFT_LEFT);
		// The left soft key keeps the same change and writes 1 to record 17.
		assertEquals(1, Phone.record(17));
	}

	@Test
	public void galleryOpensUnlockedPicturesOnly() throws Exception {
		Phone.boot();
		Phone.save(35, 1);
		Phone phone = settings(false);
		phone.press(Phone.UP, Phone.DOWN, Phone.FIRE);
		phone.waitFor("gallery", () -> phone.state(4) == 400);
		// DOWN reaches a locked picture, so FIRE stays in the gallery at 400; UP returns to the
		// unlocked one, whose FIRE opens it at 450, and each left soft key goes one screen back.
		phone.press(Phone.DOWN, Phone.FIRE);
		assertEquals(400, phone.state(4));
		phone.press(Phone.UP, Phone.FIRE);
		assertEquals(450, phone.state(4));
		phone.press(Phone.SOFT_LEFT);
		assertEquals(400, phone.state(4));
		phone.press(Phone.SOFT_LEFT);
		assertEquals(180, phone.state(4));
	}
}
