/*
 * Walks the title menu, whose rows in state 30 run from 0 to 4 and wrap at both ends. FIRE opens a
 * row's page, and the right soft key steps back until it reaches the quit question, where state 4
 * is 290. The row that opens a web page ends the MIDlet, and so does the exit screen;
 * Phone.requests records the page the phone was asked to open.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TitleTest {
	@Test
	public void rowsWrapAndPagesGoForwardAndBack() throws Exception {
		Phone phone = Phone.boot();
		phone.press(Phone.UP);
		// UP from row 0 wraps to 4, then DOWN goes 4 to 0 and 0 to 1.
		assertEquals(4, phone.state(30));
		phone.press(Phone.DOWN, Phone.DOWN);
		assertEquals(1, phone.state(30));
		phone.press(Phone.UP, Phone.FIRE);
		// From row 0 FIRE steps the pages by 100 in state 7; two right soft keys go back to the
		// title's 10 and a third asks to quit.
		assertEquals(100, phone.state(7));
		phone.press(Phone.FIRE);
		assertEquals(200, phone.state(7));
		phone.press(Phone.SOFT_RIGHT, Phone.SOFT_RIGHT);
		assertEquals(10, phone.state(7));
		phone.press(Phone.SOFT_RIGHT);
		assertEquals(290, phone.state(4));
	}

	@Test
	public void moreGamesOpensTheLinkAndQuits() throws Exception {
		Phone phone = Phone.boot();
		phone.press(Phone.DOWN, Phone.FIRE);
		phone.waitFor("quit", phone::destroyed);
		assertTrue(Phone.requests.toString().contains("http://moregames.example/go"));
	}

	@Test
	public void rankingShowsTheScoreRecordsAndGoesBack() throws Exception {
		Phone phone = Phone.boot();
		phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
		// Row 2 opens the ranking, where state 4 is 250.
		assertEquals(250, phone.state(4));
		phone.press(Phone.SOFT_RIGHT);
		phone.waitFor("title", () -> phone.state(4) == 5);
	}

	@Test
	public void aboutScrollsAndGoesBack() throws Exception {
		Phone phone = Phone.boot();
		phone.press(Phone.UP, Phone.FIRE);
		// UP from row 0 wraps to row 4, whose FIRE opens the about page, state 4 at 7.
		assertEquals(7, phone.state(4));
		phone.press(Phone.DOWN);
		phone.press(Phone.SOFT_RIGHT);
		assertEquals(5, phone.state(4));
	}

	@Test
	public void quitAsksThenTheExitScreenQuits() throws Exception {
		Phone phone = Phone.boot();
		phone.press(Phone.SOFT_RIGHT);
		assertEquals(290, phone.state(4));
		phone.press(Phone.FIRE);
		// FIRE on the question shows the exit screen, state 4 at 6, and that screen's right soft
		// key quits.
		assertEquals(6, phone.state(4));
		phone.press(Phone.SOFT_RIGHT);
		phone.waitFor("quit", phone::destroyed);
	}

	@Test
	public void noOnTheQuitQuestionReturnsToTheTitle() throws Exception {
		Phone phone = Phone.boot();
		// DOWN on the quit question picks the option that returns to the title.
		phone.press(Phone.SOFT_RIGHT, Phone.DOWN, Phone.FIRE);
		phone.waitFor("title", () -> phone.state(4) == 5 && phone.state(7) == 10);
	}
}
