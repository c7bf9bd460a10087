/*
 * Drives the game through deaths in both modes. Each test walks left into the first map's pit and
 * waits for the continue screen, where state 4 is 220, then picks an option. In the saving mode
 * that option is a retry or the stage select. In the score mode state 8 counts the lives down to
 * -1, and game over or leaving through the menu writes the 100 points of the shot enemy to record
 * 30.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DeathTest {
	private static void fallIntoThePit(Phone phone) throws Exception {
		phone.waitForPlay();
		phone.hold(Phone.LEFT, 12);
		phone.waitFor("the continue screen", () -> phone.state(4) == 220 && phone.state(7) != 0);
	}

	@Test
	public void fallingRestartsTheMapOrGoesToTheStageSelect() throws Exception {
		Phone phone = Phone.boot();
		phone.newGame();
		phone.startStage(0);
		fallIntoThePit(phone);
		phone.press(Phone.FIRE);
		phone.waitFor("retry", () -> phone.state(4) == 20 && phone.state(10) == 1);
		assertEquals(20, phone.player()[33]);
		fallIntoThePit(phone);
		// DOWN moves to the continue screen's second option, which leads to the stage select
		// instead of a retry.
		phone.press(Phone.DOWN, Phone.FIRE);
		phone.waitFor("stage select", () -> phone.state(4) == 50);
	}

	@Test
	public void scoreModeCountsLivesAndRanksTheScoreAtGameOver() throws Exception {
		Phone phone = Phone.boot();
		phone.scoreGame();
		assertEquals(1, phone.state(30));
		phone.startStage(0);
		phone.shootTheEnemy();
		for (int lives = 1; lives >= 0; lives--) {
			fallIntoThePit(phone);
			assertEquals(lives, phone.state(8));
			phone.press(Phone.FIRE);
		}
		fallIntoThePit(phone);
		assertEquals(-1, phone.state(8));
		phone.press(Phone.FIRE);
		phone.waitFor("title", () -> phone.state(4) == 5);
		assertEquals(100, Phone.record(30));
	}

	@Test
	public void scoreModeLeavingForTheTitleRanksTheScore() throws Exception {
		Phone phone = Phone.boot();
		phone.scoreGame();
		phone.startStage(0);
		phone.shootTheEnemy();
		phone.openMenu();
		phone.press(Phone.UP, Phone.FIRE);
		phone.waitFor("title", () -> phone.state(4) == 5);
		assertEquals(100, Phone.record(30));
	}
}
