package gallatra.treeoperationview;

import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The menu of a node of the operation tree.
 */
public class NodePopup extends JPopupMenu {
  /** Adds an item whose action command is the text object itself. */
  public void addItem(String text, ActionListener listener) {
    JMenuItem item = add(text);
    item.setActionCommand(text);
    item.addActionListener(listener);
  }
}
