package cn.fenvovan.rsRk.zip;

/**
 * Raw or zlib inflate, handed on to the host's java.util.zip.Inflater.
 */
public class Inflater extends java.util.zip.Inflater {

    public Inflater(boolean nowrap) {
        super(nowrap);
    }
}
