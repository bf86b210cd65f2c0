import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * A GameCanvas game for the conversion tests: draws the picture of CanvasGame through
 * getGraphics and flushGraphics, and keeps the size it was given.
 */
public class GameCanvasGame extends GameCanvas implements Runnable {

    public long width;
    public double height;

    public GameCanvasGame() {
        super(false);
    }

    public void run() {
        Graphics g = getGraphics();
        width = getWidth();
        height = getHeight();
        g.setColor(0xff0000);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0x0000ff);
        g.fillRect(0, 0, getWidth() / 2, getHeight() / 2);
        flushGraphics();
    }
}
