/*
 * MIDlet entry point: it builds both canvases, runs gameCanvas on its own thread, and shows or
 * pauses the canvas that playCanvas.active selects.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class rock4 extends MIDlet {
	private GameCanvas gameCanvas;
	
	private PlayCanvas playCanvas = null;
    
	public rock4() {

		gameCanvas = new GameCanvas(this);
		playCanvas = new PlayCanvas( this, gameCanvas);
		// Started in the constructor, before startApp sets any screen.
		new Thread(gameCanvas).start();

	}

	public final void startApp() {

		if (playCanvas.active) {
			Display.getDisplay(this).setCurrent(playCanvas);
		} else {

			Display.getDisplay(this).setCurrent(gameCanvas);
		}

	}

	public final void pauseApp() {
		if (playCanvas.active) {
			playCanvas.hideNotify();
		} else
			gameCanvas.hideNotify();

	}

	public final void destroyApp(boolean unconditional) {

	}
}
