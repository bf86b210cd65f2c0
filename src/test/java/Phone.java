import java.io.File;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.cldc.file.FileSystem;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * The phone of the tests: MicroEmulator in this process with no display, a new record store in
 * memory and a new temporary folder as the file system, whose subfolders are the roots.
 */
public class Phone {

    static Common common;

    static File start() throws Exception {
        if (common == null) {
            // one device: MicroEmulator keeps its context in a static field
            EmulatorContext context = new EmulatorContext() {
                DisplayComponent displayComponent = new NoUiDisplayComponent();
                InputMethod inputMethod = new J2SEInputMethod();
                DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
                FontManager fontManager = new J2SEFontManager();
                public DisplayComponent getDisplayComponent() { return displayComponent; }
                public InputMethod getDeviceInputMethod() { return inputMethod; }
                public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
                public FontManager getDeviceFontManager() { return fontManager; }
                public InputStream getResourceAsStream(String name) { return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name); }
                public boolean platformRequest(String url) { return false; }
            };
            common = new Common(context);
            J2SEDevice device = new J2SEDevice();
            device.init(context);
            DeviceFactory.setDevice(device);
        }
        common.setRecordStoreManager(new MemoryRecordStoreManager());
        File root = File.createTempFile("phone", "");
        root.delete();
        new File(root, "c").mkdirs();
        new File(root, "e").mkdirs();
        Hashtable parameters = new Hashtable();
        parameters.put("fsRoot", root.getPath());
        new FileSystem().registerImplementation(parameters);
        return root;
    }

    /** Selects the row named name, as the user's Select key does. */
    static void select(M m, String name) {
        for (int i = 0; i < m.l.size(); i++) {
            if (m.l.getString(i).equals(name)) {
                m.l.setSelectedIndex(i, true);
                m.commandAction(List.SELECT_COMMAND, m.l);
                return;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    static String selected(M m) {
        return m.l.getString(m.l.getSelectedIndex());
    }

    /** Whether d becomes the current screen; Display.setCurrent takes effect on the event thread. */
    static boolean shows(M m, Displayable d) throws InterruptedException {
        for (int i = 0; i < 500 && Display.getDisplay(m).getCurrent() != d; i++) {
            Thread.sleep(20);
        }
        return Display.getDisplay(m).getCurrent() == d;
    }
}
