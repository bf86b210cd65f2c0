/*
 * Starts the emulated phone and the MIDlet m, then polls its Display for up to ten seconds to
 * check that a GifPlayer screen appears before m.l becomes current, and that m.l then holds two
 * entries.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

import teldetec.microedition.lcdui.GifPlayer;

public class StartTest {

    @Test
    public void splashThenFileList() throws Exception {
        Phone.start();
        M m = new M();
        MIDletBridge.getMIDletAccess(m).startApp();
        Display d = Display.getDisplay(m);
        long end = System.currentTimeMillis() + 10000;
        boolean splash = false;
        // Exits once m.l is set and current, or after 10000 ms; a timeout reaches the assertions
        // below instead of failing here.
        while (System.currentTimeMillis() < end && (m.l == null || d.getCurrent() != m.l)) {
            // Sampled every 20 ms, so a GifPlayer shown for less than one interval can be missed.
            splash |= d.getCurrent() instanceof GifPlayer;
            Thread.sleep(20);
        }
        assertTrue("the splash was shown", splash);
        assertSame(m.l, d.getCurrent());
        assertEquals(2, m.l.size());
    }
}
