import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.Test;

public class ConvertTest {

    static final String[] NAMES = { "CanvasGame.class", "GameCanvasGame.class", "ClassUtil.class", "res/data.bin" };

    File root;

    /** Defines class files as they are, and finds resources in the jar it is given. */
    static class Loader extends URLClassLoader {
        Loader(File jar) throws Exception {
            super(new URL[] { jar.toURI().toURL() }, ConvertTest.class.getClassLoader());
        }
        Class define(byte[] b) {
            return defineClass(null, b, 0, b.length);
        }
    }

    @Before
    public void phone() throws Exception {
        root = Phone.start();
    }

    static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0;) out.write(b, 0, n);
        in.close();
        return out.toByteArray();
    }

    static byte[] input(String name) throws Exception {
        return name.endsWith(".class") ? read(ConvertTest.class.getResourceAsStream("/" + name)) : "not a class".getBytes();
    }

    /** Writes c/name: deflated entries with data descriptors, or stored ones without. */
    File jar(String name, boolean descriptors) throws Exception {
        File f = new File(root, "c/" + name);
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(f));
        for (int i = 0; i < NAMES.length; i++) {
            byte[] b = input(NAMES[i]);
            ZipEntry e = new ZipEntry(NAMES[i]);
            if (!descriptors) {
                CRC32 crc = new CRC32();
                crc.update(b);
                e.setMethod(ZipEntry.STORED);
                e.setSize(b.length);
                e.setCrc(crc.getValue());
            }
            zos.putNextEntry(e);
            zos.write(b);
        }
        zos.close();
        return f;
    }

    /** Picks c/name, types the sizes, chooses Start and waits for the result form to hold until. */
    static String convert(String name, String[] sizes, String until) throws Exception {
        M m = new M();
        m.initclone();
        assertTrue(Phone.shows(m, m.l));
        Phone.select(m, "c/");
        Phone.select(m, name);
        m.tf1.setString(sizes[0]);
        m.tf2.setString(sizes[1]);
        m.tf3.setString(sizes[2]);
        m.tf4.setString(sizes[3]);
        m.commandAction(m.cOk, m.form);
        assertTrue(Phone.shows(m, m.result));
        String text = "";
        for (int t = 0; t < 1000 && text.indexOf(until) < 0; t++) {
            Thread.sleep(20);
            text = "";
            for (int i = 2; i < m.result.size(); i++) {
                text = text.concat(((StringItem) m.result.get(i)).getText());
            }
        }
        return text;
    }

    @Test
    public void startWritesThePatchedCopy() throws Exception {
        for (int d = 0; d < 2; d++) {
            jar("game.jar", d == 0);
            String text = convert("game.jar", new String[] { "240", "320", "120", "160" }, "Done");
            assertTrue(text, text.indexOf("CanvasGame.class Ok") >= 0 && text.indexOf("GameCanvasGame.class Ok") >= 0);
            assertTrue(text, text.indexOf("Replace2/4A") >= 0);
            File out = new File(root, "c/encode/game.jar");
            ZipFile zip = new ZipFile(out);
            assertEquals(7, zip.size());
            Loader loader = new Loader(out);
            for (int i = 0; i < NAMES.length; i++) {
                ZipEntry e = zip.getEntry(NAMES[i]);
                byte[] b = read(zip.getInputStream(e));
                CRC32 crc = new CRC32();
                crc.update(b);
                assertEquals(NAMES[i], e.getCrc(), crc.getValue());
                if (i < 2) {
                    Class c = loader.define(b);
                    assertEquals(i == 0 ? "teldetec.microedition.lcdui.encode" : "teldetec.microedition.lcdui.GameCanvas", c.getSuperclass().getName());
                    if (i == 0) {
                        c.getDeclaredMethod("pai_m", new Class[] { Graphics.class });
                        assertTrue(new String(b, "ISO-8859-1").indexOf("repaint") >= 0);
                    }
                }
                else {
                    assertArrayEquals(NAMES[i], input(NAMES[i]), b);
                }
            }
            assertArrayEquals(read(getClass().getResourceAsStream("/teldetec/microedition/lcdui/encode.class")), read(zip.getInputStream(zip.getEntry("teldetec/microedition/lcdui/encode.class"))));
            assertArrayEquals(read(getClass().getResourceAsStream("/teldetec/microedition/lcdui/GameCanvas.class")), read(zip.getInputStream(zip.getEntry("teldetec/microedition/lcdui/GameCanvas.class"))));
            DataInputStream sizes = new DataInputStream(zip.getInputStream(zip.getEntry("EMBEDDER")));
            assertEquals("240 320 120 160", sizes.readInt() + " " + sizes.readInt() + " " + sizes.readInt() + " " + sizes.readInt());
            zip.close();
        }
    }

    @Test
    public void errorsShowOnTheResultForm() throws Exception {
        jar("game.jar", true);
        String text = convert("game.jar", new String[] { "wide", "320", "120", "160" }, "NumberFormatException");
        assertTrue(text, text.indexOf("NumberFormatException") >= 0 && text.indexOf("wide") >= 0);
        FileOutputStream f = new FileOutputStream(new File(root, "c/text.jar"));
        f.write("not a zip".getBytes());
        f.close();
        text = convert("text.jar", new String[] { "240", "320", "120", "160" }, "Wrong file header");
        assertTrue(text, text.indexOf("Wrong file header") >= 0);
    }

    @Test(timeout = 20000)
    public void zipReaderTakesShortReadsAndStoredEntries() throws Exception {
        for (int d = 0; d < 2; d++) {
            byte[] zip = read(new FileInputStream(jar("game.jar", d == 0)));
            // each read hands on at most 100 bytes, as a network or jar stream may
            Vector parts = new Vector();
            for (int i = 0; i < zip.length; i += 100) parts.addElement(new ByteArrayInputStream(zip, i, 100));
            cn.fenvovan.rsRk.zip.ZipInputStream zis = new cn.fenvovan.rsRk.zip.ZipInputStream(new SequenceInputStream(parts.elements()));
            zis.setBufsize(1024);
            for (int i = 0; i < NAMES.length; i++) {
                assertEquals(NAMES[i], zis.getNextEntry().name);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] b = new byte[300];
                for (int n; (n = zis.read(b, 0, b.length)) > 0;) out.write(b, 0, n);
                assertArrayEquals(NAMES[i], input(NAMES[i]), out.toByteArray());
            }
            assertNull(zis.getNextEntry());
        }
    }

    @Test
    public void classUtilRewritesWholeEntries() throws Exception {
        byte[] canvas = input("CanvasGame.class");
        byte[] game = input("GameCanvasGame.class");
        assertArrayEquals(canvas, ClassUtil.classReplace(canvas, "javax/microedition/lcdui/GameCanvas", "x", false));
        assertFalse(ClassUtil.isFind());
        // longer and shorter, past the Long and Double entries of CanvasGame
        byte[] b = ClassUtil.classReplace(canvas, "javax/microedition/lcdui/Canvas", "teldetec/microedition/lcdui/encode", false);
        assertTrue(ClassUtil.isFind());
        assertEquals(canvas.length + 3, b.length);
        assertEquals("teldetec.microedition.lcdui.encode", new Loader(root).define(b).getSuperclass().getName());
        assertEquals(game.length - 2, ClassUtil.classReplace(game, "javax/microedition/lcdui/game/GameCanvas", "teldetec/microedition/lcdui/GameCanvas", false).length);
    }

    @Test
    public void convertedGamesDrawScaled() throws Exception {
        jar("game.jar", true);
        convert("game.jar", new String[] { "240", "320", "120", "160" }, "Done");
        File out = new File(root, "c/encode/game.jar");
        ZipFile zip = new ZipFile(out);
        Loader loader = new Loader(out);
        Canvas canvas = (Canvas) loader.define(read(zip.getInputStream(zip.getEntry("CanvasGame.class")))).newInstance();
        javax.microedition.lcdui.game.GameCanvas game = (javax.microedition.lcdui.game.GameCanvas) loader.define(read(zip.getInputStream(zip.getEntry("GameCanvasGame.class")))).newInstance();
        zip.close();
        Method paint = Canvas.class.getDeclaredMethod("paint", new Class[] { Graphics.class });
        paint.setAccessible(true);
        ((Runnable) game).run();
        Object[] games = { canvas, game };
        for (int k = 0; k < 2; k++) {
            // below a 20 pixel title, as a phone translates the graphics of a canvas
            Image screen = Image.createImage(120, 180);
            Graphics g = screen.getGraphics();
            g.translate(0, 20);
            paint.invoke(games[k], new Object[] { g });
            assertEquals("240 320.0", games[k].getClass().getField("width").get(games[k]) + " " + games[k].getClass().getField("height").get(games[k]));
            int[] rgb = new int[120 * 160];
            screen.getRGB(rgb, 0, 120, 0, 20, 120, 160);
            for (int y = 0; y < 160; y++) {
                for (int x = 0; x < 120; x++) {
                    assertEquals(x + "," + y, x < 60 && y < 80 ? 0x0000ff : 0xff0000, rgb[y * 120 + x] & 0xffffff);
                }
            }
        }
    }
}
