/*
 * Covers what lies off the boss stages: hidden items in stages 1 and 3, the idle title's demo, and
 * the keys of a debug boot. takeHiddenItem clears the first map's enemy and holds RIGHT until play
 * settles in the item's map, after which the test checks the weapon bit the item set in state 46.
 * The debug tests boot with the debug descriptor and press digit, star and hash keys, then check
 * state words, the score slot or records.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExtraTest {
	private static void takeHiddenItem(Phone phone, int stage, int map) throws Exception {
		phone.startStage(stage);
		phone.shootTheEnemy();
		phone.hold(Phone.RIGHT, 130);
		phone.waitFor("the hidden item's room", () -> phone.state(10) == map && phone.state(4) == 20
				&& phone.state(69) == 0);
	}

	@Test
	public void hiddenItemsGiveTheirWeaponsAndMoveOn() throws Exception {
		Phone phone = Phone.boot();
		phone.newGame();
		takeHiddenItem(phone, 1, 23);
		assertEquals(0x800, phone.state(46) & 0x800);
		phone.toStageSelect();
		takeHiddenItem(phone, 3, 48);
		assertEquals(0x2000, phone.state(46) & 0x2000);
	}

	@Test
	public void idleTitleRunsTheDemoThroughItsMapsAndBack() throws Exception {
		Phone phone = Phone.boot();
		// The demo begins once the title sits idle. Map 191 is its first map, and the loop then
		// expects maps 192 to 194 in turn before state 7 goes back to the title's 10.
		phone.waitFor("the demo", () -> phone.state(7) >= 500 && phone.state(10) == 191);
		for (int map = 192; map < 195; map++) {
			// next copies the loop variable because a lambda may only capture an effectively final
			// local.
			int next = map;
			phone.waitFor("demo map " + map, () -> phone.state(10) == next);
		}
		phone.waitFor("the title", () -> phone.state(7) == 10);
	}

	@Test
	public void fireEndsTheDemo() throws Exception {
		Phone phone = Phone.boot();
		// Loading the demo's map drops held keys: FIRE goes in once the demo is set up (501).
		phone.waitFor("the demo", () -> phone.state(7) == 501);
		phone.press(Phone.FIRE);
		phone.waitFor("the title", () -> phone.state(7) == 10);
	}

	@Test
	public void debugKeysUnlockAndStartFurtherOnTheMap() throws Exception {
		Phone phone = Phone.debug(true);
		phone.newGame();
		phone.press('0');
		phone.waitFor("all eight bosses", () -> phone.state(46) == 251903 && phone.state(7) != 0);
		phone.press('1');
		phone.startStage(0);
		// Key 1 makes the stage begin further on, so the map expected is two past map 1.
		assertEquals(1 + 2, phone.state(10));
		phone.toStageSelect();
		phone.press('#');
		// 4194303 is 2^22 - 1, which has all of the low 22 bits set.
		phone.waitFor("path 2", () -> phone.state(62) == 2 && phone.state(46) == 4194303);
	}

	@Test
	public void debugPlayKeysToggleInvincibilityAndTradeALifeForScore() throws Exception {
		Phone phone = Phone.debug(true);
		phone.newGame();
		phone.startStage(0);
		phone.press('5');
		assertTrue(phone.state(51) != 0);
		phone.press('5');
		assertEquals(0, phone.state(51));
		phone.press('*');
		assertEquals(0, phone.player()[33]);
		// After key * the player's energy, entry 33, reads 0, and score slot 0 holds at least 100.
		assertTrue(((int[]) phone.field("saveSlots"))[0] >= 100);
	}

	@Test
	public void debugHashUnlocksTheWholeGalleryInMemoryOnly() throws Exception {
		Phone.debug(true);
		// Record 35 set to 1 unlocks one picture; the first boot makes the store, and the second
		// boot, with fresh false, keeps it.
		Phone.save(35, 1);
		Phone phone = Phone.debug(false);
		phone.openSettings();
		phone.press(Phone.UP, Phone.DOWN, Phone.FIRE);
		phone.waitFor("gallery", () -> phone.state(4) == 400);
		// Hash opens the whole gallery for this run only, so the next picture opens too while
		// record 36 stays 0.
		phone.press('#', Phone.DOWN, Phone.FIRE);
		assertEquals(450, phone.state(4));
		assertEquals(0, Phone.record(36));
	}

	@Test
	public void scoreModeWithSoundOnStartsThePathStageAtTheCursor() throws Exception {
		Phone phone = Phone.debug(true);
		phone.openSettings();
		// RIGHT changes the sound setting, then the right soft key returns to the title.
		phone.press(Phone.RIGHT, Phone.SOFT_RIGHT);
		phone.waitFor("title", () -> phone.state(4) == 5 && phone.state(7) == 10);
		phone.scoreGame();
		phone.press('0');
		phone.waitFor("all eight bosses", () -> phone.state(46) == 251903 && phone.state(7) != 0);
		PathTest.openPath(phone, 1);
		assertEquals(3, phone.state(37));
		// FIRE starts the stage under cursor 3 straight into state 4 at 70 in map 119, the same
		// map PathTest reaches on path 1 at cursor 3.
		phone.press(Phone.FIRE);
		phone.waitFor("stage 11", () -> phone.state(4) == 70 && phone.state(10) == 119);
	}
}
