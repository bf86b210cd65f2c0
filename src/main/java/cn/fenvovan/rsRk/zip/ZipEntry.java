package cn.fenvovan.rsRk.zip;

/**
 * The values of one entry's local header, as ZipInputStream reads them and ZipOutputStream writes
 * them.
 */
public class ZipEntry {

    public String name;
    public int flag;
    public int method;
    public int dostime;
    public long crc;
    public long compressedSize;
    public long size;
    public byte[] extra;

    public ZipEntry(String name) {
        this.name = name;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public void setExtra(byte[] extra) {
        this.extra = extra;
    }
}
