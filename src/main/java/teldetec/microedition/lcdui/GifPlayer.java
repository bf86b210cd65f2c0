/*
 * Plays a looping MP3 resource for audioMillis in one thread while a second thread, started from
 * the same run(), shows a GIF resource on this full-screen canvas for videoMillis. The midphase
 * flag picks which branch each run() takes. The GIF goes through a direct-video player, or else a
 * static Image drawn centred by paint. Once finished, hiding the canvas releases both.
 */
package teldetec.microedition.lcdui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

public class GifPlayer extends Canvas implements Runnable {
	private final long audioMillis;

	private final long videoMillis;

	private final int backgroundColor;

	private final int volume;

	private Image image;

	/**
	 * False for the first run(); set true before the second thread starts so that thread takes the
	 * display branch.
	 */
	private boolean midphase = false;

	private Player player;

	private boolean finished;

	protected void hideNotify() {
		// Hiding before the display branch ends keeps the image and player.
		if (finished) {
			image = null;
			try {
				if (player != null) {
					player.close();
					player = null;
				}
			} catch (Throwable e) {
			}
			System.gc();
		}
	}

	public GifPlayer(
			int videoMillis, int backgroundColor, int audioMillis, int volume) {
		super.setFullScreenMode(true);
		this.audioMillis = audioMillis;
		this.videoMillis = videoMillis;
		this.backgroundColor = backgroundColor;
		this.volume = volume;
		finished = false;
		new Thread(this).start();
	}

	protected void paint(Graphics g) {
		g.setColor(backgroundColor);
		g.fillRect(0, 0, super.getWidth(), super.getHeight());
		if (image != null) {
			// Shift binds looser than minus, so this halves the spare space: width 240, image 100
			// gives x 70.
			g.drawImage(image, super.getWidth() - image.getWidth() >> 1,
					super.getHeight() - image.getHeight() >> 1, Graphics.TOP
							| Graphics.LEFT);
		}
	}

	public void run() {
		if (!midphase) {
			Player mp = null;
			try {
				mp = Manager.createPlayer(getClass().getResourceAsStream(
						"/dustin.mp3"), "audio/mpeg");
				mp.realize();
				// A count of -1 loops until the player is closed.
				mp.setLoopCount(-1);
				VolumeControl vc;
				if ((vc = (VolumeControl) mp.getControl("VolumeControl")) != null) {
					vc.setLevel(volume);
				}
				mp.start();
			} catch (Throwable t) {
			}
			// second pass of run() shows the animation while this thread keeps the sound going
			midphase = true;
			new Thread(this).start();
			try {
				Thread.sleep(audioMillis);
			} catch (Throwable t) {
			}
			try {
				if (mp != null) {
					mp.close();
				}
			} catch (Throwable t) {
			}
		} else {
			MIDhack.d.setCurrent(this);
			try {
				player = Manager.createPlayer(getClass().getResourceAsStream(
						"/dustin.gif"), "image/gif");
				player.realize();
				player.setLoopCount(-1);
				VideoControl vc;
				(vc = (VideoControl) player.getControl("VideoControl"))
						.initDisplayMode(
								VideoControl.USE_DIRECT_VIDEO, this);
				// Paints the background before the video overlay appears.
				repaint();
				player.start();
				vc.setDisplayLocation(super.getWidth()
						- vc.getDisplayWidth() >> 1, super.getHeight()
						- vc.getDisplayHeight() >> 1);
				vc.setVisible(true);
			} catch (Throwable t) {
				// Any failure above, including a null VideoControl, falls back to a still Image
				// painted by paint.
				try {
					image = Image.createImage("/dustin.gif");
					repaint();
				} catch (Throwable t2) {
				}
			}
			try {
				Thread.sleep(videoMillis);
			} catch (Throwable t) {
			}
			// Lets hideNotify release the image and player.
			finished = true;
			try {
				MIDhack.m.initclone();
				MIDhack.m.STARTAPP();
				return;
			} catch (Throwable e) {
			}
		}
	}
}
