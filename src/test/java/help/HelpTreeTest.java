/*
 * Builds a HelpTree on a JEditorPane the way a help frame would, but with no frame, and checks
 * navigation through the pages it shows. Each tree takes its view from the static `setView` call
 * made before construction. The pane's documents load synchronously, so every `forward`, `back`,
 * `undo` or `redo` has its page and text ready at once. `walk` steps forward until the page stops
 * changing and collects every page, failing on any "File Not Found" text.
 */
package help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLEditorKit;

import org.junit.Test;

/**
 * Drives HelpTree with an html pane, as HelpFrame does, without a frame.
 */
public class HelpTreeTest {
    private JEditorPane pane;

    /** Creates a tree for the view on a pane that loads pages synchronously */
    private HelpTree create(int view) {
        // The view is static and read when the tree is built, so it must be set before `new
        // HelpTree`.
        HelpTree.setView(view);
        pane = new JEditorPane();
        pane.setEditable(false);
        pane.setEditorKitForContentType("text/html", new HTMLEditorKit() {
            public Document createDefaultDocument() {
                AbstractDocument d = (AbstractDocument) super.createDefaultDocument();
                // A negative priority makes `JEditorPane.setPage` load the document on the calling
                // thread, so the page and text can be read right after a step.
                d.setAsynchronousLoadPriority(-1);
                return d;
            }
        });
        return new HelpTree(pane);
    }

    /** @return the shown page relative to helphtml/ */
    private String page() {
        URL u = pane.getPage();
        // The greedy `.*` cuts through the last "/helphtml/" in the path, so
        // "file:/x/helphtml/introduction/main.html" becomes "introduction/main.html".
        return u == null ? null : u.getPath().replaceFirst(".*/helphtml/", "");
    }

    /** @return the plain text shown in the pane */
    private String text() throws Exception {
        Document d = pane.getDocument();
        return d.getText(0, d.getLength());
    }

    /** Steps forward to the last node; fails on a missing page */
    private List<String> walk(HelpTree t) throws Exception {
        List<String> pages = new ArrayList<>();
        do {
            assertFalse(page(), text().contains("File Not Found"));
            pages.add(page());
            t.forward();
        } while (!page().equals(pages.get(pages.size() - 1)));
        return pages;
    }

    @Test
    public void stepsAndHistory() throws Exception {
        HelpTree t = create(HelpTree.WORKEDITOR_VIEW);
        assertEquals("main.html", page());
        assertTrue(text().contains("MA & DA"));
        assertFalse(t.canUndo() || t.canRedo());
        t.forward();
        assertEquals("introduction/main.html", page());
        assertTrue(text().contains("Einf\u00fchrung"));
        t.back();
        assertEquals("main.html", page());
        // Undo returns to the selection before `back`; redo then restores the later one.
        t.undo();
        assertEquals("introduction/main.html", page());
        assertTrue(t.canUndo() && t.canRedo());
        t.redo();
        assertEquals("main.html", page());
        assertFalse(t.canRedo());
        t.undo();
        t.forward(); // a new selection drops the redo entry
        assertEquals("introduction/opasubop/main.html", page());
        assertFalse(t.canRedo());
        t.undo();
        assertEquals("introduction/main.html", page());
        // The walk starts from the introduction page, so the list holds it and every page after it
        // in the work editor's view.
        List<String> pages = walk(t);
        assertTrue(pages.contains("workeditor/feedback/notutor.html"));
        assertFalse(pages.contains("geneditor/main.html"));
    }

    @Test
    public void everyPageExists() throws Exception {
        List<String> pages = walk(create(HelpTree.COMPLETE_VIEW));
        // The complete view has 60 reachable pages, and the player's page is the last.
        assertEquals(60, pages.size());
        assertEquals("evalplayer/playexercise.html", pages.get(59));
    }
}
