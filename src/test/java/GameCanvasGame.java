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
        width = getWidth();
        height = getHeight();
        CanvasGame.picture(getGraphics(), getWidth(), getHeight());
        flushGraphics();
    }
}
