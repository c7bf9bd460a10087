/*
 * Plays the opening of the boss stages from a new or continued game. Tests start a stage through
 * Phone.startStage and read the player's entity array, where entry 4 is x, entry 5 is y and entry
 * 33 the energy. They also read the game's state words: 46 holds the weapon bits, 16 the tanks and
 * 37 the grid cursor.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StageTest {
	@Test
	public void newGameStartsWithThePlainWeaponsAndTheGridGoesBack() throws Exception {
		Phone phone = Phone.boot();
		phone.newGame();
		// State 30 reads 10 after a new game and 11 after a continue.
		assertEquals(10, phone.state(30));
		assertEquals(16417, phone.state(46));
		// The cursor starts on cell 4, the centre of the 3 by 3 grid, and UP then LEFT move it to
		// cell 0.
		assertEquals(4, phone.state(37));
		phone.press(Phone.UP, Phone.LEFT);
		assertEquals(0, phone.state(37));
		phone.press(Phone.SOFT_RIGHT);
		phone.waitFor("title", () -> phone.state(4) == 5);
	}

	@Test
	public void continueRestoresTheSavedWeaponsAndTanks() throws Exception {
		Phone phone = Phone.continueWith(17441, 2);
		assertEquals(11, phone.state(30));
		assertEquals(17441, phone.state(46));
		assertEquals(2, phone.state(16));
	}

	@Test
	public void introShowsTheBossThenTheStagesFirstMap() throws Exception {
		Phone phone = Phone.boot();
		phone.newGame();
		// DOWN then RIGHT from the centre reach cell 8, stage 7 in startStage's numbering; its
		// intro shows map 184 and its first map is 85.
		phone.press(Phone.DOWN, Phone.RIGHT, Phone.FIRE);
		phone.waitFor("stage intro", () -> phone.state(4) == 60 && phone.state(7) > 0);
		assertEquals(184, phone.state(10));
		phone.press(Phone.FIRE);
		phone.waitFor("drop-in", () -> phone.state(4) == 70 || phone.state(4) == 20);
		assertEquals(7, phone.state(9));
		assertEquals(85, phone.state(10));
	}

	@Test
	public void playerWalksJumpsSlidesAndIsHurtByTheEnemy() throws Exception {
		Phone phone = Phone.boot();
		phone.newGame();
		phone.startStage(0);
		int[] player = phone.player();
		phone.hold(Phone.RIGHT, 4);
		// x passes 48 after four frames of RIGHT, y drops under 224 as the jump rises, and DOWN
		// after landing sets state 64.
		assertTrue(player[4] > 48);
		phone.hold('#', 3);
		assertTrue(player[5] < 224);
		phone.frames(10);
		phone.hold(Phone.DOWN, 1);
		assertTrue(phone.state(64) > 0);
		// The enemy's touch takes the energy from its full 20 down to 16.
		phone.waitFor("the enemy's touch", () -> player[33] == 16);
	}

	@Test
	public void shotEnemyDiesForScoreAndDropsEnergy() throws Exception {
		Phone phone = Phone.boot();
		phone.newGame();
		phone.startStage(0);
		phone.shootTheEnemy();
		// The shot enemy puts 100 points in score slot 0, and its drop is an entity of kind 202.
		assertEquals(100, ((int[]) phone.field("saveSlots"))[0]);
		phone.waitFor("the drop", () -> phone.count(202, 202) == 1);
	}

	@Test
	public void playerClimbsToTheLedgeAndDiesOnItsSpikes() throws Exception {
		Phone phone = Phone.boot();
		phone.newGame();
		phone.startStage(0);
		int[] player = phone.player();
		phone.hold(Phone.RIGHT, 18);
		phone.hold(Phone.UP, 30);
		// Eighteen frames of RIGHT reach the ladder, and thirty frames of UP end on the ledge at y
		// 112.
		assertEquals(112, player[5]);
		phone.hold(Phone.RIGHT, 30);
		phone.waitFor("the continue screen", () -> phone.state(4) == 220);
	}

	@Test
	public void atMostThreePlainShotsFlyAtOnce() throws Exception {
		Phone phone = Phone.boot();
		phone.newGame();
		phone.startStage(0);
		int most = 0;
		for (int i = 0; i < 6; i++) {
			phone.press('9');
			// Across six presses of key 9, no more than three entities of kinds 20 to 25 exist at
			// once.
			most = Math.max(most, phone.count(20, 25));
		}
		assertEquals(3, most);
	}

	@Test
	public void bossBeatenGivesItsWeaponThatContinueRestores() throws Exception {
		Phone phone = Phone.boot();
		phone.newGame();
		phone.startStage(0);
		phone.beatBoss();
		assertEquals(1, phone.state(16));
		phone.waitFor("weapon get map", () -> phone.state(10) == 185);
		phone.waitFor("stage select", () -> phone.state(4) == 50);
		assertEquals(16417 | 1 << 10, phone.state(46));
		// Beating stage 0's boss sets bit 10 in both state 46 and record 4 and gives one tank; a
		// second boot that continues the save gets both back.
		assertEquals(16417 | 1 << 10, Phone.record(4));
		Phone again = Phone.boot(false);
		again.continueGame();
		assertEquals(16417 | 1 << 10, again.state(46));
		assertEquals(1, again.state(16));
	}

	@Test
	public void clearingStageSixSetsItsBitAndItsRideWeapon() throws Exception {
		Phone phone = Phone.boot();
		phone.newGame();
		phone.startStage(6);
		phone.beatBoss();
		phone.waitFor("stage select", () -> phone.state(4) == 50);
		// Stage 6 adds bit 6 and 0x200, which is bit 9.
		assertEquals(16417 | 1 << 6 | 0x200, phone.state(46));
	}
}
