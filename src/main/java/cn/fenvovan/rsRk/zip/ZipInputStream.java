/*
 * Reads a ZIP archive entry by entry from a file name or an InputStream, parsing each local header
 * itself and loading the entry's compressed bytes into bcin before any data is read. Header fields
 * and data come through readData, which serves bytes from a buffer that is refilled readSize bytes
 * at a time. getNextEntry must be called first. getNextData or read then inflate bcin through the
 * inherited Inflater for method 8, or copy it for stored entries, and check the CRC at the entry's
 * end. For entries with flag bit 3, the sizes are found by searching ahead for the next header
 * signature.
 */
package cn.fenvovan.rsRk.zip;

import java.io.IOException;
import java.io.InputStream;

public
class ZipInputStream extends InflaterInputStream
{
    
    private CRC32 crc = new CRC32();
    private ZipEntry entry = null;
    private int csize;
    private int size;
    private int method;
    private int flags;
    private int dataPos;
    protected byte[] bcin = null;
    /**
     * readSize is the refill chunk. rlen counts the unread bytes at the end of buf, so the next
     * unread byte is at buf.length - rlen.
     */
    private int readSize = 1024*10;
    private int rlen = readSize;
    private byte[] buf = null;
    
    public ZipInputStream(String fileName) {
        super(fileName, new Inflater(true));
    }
    
    public ZipInputStream(InputStream in) {
        super(in, new Inflater(true));

    }
    
    /**
     * The first buffer is sized from readSize on the first readData, so this must be called before
     * the first getNextEntry to change that buffer; later refills use the current value.
     */
    public void setBufsize(int bufsize) {
        this.readSize = bufsize;
    }
    
    /**
     * Reads a 32-bit integer in Intel byte order.
     */
    private int readInt() throws IOException {
        // Little-endian: bytes 01 02 00 00 give 0x0201, which is 513.
        byte[] b = readData( 4);
        return (b[0] & 0xff) +
               ((b[1] & 0xff) << 8) + 
               ((b[2] & 0xff) << 16) +
                (b[3] << 24);
    }
    
    /**
     * Reads an unsigned short in Intel byte order.
     */
    private int readShort() throws IOException {
        byte[] b = readData( 2);
        return (b[0] & 0xff) + ((b[1] & 0xff) << 8);
    }
    
    /**
     * Returns the next blen bytes from the read buffer, refilling the
     * buffer from the underlying stream when it runs short.
     */
    private byte[] readData(int blen) throws IOException {
        if (blen < 0) {
            throw new IOException("Invalid data length: " + blen);
        }
        if (buf == null) {
            buf = new byte[readSize];
            fillData(buf, 0);
            rlen = readSize;
        }
        int off = buf.length - rlen;
        byte[] b = null;
        if (rlen >= blen) {
           b = new byte[blen];
           System.arraycopy(buf, off, b, 0, blen);
           rlen -= blen;
        }
        else {
            // When fewer than blen bytes remain, a new buffer keeps the rlen leftover bytes at its
            // front and leaves room for readSize fresh ones. Example with readSize 10240, rlen 3
            // and blen 4: btemp holds 10243 bytes and the recursive call copies 4 bytes from
            // offset 0.
            byte[] btemp = new byte[readSize + rlen];
            System.arraycopy(buf, off, btemp, 0, rlen);
            if (fillData(btemp, rlen) == -1) {
                throw new IOException("Unexpected end of zip data");
            }
            buf = btemp;
            rlen = buf.length;
            b = readData(blen);
        }
        return b;
    }
    
    private int fillData(byte[] b, int off) throws IOException {
        // Makes sure b has room for a full readSize read at off.
        if (b.length < off + readSize) {
            throw new IOException("Boss, the algorithm there are loopholes");
        }
        // One read may return fewer bytes than asked before the end, so reads go on until
        // readSize bytes are in or the stream ends. -1 means nothing was left.
        int n = 0, r;
        while (n < readSize && (r = in.read(b, off + n, readSize - n)) != -1) n += r;
        return n == 0 ? -1 : n;
    }
    
    public ZipEntry getNextEntry() throws IOException {
        if (entry != null) {
            // Resets the CRC and the inflater left over from the previous entry.
            closeEntry();
        }
        int header = readInt();
        // central directory header signature: no more local entries
        if (header == 0x02014b50) {
            close();
            return null;
        }
        else if(header != 0x04034b50) {
            throw new IOException("Wrong file header / archive there is an \nerror in the file that you choose, the\n possibility occurs in class\n script:" + Integer.toHexString(header));
        }
        // Skips the version-needed field.
        readShort();
        flags = readShort();
        method = readShort();
        int dostime = readInt();
        int crc = readInt();
        csize = readInt();
        size = readInt();
        int nameLen = readShort();
        int extraLen = readShort();
        byte[] buffer = readData( nameLen);
        entry = new ZipEntry(null);
        entry.name = new String(buffer);
        entry.setMethod(method);
        entry.flag = flags;
        // Flag bit 3 clear means the header's CRC and sizes are real values, not zeros.
        if ((flags & 8) == 0) {
            entry.crc  = crc;
            entry.compressedSize = csize;
            entry.size = size;
        }
        entry.dostime = dostime;
        if (extraLen > 0) {
            byte[] extra = readData( extraLen);
            entry.setExtra(extra);
        }
   
        // sizes and CRC follow the data in a data descriptor
        if ((flags & 8) != 0) {
            System.out.println("0x08 flag");
            byte[] localHeader = {80, 75, 3, 4};
            byte[] centralHeader = {80, 75, 1, 2};
            // Searches from the current read position for the next local header, growing buf by
            // readSize each time it is not found. If the stream ends, the central directory header
            // is searched for instead.
            int off = buf.length - rlen;
            int oldrlen = rlen;
            int pos = -1; 
            int filled = 0;
            while ( (pos = bytesFind(buf, off, localHeader)) == -1) {   
                int len = buf.length;
                byte[] btemp = new byte[len + readSize];
                System.arraycopy(buf, 0, btemp, 0, len);
                filled = fillData(btemp, len);
                buf = btemp;    
                oldrlen += readSize;
                if (filled == -1) {
                    System.out.println("in");
                    break;
                }
            }
            if (filled == -1 && (pos = bytesFind(buf, off, centralHeader)) == -1) {
                throw new IOException("The incomprehensible zip structure" + pos);
            }
            else {
                if (pos == -1) {
                    throw new IOException("The incomprehensible zip structure" + pos);
                }
                // Makes the next unread byte pos - 12, so the three ints read next are the CRC and
                // sizes stored just before the following header.
                rlen = buf.length - pos + 12;
                
                crc = readInt();
                entry.crc = crc;
                csize = readInt();
                entry.compressedSize = csize;
                size = readInt();
                entry.size = size;
                // Moves back to the start of the entry's data, which still counts the readSize
                // chunks added during the search, so that csize data bytes can be read.
                rlen = oldrlen;
                bcin = readData( csize);
                System.out.println(size);
                // data descriptor with or without its own signature
                if (readInt() == 0x08074b50) {
                    rlen -= 12;
                }
                else {
                    rlen -= 8;
                }
                // Trims buf to its unread bytes so the next header starts at offset 0.
                byte[] bt = new byte[rlen];
                System.arraycopy(buf, (buf.length - rlen), bt, 0, rlen);
                buf = bt;
                rlen = buf.length;
            }
        }
        else {
            bcin = readData( csize);
        }
        // Only deflated entries feed the inflater; stored entries are copied from bcin in read.
        if (method == 8) {
            inf.setInput(bcin,0, csize);
        }
        dataPos = 0;

        return entry;
    }
    
    /**
     * Returns the entry's bytes as stored in the archive, without inflating them.
     */
    public byte[] getNextRawData() {
        return bcin;
    }
    public byte[] getNextData() {
        byte[] data = null;
        if (method == 0) {
            return bcin;
        }
        int len = (int) entry.size;
        // Only sizes from 2 to 524288 bytes are inflated; other sizes give an empty array, and so
        // does a failed read.
        if (len <= 1024*1024/2 && len >= 2) {
            data = new byte[len];
            try {
                read(data, 0, len);
            } catch (Exception ex) {
                ex.printStackTrace();
                return new byte[0];
            }
        }
        else {
            return new byte[0];
        }
        return data;
    }
    
    /**
     * Returns the first index at or after off where pattern matches, or -1.
     */
    private int bytesFind(byte[] b, int off,
                                 byte[] pattern) throws OutOfMemoryError {
        int flag = -1;
        int patLen = pattern.length;
        int len = b.length;
        if (len - off < patLen) return flag;
        for (int i = off; i < len - patLen; i++) {      
            for (int j = 0; j < patLen; j ++) {
                if (b[i+j] != pattern[j]) {
                    break;
                }
                if (j == patLen -1) {
                    flag = i;
                    return flag;
                }
            }
        }
        return flag;
    }
    /**
     * Closes the current ZIP entry.
     */
    public void closeEntry() throws IOException {
        // A null crc marks a stream that close has already shut down.
        if (crc == null) {
            throw new IOException("Input stream has been closed");
        }     
        if (entry == null) {
            return;
        }
        size = 0;
        crc.reset();
        if (method == 8) {
            inf.reset();
        }
        entry = null;
    }
    
    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        if (crc == null) {
            throw new IOException("Input stream has been closed");
        }
        if (entry == null) {
            return -1;
        }
        boolean finished = false;
        switch (method) {
          case 8:
            len = super.read(b, off, len);
            // A negative result means the inflater has no more output. The entry is accepted only
            // if inflation finished and the byte counts match the header's csize and size.
            if (len < 0) {
                if (!inf.finished()) {
                   throw new IOException("Document damage");
                }
                if (inf.getTotalIn() != csize || inf.getTotalOut() != size) {
                   throw new IOException("The number of bytes do not match");
                }
                inf.reset();
                finished = true;
            }
            break;
        default:
            // Stored data is copied from bcin. Its end finishes the entry.
            if (dataPos == csize) {
                len = -1;
                finished = true;
                break;
            }
            len = Math.min(len, csize - dataPos);
            System.arraycopy(bcin, dataPos, b, off, len);
            dataPos += len;
            break;
        }
        if (len > 0) {
            crc.update(b, off, len);
        }
        if (finished) {
            // At the entry's end the running CRC must equal the header's value. Clearing entry
            // makes later reads return -1 until getNextEntry.
            if ((int)crc.getValue() != entry.crc) {
                throw new IOException("CRC does not meet the");
            }
            crc.reset();
            entry = null;
        }
       
        return len;
    }

    public void close() throws IOException {
        super.close();
        // After close, read and closeEntry throw instead of using released state.
        crc = null;
        entry = null;
    }
}
