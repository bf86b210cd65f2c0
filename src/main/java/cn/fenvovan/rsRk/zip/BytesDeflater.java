/*
 * Compresses a whole byte array in memory into raw deflate data and returns it; there is no zlib
 * header because the Deflater is built with nowrap true. Level and buffer size are static, so
 * setLevel or setBufsize on any instance change them for every later call.
 */
package cn.fenvovan.rsRk.zip;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BytesDeflater {

	private static int level = 9;
	private static int bufSize = 10240;
	public static byte[] deflateBytes(byte[] bUnzip)
	throws IOException 
	{
		Deflater def = new Deflater(level, true);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DeflaterOutputStream dfos = 
			new DeflaterOutputStream(new BufDataOutputStream(bos), def);
		try {
			dfos.setBufsize(bufSize);
			dfos.write(bUnzip, 0, bUnzip.length);
			dfos.close();
		} catch (Exception e) {
			throw new IOException("Byte array compression failure");
		}
		return bos.toByteArray();
		
	}
	public void setLevel(int level) {
		this.level = level;
	}
	
	public void setBufsize(int bufsize) {
		this.bufSize = bufsize;
	}
	
}
