package teldetec.microedition.lcdui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Takes the place of GameCanvas in a converted game, with the sizes of encode. getGraphics draws
 * on an image of the original size; flushGraphics and paint show it scaled to the changed size.
 * The game's paint and its super.paint calls are renamed pai_m.
 */
public abstract class GameCanvas extends javax.microedition.lcdui.game.GameCanvas {

	int[] size = encode.size(this);

	Image image = Image.createImage(size[0], size[1]);

	protected GameCanvas(boolean suppressKeyEvents) {
		super(suppressKeyEvents);
	}

	/**
	 * The super constructor asks before size is read, and gets the screen's width for its own
	 * buffer.
	 */
	public int getWidth() {
		return size == null ? super.getWidth() : size[0];
	}

	public int getHeight() {
		return size == null ? super.getHeight() : size[1];
	}

	protected Graphics getGraphics() {
		return image.getGraphics();
	}

	public void flushGraphics() {
		encode.draw(image, size, super.getGraphics());
		super.flushGraphics();
	}

	public void flushGraphics(int x, int y, int width, int height) {
		flushGraphics();
	}

	public void paint(Graphics g) {
		pai_m(image.getGraphics());
		encode.draw(image, size, g);
	}

	public void pai_m(Graphics g) {
	}
}
