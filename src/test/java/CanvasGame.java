import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A Canvas game for the conversion tests: blue on the top left quarter, red elsewhere. It keeps
 * the size it was given; its long and double fields put Long and Double entries in its pool.
 */
public class CanvasGame extends Canvas {

    public long width = 1L << 40;
    public double height = 0.5;

    protected void paint(Graphics g) {
        width = getWidth();
        height = getHeight();
        picture(g, getWidth(), getHeight());
    }

    static void picture(Graphics g, int w, int h) {
        g.setColor(0xff0000);
        g.fillRect(0, 0, w, h);
        g.setColor(0x0000ff);
        g.fillRect(0, 0, w / 2, h / 2);
    }

    protected void keyPressed(int keyCode) {
        repaint();
    }
}
