import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;

public class BrowseTest {

    M m;
    File root;

    @Before
    public void phone() throws Exception {
        root = Phone.start();
        new File(root, "c/games").mkdir();
        String[] files = { "a.jar", "b.zip", "c_jar", "notes.txt" };
        for (int i = 0; i < files.length; i++) {
            new FileOutputStream(new File(root, "c/" + files[i])).close();
        }
        m = new M();
        m.initclone();
        assertTrue(Phone.shows(m, m.l));
    }

    @Test
    public void listsFoldersAndArchivesOnly() {
        assertEquals("file:///", m.t.getString());
        Phone.select(m, "c/");
        assertEquals("file:///c/", m.t.getString());
        assertEquals(5, m.l.size());
        assertEquals("/...", m.l.getString(0));
        String listed = "";
        for (int i = 1; i < m.l.size(); i++) {
            listed = listed.concat(m.l.getString(i)).concat(" ");
        }
        assertTrue(listed, listed.indexOf("games/") >= 0 && listed.indexOf("a.jar") >= 0 && listed.indexOf("b.zip") >= 0 && listed.indexOf("c_jar") >= 0);
        assertFalse(listed, listed.indexOf("notes.txt") >= 0);
        // removed after it was listed: the old rows go, so no pick is built on the new path
        new File(root, "c/games").delete();
        Phone.select(m, "games/");
        assertEquals(1, m.l.size());
    }

    @Test
    public void goingUpReselectsTheFolderLeft() {
        // roots come in no fixed order: each is left once
        String[] roots = { "c/", "e/" };
        for (int i = 0; i < roots.length; i++) {
            Phone.select(m, roots[i]);
            m.commandAction(m.cBack, m.l);
            assertEquals("file:///", m.t.getString());
            assertEquals(roots[i], Phone.selected(m));
        }
        Phone.select(m, "c/");
        Phone.select(m, "games/");
        assertEquals("file:///c/games/", m.t.getString());
        Phone.select(m, "/...");
        assertEquals("file:///c/", m.t.getString());
        assertEquals("games/", Phone.selected(m));
        Phone.select(m, "games/");
        m.commandAction(m.cBack, m.l);
        assertEquals("games/", Phone.selected(m));
    }

    @Test
    public void refreshKeepsTheSelection() {
        Phone.select(m, "c/");
        Phone.select(m, "games/");
        Phone.select(m, "/...");
        for (int i = 0; i < m.l.size(); i++) {
            if (m.l.getString(i).equals("b.zip")) m.l.setSelectedIndex(i, true);
        }
        m.commandAction(m.cUpdate, m.l);
        assertEquals("b.zip", Phone.selected(m));
    }

    @Test
    public void archiveOpensTheFormAndExitKeepsSizesAndFolder() throws Exception {
        Phone.select(m, "c/");
        Phone.select(m, "a.jar");
        assertTrue(Phone.shows(m, m.form));
        m.commandAction(m.cBack, m.form);
        assertTrue(Phone.shows(m, m.l));
        Phone.select(m, "games/");
        m.tf1.setString("240");
        m.tf2.setString("320");
        m.tf3.setString("176");
        m.tf4.setString("208");
        m.commandAction(m.cExit, m.l);
        M next = new M();
        next.initclone();
        assertEquals("240 320 176 208", next.tf1.getString() + " " + next.tf2.getString() + " " + next.tf3.getString() + " " + next.tf4.getString());
        assertEquals("file:///c/games/", next.t.getString());
        assertEquals(1, next.l.size());
    }
}
