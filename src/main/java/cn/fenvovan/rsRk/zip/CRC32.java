package cn.fenvovan.rsRk.zip;

/**
 * The zip CRC-32, handed on to the host's java.util.zip.CRC32.
 */
public class CRC32 extends java.util.zip.CRC32 {
}
