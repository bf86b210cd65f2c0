package cn.fenvovan.rsRk.zip;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;

/**
 * Holds the source stream in and the inflater inf. read inflates only the data already handed to
 * inf with setInput; the subclass reads in and feeds inf itself.
 */
public class InflaterInputStream {

    protected InputStream in;
    protected Inflater inf;

    public InflaterInputStream(InputStream in, Inflater inf) {
        this.in = in;
        this.inf = inf;
    }

    /**
     * Opens a file:/// URL through Connector.
     */
    public InflaterInputStream(String fileName, Inflater inf) {
        this.inf = inf;
        try {
            in = Connector.openInputStream(fileName);
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * Returns -1 once inf has finished or has no more input.
     */
    public int read(byte[] b, int off, int len) throws IOException {
        int n = 0;
        try {
            while (n < len && !inf.finished() && !inf.needsInput()) {
                n += inf.inflate(b, off + n, len - n);
            }
        } catch (Exception e) {
            throw new IOException(e.toString());
        }
        return n == 0 ? -1 : n;
    }

    public void close() throws IOException {
        in.close();
    }
}
