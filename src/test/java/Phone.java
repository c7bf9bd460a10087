import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/** Boots the real rock4 MIDlet in MicroEmulator's headless mode and drives it through its keys. */
final class Phone {
	static final int UP = Canvas.UP, DOWN = Canvas.DOWN, LEFT = Canvas.LEFT, RIGHT = Canvas.RIGHT,
			FIRE = Canvas.FIRE, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	final GameCanvas game;

	private Phone(GameCanvas game) {
		this.game = game;
	}

	/** Starts the MIDlet with a new, empty record store and waits for the title menu. */
	static Phone boot() throws Exception {
		return boot(true);
	}

	/** Starts the MIDlet again; with fresh false it keeps the record store of the last run. */
	static Phone boot(boolean fresh) throws Exception {
		return boot(fresh, "--usesystemclassloader");
	}

	/** Starts the MIDlet in debug mode (rock4-debug.jad sets Opt-App-Mode: 1). */
	static Phone debug(boolean fresh) throws Exception {
		return boot(fresh, "--propertiesjad", "rock4-debug.jad", "--usesystemclassloader");
	}

	private static Phone boot(boolean fresh, String... options) throws Exception {
		if (last != null) {
			// The last game's frame loop never ends by itself; without its state it stops, so it
			// no longer reads the keys, which all canvases share.
			last.state = null;
			Thread.sleep(200);
		}
		String[] args = java.util.Arrays.copyOf(options, options.length + 3);
		args[options.length] = "--rms";
		args[options.length + 1] = "file";
		args[options.length + 2] = "rock4";
		Headless.main(args);
		if (fresh) {
			try {
				RecordStore.deleteRecordStore("rockman4");
			} catch (Exception none) {
			}
		}
		Object current = null;
		for (int i = 0; i < 200 && !(current instanceof GameCanvas && current != last); i++) {
			Thread.sleep(50);
			current = MIDletBridge.getMIDletAccess() == null ? null
					: MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
		}
		last = (GameCanvas) current;
		Phone phone = new Phone(last);
		phone.waitFor("title menu", () -> phone.state(4) == 5 && phone.state(7) == 10);
		return phone;
	}

	private static GameCanvas last;

	/** The URLs the MIDlet asked the phone to open. */
	static final java.util.List<String> requests = new java.util.Vector<String>();

	static {
		Message.addListener((level, title, text, error) -> requests.add(text));
	}

	boolean destroyed() {
		return !(MIDletBridge.getMIDletAccess().midlet instanceof rock4);
	}

	int state(int i) {
		return game.state[i];
	}

	/** A private field of the game, such as entities (entities[0] is the player). */
	Object field(String name) throws Exception {
		java.lang.reflect.Field field = GameCanvas.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(game);
	}

	int[] player() throws Exception {
		return ((int[][]) field("entities"))[0];
	}

	/** From the stage select: picks the boss of the stage (0..7), skips its intro and waits for play. */
	void startStage(int stage) throws Exception {
		int cell = stage < 4 ? stage : stage + 1;
		for (int row = 1; row != cell / 3; row += cell / 3 < row ? -1 : 1) {
			press(cell / 3 < row ? UP : DOWN);
		}
		for (int column = 1; column != cell % 3; column += cell % 3 < column ? -1 : 1) {
			press(cell % 3 < column ? LEFT : RIGHT);
		}
		press(FIRE);
		waitFor("stage intro", () -> state(4) == 60);
		press(FIRE);
		waitForPlay();
	}

	void waitForPlay() throws Exception {
		waitFor("play after READY", () -> state(4) == 20 && state(69) == 0);
	}

	/** In a stage's first map: walks right into the boss room and shoots the boss until it is beaten. */
	void beatBoss() throws Exception {
		display().keyPressed(game.getKeyCode(RIGHT));
		waitFor("boss room", () -> state(4) == 100);
		display().keyReleased(game.getKeyCode(RIGHT));
		waitFor("boss fight", () -> state(4) == 110);
		for (int shot = 0; shot < 20 && state(4) == 110; shot++) {
			frames(20);
			if (state(4) == 110) {
				press('9');
			}
		}
		waitFor("the boss beaten", () -> state(4) != 110 && state(4) != 145 && state(4) != 140);
	}

	/** At the start of a stage's first map: shoots the enemy once it walks into range. */
	void shootTheEnemy() throws Exception {
		waitFor("the enemy in range", () -> find(300, 301)[4] < 140);
		press('9');
		waitFor("the enemy's death", () -> count(300, 301) == 0);
	}

	/** In play: leaves through the in-game menu for the stage select. */
	void toStageSelect() throws Exception {
		openMenu();
		press(UP, UP, FIRE);
		waitFor("stage select", () -> state(4) == 50 && state(7) != 0);
	}

	/** In play: opens the in-game menu with the left soft key. */
	void openMenu() throws Exception {
		press(SOFT_LEFT);
		waitFor("in-game menu", () -> state(4) == 180 && state(7) != 0);
	}

	/** The live entities whose script (kind) lies in the given range. */
	int count(int from, int to) throws Exception {
		int n = 0;
		for (int[] entity : (int[][]) field("entities")) {
			n += entity[0] >= from && entity[0] <= to ? 1 : 0;
		}
		return n;
	}

	int[] find(int from, int to) throws Exception {
		for (int[] entity : (int[][]) field("entities")) {
			if (entity[0] >= from && entity[0] <= to) {
				return entity;
			}
		}
		return null;
	}

	/**
	 * Saves the weapon and stage bits and the tanks (and sets the given records to 1), then
	 * continues that game to the stage select.
	 */
	static Phone continueWith(int bits, int tanks, int... ones) throws Exception {
		boot();
		for (int record : ones) {
			save(record, 1);
		}
		save(4, bits);
		save(5, tanks);
		Phone phone = boot(false);
		phone.continueGame();
		return phone;
	}

	/** From the title: continues the saved game, to the stage select. */
	void continueGame() throws Exception {
		press(FIRE, FIRE, DOWN, FIRE);
		waitFor("stage select", () -> state(4) == 50 && state(7) != 0);
	}

	/** From the title: new game in the saving mode, to the stage select. */
	void newGame() throws Exception {
		press(FIRE, FIRE, FIRE);
		waitFor("stage select", () -> state(4) == 50 && state(7) != 0);
	}

	/** From the title: new game in the score mode, to the stage select. */
	void scoreGame() throws Exception {
		press(FIRE, DOWN, FIRE);
		waitFor("stage select", () -> state(4) == 50 && state(7) != 0);
	}

	/** From the title: opens the settings (帮助说明). */
	void openSettings() throws Exception {
		press(UP, UP, FIRE);
		waitFor("settings", () -> state(4) == 180 && state(7) != 0);
	}

	DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Holds a key for the given number of frames. Game actions are given as Canvas.UP and so on. */
	void hold(int key, int frames) throws Exception {
		int code = key > 0 && key < 10 ? game.getKeyCode(key) : key;
		display().keyPressed(code);
		frames(frames);
		display().keyReleased(code);
		frames(3);
	}

	void press(int key) throws Exception {
		hold(key, 2);
	}

	void press(int... keys) throws Exception {
		for (int key : keys) {
			press(key);
		}
	}

	void frames(int n) throws InterruptedException {
		Thread.sleep(75L * n);
	}

	void waitFor(String what, Condition condition) throws Exception {
		for (int i = 0; i < 300; i++) {
			if (condition.holds()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what + " (state[4]=" + state(4) + ", state[7]="
				+ state(7) + ")");
	}

	static int record(int id) throws Exception {
		RecordStore store = RecordStore.openRecordStore("rockman4", false);
		try {
			return Integer.parseInt(new String(store.getRecord(id)));
		} finally {
			store.closeRecordStore();
		}
	}

	static void save(int id, int value) throws Exception {
		RecordStore store = RecordStore.openRecordStore("rockman4", false);
		byte[] data = String.valueOf(value).getBytes();
		store.setRecord(id, data, 0, data.length);
		store.closeRecordStore();
	}

	interface Condition {
		boolean holds() throws Exception;
	}
}
