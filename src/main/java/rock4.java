import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class rock4 extends MIDlet {
	private GameCanvas menuCanvas;
	
	private PlayCanvas gameCanvas = null;
    
	public rock4() {

		menuCanvas = new GameCanvas(this);
		gameCanvas = new PlayCanvas( this, menuCanvas);
		new Thread(menuCanvas).start();

	}

	/**
	 * Shows whichever canvas is active, so resuming returns to the running game rather than the
	 * menu.
	 */
	public final void startApp() {

		if (gameCanvas.active) {
			Display.getDisplay(this).setCurrent(gameCanvas);
		} else {

			Display.getDisplay(this).setCurrent(menuCanvas);
		}

	}

	/**
	 * Forwards the pause to the visible canvas so it can react as if hidden.
	 */
	public final void pauseApp() {
		if (gameCanvas.active) {
			gameCanvas.hideNotify();
		} else
			menuCanvas.hideNotify();

	}

	public final void destroyApp(boolean unconditional) {

	}
}
