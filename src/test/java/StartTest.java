/*
 * Booting on an empty store reaches the title and writes the default records: 16417 in record 4, 1
 * in records 6 and 28, and 17 in record 15.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
	@Test
	public void bootsThroughSplashAndLoadingToTheTitleWithSaveDefaults() throws Exception {
		Phone phone = Phone.boot();
		assertEquals(5, phone.state(4));
		assertEquals(16417, Phone.record(4));
		assertEquals(1, Phone.record(6));
		assertEquals(1, Phone.record(28));
		assertEquals(17, Phone.record(15));
	}
}
