import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The last sizes and folder, kept as one record of five strings. Before the first save the sizes
 * are empty and the folder is "file:///", which lists the roots.
 */
public class rms {

    public static String originalWidth() { return get(0); }
    public static String originalHeight() { return get(1); }
    public static String changeWidth() { return get(2); }
    public static String changeHeight() { return get(3); }
    public static String folder() { return get(4); }

    static String get(int i) {
        String[] v = { "", "", "", "", "file:///" };
        try {
            RecordStore rs = RecordStore.openRecordStore("rms", true);
            if(rs.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                for(int j = 0; j < v.length; j++) v[j] = in.readUTF();
            }
            rs.closeRecordStore();
        }
        catch(Exception e) { }
        return v[i];
    }

    public static void save(String w, String h, String cw, String ch, String folder) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bos);
            out.writeUTF(w); out.writeUTF(h); out.writeUTF(cw); out.writeUTF(ch); out.writeUTF(folder);
            byte[] b = bos.toByteArray();
            RecordStore rs = RecordStore.openRecordStore("rms", true);
            if(rs.getNumRecords() == 0) rs.addRecord(b, 0, b.length);
            else rs.setRecord(1, b, 0, b.length);
            rs.closeRecordStore();
        }
        catch(Exception e) { }
    }
}
