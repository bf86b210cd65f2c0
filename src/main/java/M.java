/*
 * Lets the user browse the device file system for a jar or zip archive, enter original and target
 * screen sizes, and write a converted copy into an "encode" subfolder beside the source archive.
 * initclone builds the file list, the size form and the result screen, then lists the folder given
 * by rms.folder(). commandAction moves between these screens, and the form's Start command runs
 * rsRkReplace on a new thread. rsRkReplace copies the archive's entries, rewriting class
 * references, then passes its still-open output stream to compressPackage, which appends the
 * Embedder resource's classes and an EMBEDDER entry holding the four sizes. path, fileName and
 * restoreName are shared by these methods and drive both the listing and the output names.
 */
import cn.fenvovan.rsRk.zip.ZipEntry;
import cn.fenvovan.rsRk.zip.ZipInputStream;
import cn.fenvovan.rsRk.zip.ZipOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

import teldetec.microedition.lcdui.MIDhack;

/**
 * Serves as the single CommandListener for all three screens and tells them apart by comparing the
 * Displayable with l, form and result.
 */
public class M extends MIDhack implements CommandListener {

    /**
     * At folder level row 0 is "/..." and the following rows are archives, drives or folders; at
     * the roots level there is no "/..." row.
     */
    public List l;
    Ticker t;
    /**
     * fileName is the chosen archive's name relative to path; restoreName is the row name that
     * initList should select again after a relisting.
     */
    String fileName, restoreName;
    /**
     * Current folder URL. Folder rows end in "/" and are appended to it directly, and upLevel
     * trims it back one segment at a time.
     */
    StringBuffer path;
    Image zi, folder, driver;
    public Form form, result;
    public Gauge gauge, memory;
    public TextField tf1, tf2, tf3, tf4;
    public Command cBack, cExit, cOk, cShow, cUpdate;
    /**
     * When true, the next initList selects the row equal to restoreName; initList resets it to
     * false afterwards.
     */
    boolean upLevel;
    /**
     * Must run before any command arrives, because commandAction tells screens apart by identity
     * with the objects created here.
     */
    public void initclone() {
        zi = img("/zi."); folder = img("/folder"); driver = img("/driver");
        form = new Form("Change Screen Size     "); result = new Form("Output ");
        tf1 = new TextField("Original Width       " , rms.originalWidth(), 512, TextField.ANY);
        tf2 = new TextField("Original Height     " , rms.originalHeight(), 512, TextField.ANY);
        tf3 = new TextField("Change Width     ", rms.changeWidth(), 512, TextField.ANY);
        tf4 = new TextField("Change Height", rms.changeHeight(), 512, TextField.ANY);
        // Lower priority numbers put Start and Back ahead of Refresh, View Results and Exit in the
        // device's command menu.
        cBack = new Command("Back", Command.BACK, 2); cExit = new Command("Exit", Command.EXIT, 99); cOk = new Command("Start", Command.OK, 1); cShow = new Command("View Results ", Command.SCREEN, 39);
        cUpdate = new Command("Refresh", Command.SCREEN, 3); gauge = new Gauge("Processing..", false, 100, 1); memory = new Gauge("Memory Traffic", false, 100, 1);
        result.append(gauge); result.append(memory); result.addCommand(cBack); result.setCommandListener(this); t = new Ticker(rms.folder());
        l = new List("List of files", List.IMPLICIT); l.setTicker(t); form.append(tf1); form.append(tf2);
        form.append(tf3); form.append(tf4); form.addCommand(cOk); form.addCommand(cBack); form.addCommand(cShow); form.setCommandListener(this);
        l.addCommand(cBack); l.addCommand(cExit); l.addCommand(cUpdate); l.setCommandListener(this);
        // Starts with an empty restoreName and upLevel false, so the first listing selects row 0.
        upLevel = false; path = new StringBuffer(rms.folder()); restoreName = ""; initList(path.toString());
        m = this; Display.getDisplay(m).setCurrent(l);
    }
    /**
     * Returns null when the resource cannot be loaded, so List rows are shown without an icon
     * instead of failing.
     */
    public static Image img(String s) { try { return Image.createImage(s); } catch(Exception e) { return null; } }
    public void STARTAPP() { }
    public void pauseApp() { }
    /**
     * Saves the four size fields and the current folder through rms, so the next start restores
     * them.
     */
    public void destroyApp(boolean unconditional) { rms.save(tf1.getString(),tf2.getString(),tf3.getString(),tf4.getString(),path.toString()); }
    public void commandAction(Command cmd, Displayable dis) {
        if(dis==form) {
            if(cmd==cBack) { Display.getDisplay(m).setCurrent(l); }
            else if(cmd==cOk) {
                // Clears the previous run's messages but appends the two gauges again so they stay
                // at the top.
                result.deleteAll(); result.append(gauge); result.append(memory);
                Display.getDisplay(m).setCurrent(result);
                // Runs the conversion off the UI thread so commandAction returns and the result
                // screen can update its gauges and messages while the conversion runs.
                new Thread (new Runnable() { public void run () { rsRkReplace(); } } ).start();
            }
            else if(cmd==cShow) { Display.getDisplay(m).setCurrent(result); }
        }
        else if(dis==l) {
            if(cmd==List.SELECT_COMMAND) {
                int id = l.getSelectedIndex();
                restoreName = l.getString(id);
                // The folder test comes before the id==0 test because at the roots level row 0 is
                // a root such as "E:/", which must open rather than go up.
                if(l.getString(id).endsWith("/")) {
                    path.append(l.getString(id)); initList(path.toString());
                    t.setString(path.toString());
                }
                else if(id==0) { upLevel(); }
                else { Display.getDisplay(m).setCurrent(form); fileName = l.getString(id); }
            }
            else if(cmd==cExit) { rms.save(tf1.getString(),tf2.getString(),tf3.getString(),tf4.getString(),path.toString()); notifyDestroyed(); }
            else if(cmd==cBack) { upLevel(); }
            else if(cmd==cUpdate) { upLevel = true; restoreName = l.getString(l.getSelectedIndex()); initList(path.toString()); }
        }
        else if(dis==result) {
            // Any command on the result screen, which has only Back, returns to the form.
            Display.getDisplay(m).setCurrent(form);
        }
    }
    public void upLevel() {
        StringBuffer buffer = new StringBuffer(path.toString());
        // At the roots level there is no parent, so nothing changes.
        if(path.toString().endsWith("//")) return;
        // Chops the trailing "/" and everything up to the previous "/", leaving the current
        // folder's own name. Adding "/" makes it match that folder's row in the parent listing.
        restoreName = path.delete(path.length() - 1, path.length()).delete(0, path.toString().lastIndexOf('/') + 1).toString().concat("/");
        // The deletes above altered path itself, so it is rebuilt from the copy before being
        // trimmed to the parent.
        path.delete(0, path.length()).append(buffer.toString());
        path.delete(path.length() - 1, path.length()).delete(path.toString().lastIndexOf('/') + 1, path.length());
        if(!path.toString().endsWith("//")) { t.setString(path.toString()); upLevel = true; initList(path.toString()); }
        else { t.setString(path.toString()); upLevel = true; initList("file:///"); }
    }
    public void initList(String p) {
        int id = 0, i = 0;
        try {
            Enumeration e;
            if(!p.equals("file:///")) {
                // Cleared first, so a folder that cannot be listed keeps only "/..." and the list
                // stays in step with path.
                l.deleteAll();
                l.append("/...", null);
                // The connection is closed whether or not listing succeeds.
                FileConnection fc = (FileConnection) Connector.open(p);
                try { e = fc.list(); } finally { fc.close(); }
            }
            else {
                // The roots are fetched before the list is cleared, so a failure here leaves the
                // old rows in place.
                e = FileSystemRegistry.listRoots();
                l.deleteAll();
                // The roots list has no "/..." row, so its first root is index 0.
                i = -1;
            }
            while(e.hasMoreElements()) {
                String n = e.nextElement().toString();
                // i follows the row index of the last appended item. Example after "/...": "a.txt"
                // gives i 1 then back to 0, "Games/" gives 1, and "x.jar" gives 2, matching their
                // rows.
                i++;
                // Archives are recognised by suffix only, including names ending in "_jar".
                if(n.endsWith(".jar") || n.endsWith(".zip") || n.endsWith("_jar")) { l.append(n, zi); }
                else if(n.endsWith(":/")) { l.append(n, driver); }
                else if(n.endsWith("/")) { l.append(n, folder); }
                else { i--; }
                // Compared for every listed name, but only after a back or refresh, when upLevel
                // is true.
                if(upLevel) if(n.equals(restoreName)) id = i;
            }
        } 
		catch (Exception e) {
		}
        // After an exception while listing, selection falls back to whatever id was reached.
        l.setSelectedIndex(id, true);
        upLevel = false;
        System.gc();
    }
    /**
     * Copies path+fileName to path+"encode/"+fileName. Class entries get string replacements,
     * other entries pass through putRawEntry, and then the embedder entries are appended.
     */
    private void rsRkReplace() {
        try {
            ZipInputStream zis = new ZipInputStream(path.toString().concat(fileName));
            result.append(path.toString().concat(fileName).concat("\n"));
            zis.setBufsize(40960);
            // The output folder is created if it is missing, and any earlier output of the same
            // name is removed before the new archive is opened.
            newdir(path.toString().concat("encode/"));
            delete(path.toString().concat("encode/").concat(fileName));
            ZipOutputStream zos = new ZipOutputStream(path.toString().concat("encode/").concat(fileName));
            // Method 8 is deflate, at the highest compression level.
            zos.setBufsize(40960); zos.setLevel(9); zos.setMethod(8);
            ZipEntry ze = null;
            byte[] b = null;
            gauge.setMaxValue(100);
            int i = 0, okCount = 0, num = 0;
			// search[j] pairs with replace[j] by index, so both arrays must keep the same length.
			String[] search = { 
	    				"javax/microedition/lcdui/game/GameCanvas",
	    				"javax/microedition/lcdui/Canvas",
	    				"paint"
  			};
        	String[] replace  = {
	    				"teldetec/microedition/lcdui/GameCanvas", 
	    				"teldetec/microedition/lcdui/encode",
						"pai_m"
			};
            while( (ze = zis.getNextEntry()) != null ) {
                // Memory gauge: the maximum is total heap and the value is free heap, so a full
                // bar means mostly free memory.
                memory.setMaxValue((int)Runtime.getRuntime().totalMemory());
                memory.setValue((int)Runtime.getRuntime().freeMemory());
                num++; b = zis.getNextData();
                if(ze.name.endsWith(".class")) {
                    // Counts 0 to 99 and wraps, so the bar shows activity, not a percentage of
                    // entries done.
                    gauge.setValue(i++);
                    if (i==100) { i = 0; }
					boolean find = false;
					byte[] backup;
					for (int j = 0; j < search.length; j++) {
						// Each pair works on the result of the previous pair. The copy lets b be
						// restored when ClassUtil.isFind() reports no match for that pair.
						System.arraycopy(b, 0, backup = new byte[b.length], 0, b.length);
						b = ClassUtil.classReplace(b, search[j], replace[j], false);
						if (!ClassUtil.isFind()) {
							System.arraycopy(backup, 0, b = new byte[backup.length], 0, backup.length);		
						}
						else {
							find = true;
						}
					}
                    zos.putNextEntry(ze.name);
                    zos.write(b);
                    zos.closeEntry();
                    if(find) {
                        result.append(ze.name.concat(" Ok\n"));
                        okCount++;
                    }
                }
                else {
                    // Entries that are not classes are handed with the input stream to
                    // putRawEntry, without going through the replacement step.
                    zos.putRawEntry(ze, zis);
                }
            }
            // Only the input is closed here; zos stays open because compressPackage adds more
            // entries and then closes it.
            zis.close();
            gauge.setValue(100);
            // okCount counts changed classes and num counts all entries, so "Replace3/40" means 3
            // of 40 entries were changed.
            result.append("Replace".concat(String.valueOf(okCount)).concat("/").concat(String.valueOf(num)).concat("A").concat("\n").concat(path.toString()).concat("encode/").concat(fileName));
            System.gc();
            // Must come last, since it closes zos and so finishes the output archive.
            compressPackage(zos);
        }
        catch(Exception ex) { result.append(ex.toString().concat("\n").concat(String.valueOf(ex.getMessage()))); }
        System.gc();
     }
    /**
     * Copies the class entries of the bundled "/Embedder" archive into zos and writes a fresh
     * EMBEDDER entry. Other Embedder entries are skipped.
     */
    public void compressPackage(ZipOutputStream zos) {
        try  {
            result.append(" Embedded in the package ...");
            // The Embedder archive is read from the application's own resources, not from the file
            // system.
            ZipInputStream zis = new ZipInputStream(getClass().getResourceAsStream("/Embedder"));
            ZipEntry zea;
            while((zea = zis.getNextEntry()) != null) {
                if(zea.name.endsWith(".class")) {
                    zos.putRawEntry(zea, zis);
                    result.append(zea.name.concat(" Ok\n"));
                }
                else if(zea.name.equals("EMBEDDER")){
                    // EMBEDDER holds 16 bytes: four big-endian ints in the order original width,
                    // original height, change width, change height.
                    zos.putNextEntry("EMBEDDER");
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream(baos);
                    // Text that is not a number makes parseInt throw NumberFormatException. The
                    // catch below reports it, and the archive is not closed.
                    dos.writeInt(Integer.parseInt(tf1.getString()));
                    dos.writeInt(Integer.parseInt(tf2.getString()));
                    dos.writeInt(Integer.parseInt(tf3.getString()));
                    dos.writeInt(Integer.parseInt(tf4.getString()));
                    zos.write(baos.toByteArray());
                    baos.close(); dos.close(); zos.closeEntry();
                    result.append(" Ok\n");
                }
            }
            // Closing zos finishes the output archive. After an exception above this line is
            // skipped.
            zis.close(); zos.close();
            result.append("Done, now look for \"encode\" \nfolder where your new generated file is located. Install and Enjoy, if its  Application\nError means that the file does not support/\nor is protected by copyrights, \nTips: in \nConverting Screen Resolution, make sure that the file you want to \nconvert is from a large size to a small size. . Example: if your desired resolution is 176p\n and the game you just downloaded is \n240p in size, the result is still satifying with smoo\nth graphics, but when converting from small\n to large resolution, then the resulting graphics is a bit blurry.\nThis Embedder is Officially translated into English by Translator (TR) released by (tools.example).\nCopyright © 2005-2012\n\nSample Author™"); 
        }
        catch(Exception ex) { result.append(ex+"\n".concat(String.valueOf(ex.getMessage()))); }
    }
    /**
     * Creates the folder only when it does not already exist. Failures are appended to the result
     * screen so the caller goes on.
     */
    public void newdir(String s) {
        try {
            FileConnection f = (FileConnection) Connector.open(s);
            try { if(!f.exists()) f.mkdir(); } finally { f.close(); }
        }
        catch(Exception e) { result.append(e.toString().concat("\n").concat(String.valueOf(e.getMessage()))); }
    }    
    /**
     * Removes the file only if it exists, reporting failures the same way as newdir.
     */
    public void delete(String s) {
        try {
            FileConnection f = (FileConnection) Connector.open(s);
            try { if(f.exists()) f.delete(); } finally { f.close(); }
        }
        catch(Exception e) { result.append(e.toString().concat("\n").concat(String.valueOf(e.getMessage()))); }
    }
}
