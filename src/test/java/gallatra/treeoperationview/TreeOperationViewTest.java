/*
 * Checks that clicking an entry row in the operation tree moves the recorder's cursor only after
 * jumping is turned on. The test records a short FibHeap history, then finds the JTree inside the
 * view's panel. It sends a left click on one row straight to the view's own mouse listener, and
 * waits for playback after each click. It compares the recorder's current offset and the drawing
 * panel's text before and after `enableJumping`.
 */
package gallatra.treeoperationview;

import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTree;

import org.junit.Test;

import gallatra.Exercise;
import gallatra.Played;
import gallatra.operation.Operation;
import gallatra.operation.SubOperation;

public class TreeOperationViewTest {
  Exercise ex = new Exercise("FibHeap");
  TreeOperationView view = ex.getTreeOperationView();

  void play() throws Exception {
    Played.wait(ex);
  }

  /** Insert 5 run by itself, then Insert 3 performed with a wrong SetMin 5 (offsets 3 to 5). */
  void record() throws Exception {
    Operation op = new Operation("Insert", 3);
    // Not executed, so the listed SubOperations stand as Insert 3's entered steps, including the
    // wrong SetMin 5.
    op.setExecution(false);
    Vector v = new Vector();
    v.add(new Operation("Insert", 5));
    v.add(op);
    v.add(new SubOperation("NewRoot", 3));
    v.add(new SubOperation("SetMin", 5));
    ex.commit(v);
    play();
  }

  /** Hands the click to the view's listener; the tree's own needs a display. */
  void click(JTree tree, MouseEvent e) throws Exception {
    // The view's listener is picked because its class is nested in TreeOperationView; any
    // listeners the JTree's look and feel installed are skipped.
    for (MouseListener l : tree.getMouseListeners())
      if (l.getClass().getEnclosingClass() == TreeOperationView.class) l.mousePressed(e);
    play();
  }

  @Test
  public void clickJumpsOnlyWhenJumpingIsEnabled() throws Exception {
    record();
    JTree tree = (JTree)((JScrollPane)view.getPanel().getComponent(0)).getViewport().getView();
    // Row 0 is the root and each later row is one entry, so row 3 is entry 2: the SetMin 5 ending
    // Insert 5.
    Rectangle r = tree.getRowBounds(3);
    MouseEvent click = new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK,
                                      r.x+2, r.y+2, 1, false, MouseEvent.BUTTON1);
    click(tree, click);
    // With jumping off, the cursor stays on the last entry, offset 5.
    assertEquals(5, ex.getOperationRecorder().getCurrentOffset());
    view.enableJumping();
    click(tree, click);
    // The jump lands on entry 2, so the panel shows the heap as it was right after Insert 5.
    assertEquals(2, ex.getOperationRecorder().getCurrentOffset());
    assertEquals("min: 5\n5", ex.jedasPanel.getMessage());
  }
}
