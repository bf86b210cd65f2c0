/*
 * Stand-in for the phone's MMAPI (JSR-135) VideoControl, which no served package holds. It is on
 * the build's source path only, so GifPlayer compiles; it is left out of the MIDlet, whose phone
 * supplies the real type. Only the members GifPlayer calls.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface VideoControl extends Control {

    int USE_DIRECT_VIDEO = 1;

    Object initDisplayMode(int mode, Object arg);

    void setDisplayLocation(int x, int y);

    int getDisplayWidth();

    int getDisplayHeight();

    void setVisible(boolean visible);
}
