package gallatra.feedback;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

import gallatra.OperationRecorder;
import gallatra.Played;
import gallatra.feedback.types.NoTutor;
import gallatra.operation.SubOperation;
import work.MenuToolBarListener;

/**
 * The five feedback types, driven as a learner does, on exercises opened as the WorkEditor opens
 * them.
 */
public class FeedbackTest {
  static final String normal = "exercises/unworked/fibheap-normal.xml";
  static final String fault = "exercises/unworked/fibheap-fault.xml";
  FeedbackExercise ex;

  /** A WorkEditor's exercise with the file opened by its listener with the feedback type. */
  void open(String file, int type) throws Exception {
    ex = new FeedbackExercise("FibHeap");
    SimpleFeedback.feedbackGenerator = new FeedbackGenerator(ex);
    ex.setFeedback(new NoTutor(ex));
    Method m = MenuToolBarListener.class.getDeclaredMethod("openExercise", HashMap.class, int.class);
    m.setAccessible(true);
    m.invoke(new MenuToolBarListener(ex), ex.load(file), type);
    play();
  }

  /** Waits until the queue is played; asked on the event thread that plays it. */
  void play() throws Exception {
    Played.wait(ex);
  }

  void click(JButton b) throws Exception {
    SwingUtilities.invokeAndWait(b::doClick);
    play();
  }

  void perform(String sub) throws Exception {
    SubOperation so = new SubOperation();
    so.load(sub);
    ex.commit(so);
    play();
  }

  String feedback() {
    return (String)ex.messages.get("FEEDBACK");
  }

  Object current() {
    return ex.getOperationRecorder().getCurrentOperation();
  }

  @Test
  public void immediateFeedbackUndoesErrorsAndOffersTheCorrectOne() throws Exception {
    open(normal, 0);
    assertTrue(((String)ex.messages.get("TASK")).contains("Insert 2"));
    click(ex.special);
    assertEquals("Insert 2", current().toString());
    assertEquals("Finish Operation ...", ex.special.getText());
    perform("NewRoot 2");
    assertTrue(feedback().contains("NewRoot 2</i> is correct"));
    perform("SetMin 8");
    assertTrue(feedback().contains("SetMin 8</i> is incorrect"));
    assertEquals("NewRoot 2", current().toString());
    perform("SetMin 8");
    assertTrue(feedback().contains("already tried"));
    perform("Link 2 8");
    assertEquals("Finish Operation ...", ex.special.getText());
    perform("Cut 5");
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
    assertTrue(feedback().contains("SubOperations of <i>DecreaseKey 9 4</i> are missing"));
  }

  @Test
  public void errorFlaggingReportsAtFinishOperation() throws Exception {
    open(normal, 1);
    click(ex.special);
    perform("NewRoot 2");
    perform("SetMin 8");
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
    assertFalse(feedback().contains("correct"));
    click(ex.demand);
    assertTrue(feedback().contains("NewRoot 2</i> is correct"));
    click(ex.special);
    assertTrue(feedback().contains("Operation finished"));
    click(ex.demand);
    assertTrue(feedback().contains("SubOperations of <i>Insert 2</i> are missing"));
  }

  @Test
  public void switchedFeedbackTakesUpThePosition() throws Exception {
    open(normal, 0);
    click(ex.special);
    perform("NewRoot 2");
    SimpleFeedback old = ex.getFeedback();
    SimpleFeedback flagging = new gallatra.feedback.types.ErrorFlagging(ex);
    ex.setFeedback(flagging);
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
    perform("NewRoot 2");
    perform("SetMin 8");
    assertTrue(feedback().contains("Execute</b> SetMin 8"));
    click(ex.back);
    assertTrue(feedback().contains("Back</b> SetMin 8"));
    assertEquals("NewRoot 2", current().toString());
    click(ex.forward);
    assertEquals("SetMin 8", current().toString());
    click(ex.special);
    click(ex.special);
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
    assertEquals(or.size()-1, or.getCurrentOffset());
    assertTrue(((String)ex.messages.get("TASK")).contains("This Operation is incorrect"));
    click(ex.back);
    click(ex.back);
    assertEquals("RemoveMin 2", current().toString());
    click(ex.special);
    assertTrue(feedback().contains("No, this is correct"));
    click(ex.forward);
    assertEquals("Link 8 4", current().toString());
    click(ex.special);
    assertTrue(feedback().contains("Yes, this is the first incorrect operation"));
    ex.getFeedback().linkClicked("missing");
    assertTrue(feedback().contains("false type"));
    ex.getFeedback().linkClicked("different");
    play();
    assertEquals("RemoveMin 2", current().toString());
    perform("Link 3 8");
    assertTrue(feedback().contains("incorrect"));
    assertEquals("RemoveMin 2", current().toString());
    perform("Link 4 8");
    assertTrue(ex.getFeedback().exerciseFinished());
  }

  @Test
  public void workInProcessResumesWithItsFeedbackAndState() throws Exception {
    File f = File.createTempFile("work", ".xml");
    f.deleteOnExit();
    for (int type = -1; type < 4; type++) {
      open(type < 0 ? fault : normal, type);
      click(ex.special);
      if (type >= 0) perform("NewRoot 2");
      SimpleFeedback saved = ex.getFeedback();
      String msg = (String)ex.messages.get("TASK");
      int cursor = ex.getOperationRecorder().getCurrentOffset();
      ex.saveWork(f.getPath());
      open(f.getPath(), -1);
      SimpleFeedback loaded = ex.getFeedback();
      assertEquals(saved.getClass(), loaded.getClass());
      assertEquals(saved.counter, loaded.counter);
      assertEquals(saved.todoPosition, loaded.todoPosition);
      assertSame(saved.specialState, loaded.specialState);
      assertEquals(msg, ex.messages.get("TASK"));
      assertEquals(cursor, ex.getOperationRecorder().getCurrentOffset());
    }
  }
}
