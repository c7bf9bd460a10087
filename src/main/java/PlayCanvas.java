import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The canvas rock4 keeps beside the game. Every screen is a state of GameCanvas, which never hands
 * the display over, so this canvas stays inactive; a pause that reaches it goes to the game.
 */
final class PlayCanvas extends Canvas {
	boolean active = false;

	private GameCanvas game;

	PlayCanvas(MIDlet midlet, GameCanvas game) {
		this.game = game;
	}

	protected final void paint(Graphics g) {
	}

	protected final void showNotify() {
		active = true;
	}

	protected final void hideNotify() {
		active = false;
		game.hideNotify();
	}
}
