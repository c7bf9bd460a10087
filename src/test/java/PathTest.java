/*
 * Follows the path stages that open once the eight boss stages are cleared. Each test saves weapon
 * and stage bits through Phone.continueWith and continues to the grid. FIRE and the right soft key
 * then open path 1 or 2, and UP moves the cursor in state 37 before FIRE starts a stage. Clearing
 * a path stage sets the next bit from bit 15 upward in state 46, and the last stages lead to the
 * endings, the gallery reward and a hub of boss refights.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PathTest {
	/** The bits the eight boss clears leave with the new game's: bosses, ride weapons 7 and 9. */
	static final int EIGHT_BOSSES = 16417 | 22527;

	/** From the grid: opens path 1 at the centre, then path 2 with key 61 when it is open. */
	static void openPath(Phone phone, int path) throws Exception {
		phone.press(Phone.FIRE);
		// State 62 holds the open path, with 0 for the grid; the wait also needs state 7 non-zero
		// before the next key goes in.
		phone.waitFor("path 1", () -> phone.state(62) == 1 && phone.state(7) != 0);
		if (path == 2) {
			phone.press(Phone.SOFT_RIGHT);
			phone.waitFor("path 2", () -> phone.state(62) == 2 && phone.state(7) != 0);
		}
	}

	static void startPathStage(Phone phone, int cursor) throws Exception {
		for (int i = 0; i < cursor; i++) {
			// Each UP moves the path cursor one stage on from 0, and the assertion checks it
			// stopped where asked.
			phone.press(Phone.UP);
		}
		assertEquals(cursor, phone.state(37));
		phone.press(Phone.FIRE);
		phone.waitForPlay();
	}

	@Test
	public void eightBossesOpenPathOneWhoseClearsMoveTheCursorOn() throws Exception {
		Phone phone = Phone.continueWith(EIGHT_BOSSES, 0);
		openPath(phone, 1);
		assertEquals(186, phone.state(10));
		startPathStage(phone, 0);
		assertEquals(94, phone.state(10));
		phone.beatBoss();
		phone.waitFor("path 1", () -> phone.state(4) == 50 && phone.state(7) != 0);
		// Clearing the path's stage at cursor 0 adds bit 15 and moves the cursor on to 1.
		assertEquals(EIGHT_BOSSES | 1 << 15, phone.state(46));
		assertEquals(1, phone.state(37));
	}

	@Test
	public void pathOneEndsInTheFirstEndingAfterWhichKey61OpensPathTwo() throws Exception {
		// 7 << 15 sets bits 15 to 17, so path 1's stages at cursors 0 to 2 count as cleared.
		Phone phone = Phone.continueWith(EIGHT_BOSSES | 7 << 15, 0);
		openPath(phone, 1);
		// Before the first ending the right soft key on path 1 goes back to the grid (state 62 at
		// 0) instead of on to path 2.
		phone.press(Phone.SOFT_RIGHT);
		phone.waitFor("grid", () -> phone.state(62) == 0);
		openPath(phone, 1);
		startPathStage(phone, 3);
		assertEquals(119, phone.state(10));
		phone.beatBoss();
		phone.waitFor("first ending", () -> phone.state(4) == 200 && phone.state(10) == 187);
		// 15 << 15 is bits 15 to 18, so the last stage of path 1 adds bit 18.
		assertEquals(EIGHT_BOSSES | 15 << 15, phone.state(46));
		phone.press(Phone.FIRE);
		phone.waitFor("path 1", () -> phone.state(4) == 50 && phone.state(7) != 0);
		phone.press(Phone.SOFT_RIGHT);
		phone.waitFor("path 2", () -> phone.state(62) == 2 && phone.state(10) == 188);
	}

	@Test
	public void pathTwoEndsInTheSecondEndingThatUnlocksTheLastLockedPicture() throws Exception {
		// Records 35 to 49 are fifteen pictures set to 1; the reward then shows 15 in state 23 and
		// sets record 50.
		int[] pictures = new int[15];
		for (int slot = 0; slot < 15; slot++) {
			pictures[slot] = 35 + slot;
		}
		// 127 << 15 sets bits 15 to 21, so path 2 opens and cursor 3 starts map 178.
		Phone phone = Phone.continueWith(EIGHT_BOSSES | 127 << 15, 0, pictures);
		openPath(phone, 2);
		startPathStage(phone, 3);
		assertEquals(178, phone.state(10));
		phone.beatBoss();
		phone.waitFor("second ending", () -> phone.state(4) == 205);
		phone.waitFor("its second map", () -> phone.state(10) == 190);
		phone.press(Phone.FIRE);
		phone.waitFor("gallery reward", () -> phone.state(4) == 210 && phone.state(7) != 0);
		assertEquals(15, phone.state(23));
		assertEquals(1, Phone.record(50));
		phone.press(Phone.FIRE);
		phone.waitFor("title", () -> phone.state(4) == 5 && phone.state(7) == 10);
	}

	@Test
	public void bossRushCapsuleLeadsToARefightAndBack() throws Exception {
		// 15 << 15 | 3 << 19 sets bits 15 to 20, one bit short of the 127 << 15 that makes cursor
		// 3 path 2's last stage.
		Phone phone = Phone.continueWith(EIGHT_BOSSES | 15 << 15 | 3 << 19, 0);
		openPath(phone, 2);
		startPathStage(phone, 2);
		assertEquals(158, phone.state(10));
		phone.hold(Phone.LEFT, 12);
		phone.waitFor("map 163 below the pit", () -> phone.state(10) == 163);
		phone.hold(Phone.RIGHT, 25);
		phone.waitFor("map 164 from (80, 64) in map 163", () -> phone.state(10) == 164);
		phone.waitForPlay();
		phone.hold(Phone.RIGHT, 60);
		phone.waitFor("the hub", () -> phone.state(10) == 167 && phone.state(4) == 20);
		// The hub holds eight entities of kind 420, and after one refight it holds seven.
		assertEquals(8, phone.count(420, 420));
		phone.hold(Phone.RIGHT, 10);
		phone.waitFor("the refight of capsule 2", () -> phone.state(10) == 170 && phone.state(4) == 110);
		// The boss is shot every 20 frames, at most 20 times, until state 104 reads 0.
		for (int shot = 0; shot < 20 && phone.state(104) != 0; shot++) {
			phone.frames(20);
			phone.press('9');
		}
		phone.hold(Phone.LEFT, 40);
		phone.waitFor("back in the hub", () -> phone.state(10) == 167 && phone.state(4) == 20);
		assertEquals(7, phone.count(420, 420));
		phone.waitForPlay();
		int x = phone.player()[4];
		phone.hold(Phone.RIGHT, 10);
		// Passes if RIGHT carried the player on into map 169 or moved its x, entry 4, to the
		// right.
		assertTrue("RIGHT walks on in the hub", phone.state(10) == 169 || phone.player()[4] > x);
	}
}
