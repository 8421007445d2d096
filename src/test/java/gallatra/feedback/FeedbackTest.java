/*
 * Plays whole exercises from the unworked FibHeap files through the five feedback types, as a
 * learner would. Each test opens a file through a WorkEditor listener with a type number: 0
 * immediate, 1 error flagging, 2 on demand, 3 no tutor, and -1 for the fault file. Buttons are
 * clicked on the event thread and SubOperations committed, each followed by a wait until the queue
 * has played. Results are read from the FEEDBACK and TASK messages, the special button's label,
 * the recorder's current Operation and the colour of operation-tree rows.
 */
package gallatra.feedback;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.IllegalComponentStateException;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.Test;

import gallatra.OperationRecorder;
import gallatra.Played;
import work.MenuToolBarListener;
import work.Open;

/**
 * The five feedback types, driven as a learner does, on exercises opened as the WorkEditor opens
 * them.
 */
public class FeedbackTest {
  static final String normal = "exercises/unworked/fibheap-normal.xml";
  static final String fault = "exercises/unworked/fibheap-fault.xml";
  /**
   * Replaced on every open, so each test works on the exercise it opened last.
   */
  FeedbackExercise ex;
  MenuToolBarListener listener;

  /** A WorkEditor's exercise with the file opened by its listener with the feedback type. */
  void open(String file, int type) throws Exception {
    ex = new FeedbackExercise("FibHeap");
    listener = Open.listener(ex);
    Open.exercise(listener, ex, file, type);
  }

  /** Waits until the queue is played; asked on the event thread that plays it. */
  void play() throws Exception {
    Played.wait(ex);
  }

  void click(JButton b) throws Exception {
    // doClick runs on the event thread, as a real click does, and play then waits for the queued
    // work.
    SwingUtilities.invokeAndWait(b::doClick);
    play();
  }

  void perform(String... subs) throws Exception {
    Played.perform(ex, subs);
  }

  String feedback() {
    return (String)ex.messages.get("FEEDBACK");
  }

  Object current() {
    return ex.getOperationRecorder().getCurrentOperation();
  }

  /** The colour the operation tree shows the entry at offset in (row 0 is the root). */
  Color colour(int offset) {
    // The operation tree's JTree sits in a JScrollPane, the first component of the tree view's
    // panel.
    JScrollPane sp = (JScrollPane)ex.getTreeOperationView().getPanel().getComponent(0);
    JTree t = (JTree)sp.getViewport().getView();
    Object node = t.getPathForRow(offset+1).getLastPathComponent();
    // Asks the renderer for the row as it would be painted, without selection or focus, and reads
    // its text colour.
    return t.getCellRenderer().getTreeCellRendererComponent(t, node, false, true, true, offset+1,
                                                             false).getForeground();
  }

  /** True when a right-click in the drawing area offers a menu, which can't show headless. */
  boolean menuOffered() {
    // The press goes straight to the panel's first mouse listener, flagged as a popup trigger with
    // button 3.
    MouseEvent e = new MouseEvent(ex.jedasPanel, MouseEvent.MOUSE_PRESSED, 0,
                                  InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3);
    try {
      ex.jedasPanel.getMouseListeners()[0].mousePressed(e);
    } catch (IllegalComponentStateException shown) {
      return true;
    }
    return false;
  }

  @Test
  public void immediateFeedbackUndoesErrorsAndOffersTheCorrectOne() throws Exception {
    open(normal, 0);
    assertTrue(((String)ex.messages.get("TASK")).contains("Insert 2"));
    // The special button starts the task's first Operation, Insert 2.
    click(ex.special);
    assertEquals("Insert 2", current().toString());
    assertEquals("Finish Operation ...", ex.special.getText());
    perform("NewRoot 2");
    assertTrue(feedback().contains("NewRoot 2</i> is correct"));
    click(ex.back);
    assertTrue(feedback().contains("<b>Back</b> NewRoot 2"));
    click(ex.forward);
    perform("SetMin 8");
    assertTrue(feedback().contains("SetMin 8</i> is incorrect"));
    // The wrong SetMin 8 is undone at once, so NewRoot 2 is current again.
    assertEquals("NewRoot 2", current().toString());
    perform("SetMin 8");
    // Repeating an entry already judged wrong is reported as already tried.
    assertTrue(feedback().contains("already tried"));
    perform("Link 2 8");
    assertEquals("Finish Operation ...", ex.special.getText());
    perform("Cut 5");
    // After the wrong Cut 5, the special button offers the correct step, which the feedback names
    // as SetMin 2.
    assertEquals("Perform correct Operation...", ex.special.getText());
    assertTrue(feedback().contains("SetMin 2"));
    assertEquals("NewRoot 2", current().toString());
    click(ex.special);
    assertEquals("SetMin 2", current().toString());
    click(ex.special);
    assertTrue(feedback().contains("Well done"));
    assertEquals("Get next ...", ex.special.getText());
    click(ex.special);
    assertEquals("DecreaseKey 9 4", current().toString());
    click(ex.special);
    // Finishing before any SubOperation is given reports the missing ones.
    assertTrue(feedback().contains("SubOperations of <i>DecreaseKey 9 4</i> are missing"));
    perform("Decrease 9 4", "Cut 4", "Mark 7");
    click(ex.special);
    // Undo after a finish reopens the Operation, as Back does
    listener.actionPerformed(new ActionEvent(this, 0, "Undo"));
    play();
    assertTrue(feedback().contains("<b>Back</b> Finish Operation"));
    click(ex.special);
    click(ex.special);
    // the heap order: the greater key as parent is offered, and judged
    perform("RemoveMin 2", "Link 8 4");
    assertTrue(feedback().contains("Link 8 4</i> is incorrect"));
  }

  @Test
  public void errorFlaggingReportsAtFinishOperation() throws Exception {
    open(normal, 1);
    click(ex.special);
    perform("NewRoot 2", "SetMin 8");
    // Errors are not undone here, so SetMin 8 stays current and is judged only at the finish.
    assertTrue(feedback().contains("Execute</b> SetMin 8"));
    assertEquals("SetMin 8", current().toString());
    click(ex.special);
    assertTrue(feedback().contains("SetMin 8</i> is incorrect"));
    assertTrue(feedback().contains("correct the errors"));
    assertEquals("Get next ...", ex.special.getText());
  }

  @Test
  public void demandFeedbackJudgesOnDemandOnly() throws Exception {
    open(normal, 2);
    click(ex.special);
    perform("NewRoot 2");
    // Entries stay unjudged until the demand button is pressed.
    assertFalse(feedback().contains("correct"));
    click(ex.demand);
    assertTrue(feedback().contains("NewRoot 2</i> is correct"));
    click(ex.special);
    assertTrue(feedback().contains("Operation finished"));
    click(ex.demand);
    assertTrue(feedback().contains("SubOperations of <i>Insert 2</i> are missing"));
    click(ex.back);
    perform("SetMin 8");
    click(ex.demand);
    // Row 23 shows the SetMin 8 judged on demand.
    assertEquals(Color.RED, colour(23));
    click(ex.back);
    perform("Cut 5");
    // an entry that replaces a judged one is not coloured before it is judged
    assertNotEquals(Color.RED, colour(23));
    click(ex.giveUp);
    String end = feedback();
    click(ex.demand);
    // After giving up, a further demand leaves the final feedback unchanged.
    assertEquals(end, feedback());
  }

  @Test
  public void switchedFeedbackTakesUpThePosition() throws Exception {
    open(normal, 0);
    click(ex.special);
    perform("NewRoot 2");
    SimpleFeedback old = ex.getFeedback();
    SimpleFeedback flagging = new gallatra.feedback.types.ErrorFlagging(ex);
    ex.setFeedback(flagging);
    // switchTo hands the old type's state over and touches Swing, so it runs on the event thread.
    SwingUtilities.invokeAndWait(() -> old.switchTo(flagging, true));
    assertEquals("Error Flagging", ex.getMetaData().save().get("editorFeedback"));
    assertEquals(1, flagging.counter);
    assertEquals(0, flagging.todoPosition);
    assertEquals("Finish Operation ...", ex.special.getText());
    perform("SetMin 8");
    assertEquals("SetMin 8", current().toString());
    assertTrue(feedback().contains("Execute</b> SetMin 8"));
  }

  @Test
  public void noTutorOnlyNavigates() throws Exception {
    open(normal, 3);
    click(ex.special);
    perform("NewRoot 2", "SetMin 8");
    assertTrue(feedback().contains("Execute</b> SetMin 8"));
    assertTrue(menuOffered());
    click(ex.back);
    assertTrue(feedback().contains("Back</b> SetMin 8"));
    assertEquals("NewRoot 2", current().toString());
    // back in the init part nothing may be performed
    click(ex.back);
    click(ex.back);
    // Two more back steps reach the init part, where the right-click offers nothing.
    assertFalse(menuOffered());
    click(ex.forward);
    click(ex.forward);
    click(ex.forward);
    assertEquals("SetMin 8", current().toString());
    click(ex.special);
    click(ex.special);
    // The remaining special clicks finish the open Operations, then the label offers to finish the
    // exercise.
    assertEquals("Finish exercise ...", ex.special.getText());
    click(ex.special);
    assertTrue(ex.getFeedback().exerciseFinished());
  }

  @Test
  public void faultFeedbackFindsTypeAndReplacesTheFirstFailure() throws Exception {
    open(fault, -1);
    assertEquals("Start ...", ex.special.getText());
    click(ex.special);
    OperationRecorder or = ex.getOperationRecorder();
    // Starting puts the cursor on the last entry of the recorded history.
    assertEquals(or.size()-1, or.getCurrentOffset());
    assertTrue(((String)ex.messages.get("TASK")).contains("This Operation is incorrect"));
    click(ex.back);
    click(ex.back);
    assertEquals("RemoveMin 2", current().toString());
    click(ex.special);
    // Marking a correct Operation as faulty counts as a wrong answer.
    assertTrue(feedback().contains("No, this is correct"));
    click(ex.forward);
    assertEquals("Link 8 4", current().toString());
    click(ex.special);
    assertTrue(feedback().contains("Yes, this is the first incorrect operation"));
    // Link 8 4, the first failure, is at offset 30 and its row turns red.
    assertEquals(Color.RED, colour(30));
    ex.getFeedback().linkClicked("missing");
    // Picking the missing type is wrong, since this failure is a different entry.
    assertTrue(feedback().contains("false type"));
    ex.getFeedback().linkClicked("different");
    play();
    // The right type moves the cursor to RemoveMin 2, the Operation whose SubOperation is to be
    // replaced.
    assertEquals("RemoveMin 2", current().toString());
    perform("Link 3 8");
    assertTrue(feedback().contains("incorrect"));
    // A wrong replacement is undone, and the cursor stays on RemoveMin 2.
    assertEquals("RemoveMin 2", current().toString());
    perform("Link 8 3", "SetMin 8");
    assertEquals("Perform correct Operation...", ex.special.getText());
    click(ex.special);
    assertTrue(ex.getFeedback().exerciseFinished());
    // "No, this is correct", the false type and three wrong replacements
    assertTrue(feedback().contains("Wrong answers: 5"));
  }

  @Test
  public void workInProcessResumesWithItsFeedbackAndState() throws Exception {
    File f = File.createTempFile("work", ".xml");
    f.deleteOnExit();
    open(fault, -1);
    ex.saveWork(f.getPath());
    Open.file(listener, ex, f);
    click(ex.special);
    OperationRecorder or = ex.getOperationRecorder();
    // The fault exercise holds 32 entries, so after the start the cursor is at 31.
    assertEquals(32, or.size());
    // From offset 31, a jump of -8 lands on 23, SetMin 2.
    ex.jump(-8);
    play();
    SimpleFeedback saved = ex.getFeedback();
    ex.saveWork(f.getPath());
    Open.file(listener, ex, f);
    assertEquals(saved.getClass(), ex.getFeedback().getClass());
    assertEquals(saved.counter, ex.getFeedback().counter);
    // The state must be the same object after reloading, not just an equal one.
    assertSame(saved.specialState, ex.getFeedback().specialState);
    assertEquals("SetMin 2", current().toString());
    // Seven forward steps from offset 23 reach 30, the failing Link 8 4.
    for (int i = 0; i < 7; i++) click(ex.forward);
    assertEquals("Link 8 4", current().toString());
    assertEquals(30, or.getUnlimitedFailure(0).getOffset());
    click(ex.special);
    assertTrue(feedback().contains("Yes, this is the first incorrect operation"));
  }
}
