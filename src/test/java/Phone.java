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
		Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", "rock4"});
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

	/** From the title: new game in the saving mode, to the stage select. */
	void newGame() throws Exception {
		press(FIRE, FIRE, FIRE);
		waitFor("stage select", () -> state(4) == 50 && state(7) != 0);
	}

	private DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Holds a key for the given number of frames. Game actions are given as Canvas.UP and so on. */
	void hold(int key, int frames) throws Exception {
		int code = key > 0 && key < 10 ? game.getKeyCode(key) : key;
		display().keyPressed(code);
		frames(frames);
		display().keyReleased(code);
		frames(2);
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

	interface Condition {
		boolean holds() throws Exception;
	}
}
