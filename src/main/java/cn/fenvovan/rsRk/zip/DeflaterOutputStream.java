package cn.fenvovan.rsRk.zip;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Deflates what is written into out, bufsize bytes of output at a time. close finishes the
 * stream and closes out.
 */
public class DeflaterOutputStream {

    protected OutputStream out;
    protected Deflater def;
    private byte[] buf = new byte[512];

    public DeflaterOutputStream(OutputStream out, Deflater def) {
        this.out = out;
        this.def = def;
    }

    public void setBufsize(int bufsize) {
        buf = new byte[bufsize];
    }

    public void write(byte[] b, int off, int len) throws IOException {
        def.setInput(b, off, len);
        while (!def.needsInput()) {
            deflate();
        }
    }

    public void close() throws IOException {
        def.finish();
        while (!def.finished()) {
            deflate();
        }
        out.close();
    }

    private void deflate() throws IOException {
        out.write(buf, 0, def.deflate(buf, 0, buf.length));
    }
}
