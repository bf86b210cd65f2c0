package cn.fenvovan.rsRk.zip;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Writes a zip file at a file:/// URL. Every local header holds its entry's CRC and sizes, so no
 * data descriptor follows the data. The central directory is gathered in memory and written by
 * close.
 */
public class ZipOutputStream {

    private FileConnection fc;
    private BufDataOutputStream out;
    private ByteArrayOutputStream central = new ByteArrayOutputStream();
    private BufDataOutputStream cen = new BufDataOutputStream(central);
    private int count;
    private BytesDeflater deflater = new BytesDeflater();
    private int method = 8;
    private String name;
    private ByteArrayOutputStream data;

    public ZipOutputStream(String fileName) throws IOException {
        fc = (FileConnection) Connector.open(fileName);
        fc.create();
        out = new BufDataOutputStream(fc.openOutputStream());
    }

    public void setBufsize(int bufsize) {
        deflater.setBufsize(bufsize);
    }

    public void setLevel(int level) {
        deflater.setLevel(level);
    }

    /**
     * 8 deflates the entries of putNextEntry, 0 stores them.
     */
    public void setMethod(int method) {
        this.method = method;
    }

    public void putNextEntry(String name) {
        this.name = name;
        data = new ByteArrayOutputStream();
    }

    public void write(byte[] b) throws IOException {
        data.write(b);
    }

    /**
     * Writes the entry begun by putNextEntry, stamped with the current time.
     */
    public void closeEntry() throws IOException {
        byte[] b = data.toByteArray();
        CRC32 crc = new CRC32();
        crc.update(b, 0, b.length);
        ZipEntry e = new ZipEntry(name);
        e.method = method;
        e.crc = crc.getValue();
        e.size = b.length;
        Calendar c = Calendar.getInstance();
        e.dostime = (c.get(Calendar.YEAR) - 1980) << 25 | (c.get(Calendar.MONTH) + 1) << 21 | c.get(Calendar.DAY_OF_MONTH) << 16
                | c.get(Calendar.HOUR_OF_DAY) << 11 | c.get(Calendar.MINUTE) << 5 | c.get(Calendar.SECOND) >> 1;
        if (method == 8) {
            b = BytesDeflater.deflateBytes(b);
        }
        e.compressedSize = b.length;
        writeEntry(e, b);
    }

    /**
     * Copies the raw data of the entry zis has just read, with that entry's method, CRC and sizes.
     */
    public void putRawEntry(ZipEntry e, ZipInputStream zis) throws IOException {
        writeEntry(e, zis.getNextRawData());
    }

    private void writeEntry(ZipEntry e, byte[] b) throws IOException {
        byte[] n = e.name.getBytes();
        cen.writeInt(0x02014b50);
        cen.writeShort(20);
        header(cen, e, n.length);
        // comment length, disk, internal and external attributes
        cen.writeShort(0);
        cen.writeShort(0);
        cen.writeShort(0);
        cen.writeInt(0);
        cen.writeInt(out.written);
        cen.write(n);
        out.writeInt(0x04034b50);
        header(out, e, n.length);
        out.write(n);
        out.write(b);
        count++;
    }

    /**
     * The fields that local and central headers share, from the version needed to the extra
     * length. Flag bit 3 is cleared, as no data descriptor is written.
     */
    private static void header(BufDataOutputStream o, ZipEntry e, int nameLen) throws IOException {
        o.writeShort(20);
        o.writeShort(e.flag & ~8);
        o.writeShort(e.method);
        o.writeInt(e.dostime);
        o.writeInt((int) e.crc);
        o.writeInt((int) e.compressedSize);
        o.writeInt((int) e.size);
        o.writeShort(nameLen);
        o.writeShort(0);
    }

    public void close() throws IOException {
        int start = out.written;
        byte[] c = central.toByteArray();
        out.write(c);
        out.writeInt(0x06054b50);
        out.writeInt(0);
        out.writeShort(count);
        out.writeShort(count);
        out.writeInt(c.length);
        out.writeInt(start);
        out.writeShort(0);
        out.close();
        fc.close();
    }
}
