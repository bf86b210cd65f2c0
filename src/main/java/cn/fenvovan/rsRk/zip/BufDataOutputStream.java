package cn.fenvovan.rsRk.zip;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes to out in the zip format's Intel byte order, counting the bytes written.
 */
public class BufDataOutputStream extends OutputStream {

    private OutputStream out;
    public int written;

    public BufDataOutputStream(OutputStream out) {
        this.out = out;
    }

    public void write(int b) throws IOException {
        out.write(b);
        written++;
    }

    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        written += len;
    }

    public void writeShort(int v) throws IOException {
        write(v);
        write(v >> 8);
    }

    public void writeInt(int v) throws IOException {
        writeShort(v);
        writeShort(v >> 16);
    }

    public void close() throws IOException {
        out.close();
    }
}
