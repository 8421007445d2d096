package help;

import java.awt.BorderLayout;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

/**
 * Frame of the help system: the HelpTree on the left, the page on the right
 * and a toolbar for history (undo/redo) and tree steps (back/forward).
 *
 */
public class HelpFrame {

    /**
     * Creates and shows the help frame
     */
    public static void createAndShowGUI() {
        JEditorPane pane = new JEditorPane();
        pane.setContentType("text/html");
        pane.setEditable(false);
        HelpTree tree = new HelpTree(pane);

        JToolBar bar = new JToolBar();
        bar.setFloatable(false);
        JButton undo = new JButton("Undo");
        JButton redo = new JButton("Redo");
        // the tree updates its history only after the page is set, so the
        // buttons are refreshed later on the event queue
        Runnable refresh = () -> SwingUtilities.invokeLater(() -> {
            undo.setEnabled(tree.canUndo());
            redo.setEnabled(tree.canRedo());
        });
        add(bar, undo, tree::undo, refresh);
        add(bar, redo, tree::redo, refresh);
        add(bar, new JButton("Back"), tree::back, refresh);
        add(bar, new JButton("Forward"), tree::forward, refresh);
        // every tree selection ends in setPage
        pane.addPropertyChangeListener("page", e -> refresh.run());
        refresh.run();

        // links open in the same pane
        pane.addHyperlinkListener(e -> {
            if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED)
                return;
            try {
                pane.setPage(e.getURL());
            } catch (IOException ex) {
                System.err.println("Attempted to read a bad URL: " + e.getURL());
            }
        });

        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                new JScrollPane(tree.getPanel()), new JScrollPane(pane));
        split.setDividerLocation(230);

        JFrame frame = new JFrame("Help");
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.getContentPane().add(bar, BorderLayout.NORTH);
        frame.getContentPane().add(split, BorderLayout.CENTER);
        frame.setBounds(gallatra.GALLATRA.getRelativeBounds(700, 500));
        frame.setVisible(true);
    }

    /**
     * Adds a button that runs action and then refresh
     */
    private static void add(JToolBar bar, JButton b, Runnable action,
            Runnable refresh) {
        b.addActionListener(e -> {
            action.run();
            refresh.run();
        });
        bar.add(b);
    }
}
