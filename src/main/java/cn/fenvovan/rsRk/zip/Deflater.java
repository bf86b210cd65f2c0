package cn.fenvovan.rsRk.zip;

/**
 * Raw or zlib deflate, handed on to the host's java.util.zip.Deflater.
 */
public class Deflater extends java.util.zip.Deflater {

    public Deflater(int level, boolean nowrap) {
        super(level, nowrap);
    }
}
