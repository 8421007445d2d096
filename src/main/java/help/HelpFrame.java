package help;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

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
        final JEditorPane pane = new JEditorPane();
        pane.setContentType("text/html");
        pane.setEditable(false);
        final HelpTree tree = new HelpTree(pane);

        JToolBar bar = new JToolBar();
        bar.setFloatable(false);
        final JButton undo = new JButton("Undo");
        final JButton redo = new JButton("Redo");
        // the tree updates its history only after the page is set, so the
        // buttons are refreshed later on the event queue
        final Runnable refresh = new Runnable() {
            public void run() {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        undo.setEnabled(tree.canUndo());
                        redo.setEnabled(tree.canRedo());
                    }
                });
            }
        };
        // each button runs its step of the tree, then refresh
        ActionListener step = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (e.getSource() == undo)
                    tree.undo();
                else if (e.getSource() == redo)
                    tree.redo();
                else if (e.getActionCommand().equals("Back"))
                    tree.back();
                else
                    tree.forward();
                refresh.run();
            }
        };
        JButton[] buttons = {undo, redo, new JButton("Back"), new JButton("Forward")};
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].addActionListener(step);
            bar.add(buttons[i]);
        }
        // every tree selection ends in setPage
        pane.addPropertyChangeListener("page", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                refresh.run();
            }
        });
        refresh.run();

        // links open in the same pane
        pane.addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent e) {
                if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED)
                    return;
                try {
                    pane.setPage(e.getURL());
                } catch (IOException ex) {
                    System.err.println("Attempted to read a bad URL: " + e.getURL());
                }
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
}
