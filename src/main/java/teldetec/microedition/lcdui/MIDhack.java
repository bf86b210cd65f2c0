package teldetec.microedition.lcdui;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the MIDlet behind the GifPlayer splash. When the splash ends, GifPlayer calls initclone
 * and STARTAPP on m.
 */
public abstract class MIDhack extends MIDlet {

	public static MIDhack m;

	public static Display d;

	public abstract void initclone();

	public abstract void STARTAPP();

	protected void startApp() {
		m = this;
		d = Display.getDisplay(this);
		// video 2 s on a black screen, audio 2 s at volume 100
		new GifPlayer(2000, 0x000000, 2000, 100);
	}
}
