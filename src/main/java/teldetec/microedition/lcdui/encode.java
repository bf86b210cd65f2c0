package teldetec.microedition.lcdui;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Takes the place of Canvas in a converted game. size holds the four ints of /EMBEDDER: the
 * original width and height, then the changed ones. The game sees the original size; its paint,
 * renamed pai_m, draws on an image of that size, which paint then draws scaled to the changed
 * size.
 */
public abstract class encode extends Canvas {

	int[] size = size(this);

	Image image = Image.createImage(size[0], size[1]);

	protected abstract void pai_m(Graphics g);

	protected void paint(Graphics g) {
		pai_m(image.getGraphics());
		draw(image, size, g);
	}

	public int getWidth() {
		return size[0];
	}

	public int getHeight() {
		return size[1];
	}

	/**
	 * Reads /EMBEDDER through the game's own class, so from the game's jar.
	 */
	static int[] size(Object game) {
		int[] s = new int[4];
		try {
			DataInputStream in = new DataInputStream(game.getClass().getResourceAsStream("/EMBEDDER"));
			for (int i = 0; i < 4; i++) {
				s[i] = in.readInt();
			}
			in.close();
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * Draws the image of the original size onto g at the changed size, each pixel taken from the
	 * nearest one. The pixels go through an image, as the emulator's drawRGB ignores the
	 * translation of g.
	 */
	static void draw(Image image, int[] s, Graphics g) {
		int[] src = new int[s[0] * s[1]];
		int[] dst = new int[s[2] * s[3]];
		image.getRGB(src, 0, s[0], 0, 0, s[0], s[1]);
		for (int y = 0; y < s[3]; y++) {
			for (int x = 0; x < s[2]; x++) {
				dst[y * s[2] + x] = src[y * s[1] / s[3] * s[0] + x * s[0] / s[2]];
			}
		}
		g.drawImage(Image.createRGBImage(dst, s[2], s[3], false), 0, 0, Graphics.TOP | Graphics.LEFT);
	}
}
