/*
 * Checks the two menus that open during play in stage 0. continueInto saves the weapon bits and
 * tanks, continues, and starts the stage. Key 6 toggles the weapon menu (state 4 at 80), where
 * DOWN and FIRE use a tank and RIGHT and FIRE pick the next weapon, while the left soft key opens
 * the in-game menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PlayMenuTest {
	private static Phone continueInto(int weapons, int tanks) throws Exception {
		Phone phone = Phone.continueWith(weapons, tanks);
		phone.startStage(0);
		return phone;
	}

	@Test
	public void weaponMenuTankRefillsTheEnergy() throws Exception {
		Phone phone = continueInto(16417, 1);
		int[] player = phone.player();
		// The test waits for the enemy to lower the energy below 20, so the tank has something to
		// refill.
		phone.waitFor("the enemy's touch", () -> player[33] < 20);
		phone.press('6');
		phone.waitFor("weapon menu", () -> phone.state(4) == 80 && phone.state(7) != 0);
		phone.press(Phone.DOWN, Phone.FIRE);
		phone.waitFor("refill", () -> player[33] == 20);
		assertEquals(0, phone.state(16));
		phone.press('6');
		phone.waitFor("play", () -> phone.state(4) == 20);
	}

	@Test
	public void everyWeaponsShotsGoAwayAgain() throws Exception {
		// 0x7FFF sets the low fifteen bits, so the menu offers each weapon from 1 to 13 in turn.
		Phone phone = continueInto(0x7FFF, 0);
		phone.shootTheEnemy();
		for (int weapon = 1; weapon < 14; weapon++) {
			phone.press('6');
			phone.waitFor("weapon menu", () -> phone.state(4) == 80 && phone.state(7) != 0);
			phone.press(Phone.RIGHT, Phone.FIRE);
			phone.waitFor("play", () -> phone.state(4) == 20);
			assertEquals(weapon, phone.state(24));
			phone.press('9');
			phone.frames(40);
			// Shots are entities of kinds 20 to 199 or 1200 to 1299, and 40 frames after firing
			// none of them may be left.
			assertEquals("shots of weapon " + weapon, 0, phone.count(20, 199) + phone.count(1200, 1299));
		}
	}

	@Test
	public void inGameMenuResumesOrLeavesForTheStageSelect() throws Exception {
		Phone phone = continueInto(16417, 0);
		phone.openMenu();
		// While the menu is open, state 6 holds 20, the play state that the right soft key
		// resumes.
		assertEquals(20, phone.state(6));
		phone.press(Phone.SOFT_RIGHT);
		phone.waitFor("play", () -> phone.state(4) == 20);
		phone.toStageSelect();
	}
}
