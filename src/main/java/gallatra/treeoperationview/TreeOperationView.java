/*
 * Shows the exercise's recorded entries as a Swing tree that is rebuilt from the OperationRecorder
 * on every exercise update and every marking call. Each Operation entry becomes a top-level node,
 * and the entries after it become its children. Every node carries its absolute recorder offset,
 * which the renderer, the mouse listener and the popup all read. Colouring draws on two shared
 * stores: the user's marks, which always win, and the failures collected during a rebuild while
 * either correctness flag is set.
 */
package gallatra.treeoperationview;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import gallatra.Exercise;
import gallatra.ExerciseUpdateEvent;
import gallatra.ExerciseUpdateListener;
import gallatra.Failure;
import gallatra.OperationRecorder;
import gallatra.operation.Operation;

/**
 * A tree of the recorded Operations with their SubOperations. The current entry is bold, init
 * Operations are marked; entries may be coloured by their correctness (green correct, red
 * incorrect) up to the exercise's feedback bound.
 */
public class TreeOperationView implements ExerciseUpdateListener {
  private Exercise exercise;
  private JPanel panel = new JPanel(new BorderLayout());
  /**
   * This placeholder model is replaced by the first rebuild.
   */
  private JTree tree = new JTree(new DefaultMutableTreeNode("Operations"));
  private NodePopup nodePopup = new NodePopup();
  private JButton stop = new JButton("Stop");
  /**
   * Left clicks jump only while this is set. An update event with ID 2 clears it.
   */
  private boolean jumping;
  /**
   * These two flags decide which colours getCorrectness may return, and whether rebuild collects
   * failures at all.
   */
  private boolean showCorrect;
  private boolean showIncorrect;
  /** Offsets marked by the user's answers: TRUE correct, FALSE incorrect. */
  private HashMap marks = new HashMap();
  /** The failures of the recorded Operations, found once a rebuild while correctness shows. */
  private Vector failures = new Vector();
  private int actionOffset;

  /** A node: the offset of its entry. */
  private static class Entry {
    /**
     * The index of the entry in the recorder. The renderer and getCorrectness use it as the key.
     */
    int offset;
    String text;

    Entry(int offset, String text) {
      this.offset = offset;
      this.text = text;
    }

    /**
     * JTree labels a DefaultMutableTreeNode with its user object's toString, so this text is what
     * the user sees.
     */
    public String toString() {
      return text;
    }
  }

  public TreeOperationView(Exercise exercise) {
    this.exercise = exercise;
    tree.setCellRenderer(new Renderer());
    tree.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        // The path is null when the click hits no row.
        TreePath tp = tree.getPathForLocation(e.getX(), e.getY());
        if (tp == null) return;
        Object o = ((DefaultMutableTreeNode)tp.getLastPathComponent()).getUserObject();
        // The root holds a plain String, so clicks on it do nothing.
        if (!(o instanceof Entry)) return;
        int offset = ((Entry)o).offset;
        // A right click only remembers the offset and opens the menu. A left click jumps by the
        // difference from the current offset, and only while jumping is enabled and actions are
        // allowed. For example, from current offset 5 a click on offset 2 calls jump(-3).
        if (SwingUtilities.isRightMouseButton(e)) {
          actionOffset = offset;
          nodePopup.show(tree, e.getX(), e.getY());
        } else if (jumping && exercise.actionsAllowed())
          exercise.jump(offset-exercise.getOperationRecorder().getCurrentOffset());
      }
    });
    stop.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent a) {
        exercise.stopPlaying();
      }
    });
    // The Stop button stays hidden until enableStop is called, and is hidden again by an update
    // event with ID 2.
    stop.setVisible(false);
    panel.add(new JScrollPane(tree), BorderLayout.CENTER);
    panel.add(stop, BorderLayout.SOUTH);
  }

  public JPanel getPanel() {
    return panel;
  }

  public NodePopup getNodePopup() {
    return nodePopup;
  }

  /** Offset of the node the menu was opened on, relative to the first todo Operation. */
  public int getActionIndex() {
    return actionOffset-exercise.getOperationRecorder().getOffset(0, -1);
  }

  public void exerciseUpdate(ExerciseUpdateEvent e) {
    // ID 2 is the event the editor commits after loading or generating an exercise. It drops the
    // user's marks, the correctness display, jumping and the Stop button. Every event rebuilds the
    // tree.
    if (e.getID() == 2) {
      marks.clear();
      showCorrect = showIncorrect = jumping = false;
      stop.setVisible(false);
    }
    rebuild();
  }

  /** Builds the tree anew from the recorder. */
  private void rebuild() {
    OperationRecorder or = exercise.getOperationRecorder();
    DefaultMutableTreeNode root = new DefaultMutableTreeNode("Operations");
    DefaultMutableTreeNode opNode = root;
    // Operation entries before this offset are labelled "(init)"; the ones after it are numbered.
    int todo = or.getOffset(0, -1);
    int nr = 0;
    // Current falls back to the root, so scrollPathToVisible always gets a path even when no entry
    // matches the current offset.
    DefaultMutableTreeNode current = root;
    for (int i = 0; i < or.size(); i++) {
      Object o = or.getEntry(i);
      DefaultMutableTreeNode node;
      if (o instanceof Operation) {
        node = opNode = new DefaultMutableTreeNode(new Entry(i, (i < todo ? "(init) " : ++nr + ". ") + o));
        root.add(opNode);
      } else {
        node = new DefaultMutableTreeNode(new Entry(i, o.toString()));
        opNode.add(node);
      }
      if (i == or.getCurrentOffset()) current = node;
    }
    // A fresh model loses the expansion state. getRowCount is read on every pass, so rows revealed
    // by expanding a parent are reached and expanded too.
    tree.setModel(new DefaultTreeModel(root));
    for (int i = 0; i < tree.getRowCount(); i++) tree.expandRow(i);
    tree.scrollPathToVisible(new TreePath(current.getPath()));
    failures.removeAllElements();
    // Failures are gathered only while a correctness flag is set. Each search restarts at the
    // first Operation entry at or after the previous failure's offset. For example, with a failure
    // at 7 and Operations at 5 and 9, the next search starts at 9.
    Failure f = showCorrect || showIncorrect ? or.getUnlimitedFailure(0) : null;
    while (f != null) {
      failures.add(f);
      int next = f.getOffset();
      while (next < or.size() && !(or.getEntry(next) instanceof Operation)) next++;
      f = next < or.size() ? or.getUnlimitedFailure(next) : null;
    }
  }

  public void markTodoPosition() {
    rebuild();
  }

  public void enableJumping() {
    jumping = true;
  }

  public void disableJumping() {
    jumping = false;
  }

  public void enableStop() {
    stop.setVisible(true);
  }

  public void markCorrectness(boolean showCorrect, boolean showIncorrect) {
    this.showCorrect = showCorrect;
    this.showIncorrect = showIncorrect;
    rebuild();
  }

  public void markActAsCorrect() {
    marks.put(Integer.valueOf(exercise.getOperationRecorder().getCurrentOffset()), Boolean.TRUE);
    rebuild();
  }

  public void markActAsIncorrect() {
    marks.put(Integer.valueOf(exercise.getOperationRecorder().getCurrentOffset()), Boolean.FALSE);
    rebuild();
  }

  /** TRUE correct, FALSE incorrect, null not shown. */
  Boolean getCorrectness(int offset) {
    // A user mark wins over everything, even past the feedback bound or on an Operation entry.
    Boolean mark = (Boolean)marks.get(Integer.valueOf(offset));
    if (mark != null) return mark;
    OperationRecorder or = exercise.getOperationRecorder();
    // Entries past the feedback bound, init entries and Operation entries are never coloured from
    // failures.
    if (offset > exercise.getFeedbackBound() || offset < or.getOffset(0, -1) ||
        or.getEntry(offset) instanceof Operation) return null;
    boolean correct = true;
    for (int i = 0; i < failures.size(); i++)
      if (((Failure)failures.elementAt(i)).containsOffset(offset)) correct = false;
    // For example, with showCorrect false and showIncorrect true, a correct entry gives null and
    // an entry inside a failure gives FALSE.
    return correct ? (showCorrect ? Boolean.TRUE : null) : (showIncorrect ? Boolean.FALSE : null);
  }

  private class Renderer extends DefaultTreeCellRenderer {
    public Component getTreeCellRendererComponent(JTree t, Object value, boolean sel,
        boolean expanded, boolean leaf, int row, boolean focus) {
      super.getTreeCellRendererComponent(t, value, sel, expanded, leaf, row, focus);
      Object o = ((DefaultMutableTreeNode)value).getUserObject();
      // The root has no Entry, so it gets a negative offset and is never coloured below.
      int offset = o instanceof Entry ? ((Entry)o).offset : -2;
      // The renderer component is reused for every row, so the font is set on every call to keep
      // bold from carrying over to other rows.
      setFont(tree.getFont().deriveFont(
          offset == exercise.getOperationRecorder().getCurrentOffset() ? Font.BOLD : Font.PLAIN));
      if (offset < 0) return this;
      Boolean c = getCorrectness(offset);
      // A null result leaves the foreground that super set for this row.
      if (c != null) setForeground(c.booleanValue() ? new Color(0, 128, 0) : Color.RED);
      return this;
    }
  }
}
