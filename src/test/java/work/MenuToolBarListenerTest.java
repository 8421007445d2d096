package work;

import static org.junit.Assert.*;

import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.HashMap;


import org.junit.Test;

import gallatra.Played;
import gallatra.feedback.FeedbackExercise;
import gallatra.feedback.FeedbackGenerator;
import gallatra.feedback.FeedbackObject;
import gallatra.feedback.SimpleFeedback;
import gallatra.feedback.types.NoTutor;
import gallatra.operation.Operation;

/**
 * WorkEditor commands through its listener, where no dialog opens.
 */
public class MenuToolBarListenerTest {
  FeedbackExercise ex = new FeedbackExercise("FibHeap");
  MenuToolBarListener listener;

  public MenuToolBarListenerTest() {
    SimpleFeedback.feedbackGenerator = new FeedbackGenerator(ex);
    ex.setFeedback(new NoTutor(ex));
    listener = new MenuToolBarListener(ex);
  }

  void play() throws Exception {
    Played.wait(ex);
  }

  void command(String command) throws Exception {
    listener.actionPerformed(new ActionEvent(this, 0, command));
    play();
  }

  void open(String file, int type) throws Exception {
    Method m = MenuToolBarListener.class.getDeclaredMethod("openExercise", HashMap.class, int.class);
    m.setAccessible(true);
    assertTrue((Boolean)m.invoke(listener, ex.load(file), type));
    play();
  }

  @Test
  public void formulaTestPrintsItsResult() {
    PrintStream out = System.out;
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    System.setOut(new PrintStream(b));
    FormulaTest.main(new String[0]);
    System.setOut(out);
    assertEquals("RESULT: false", b.toString().trim());
  }

  int cursor() {
    return ex.getOperationRecorder().getCurrentOffset();
  }

  @Test
  public void undoRedoReloadKB() throws Exception {
    open("exercises/unworked/fibheap-normal.xml", 3);
    assertEquals("in process", ex.getMetaData().getEditorState());
    int start = cursor();
    command(ActionCommands.undo);
    assertEquals(start, cursor());
    ex.commit(new Operation("Insert", 2));
    play();
    command(ActionCommands.undo);
    assertEquals(start+2, cursor());
    command(ActionCommands.redo);
    assertEquals(start+3, cursor());
    command(ActionCommands.reloadKB);
    FeedbackObject fo = ex.getFeedback().getFeedbackGenerator().genFeedback(cursor());
    assertTrue(fo.getNextMessage().contains("SetMin 2</i> is correct"));
    open("exercises/unworked/fibheap-fault.xml", -1);
    ex.commit(new Operation("Insert", 2));
    play();
    command(ActionCommands.undo);
    assertEquals("SetMin 2", ex.getOperationRecorder().getCurrentOperation().toString());
  }

  @Test
  public void savedWorkOpensInProcess() throws Exception {
    open("exercises/unworked/fibheap-normal.xml", 1);
    File f = File.createTempFile("work", ".xml");
    f.deleteOnExit();
    ex.saveWork(f.getPath());
    ex.reset();
    ex.removeExerciseUpdateListener(ex.getFeedback());
    Method m = MenuToolBarListener.class.getDeclaredMethod("openFile", File.class);
    m.setAccessible(true);
    m.invoke(listener, f);
    play();
    assertEquals(f.getAbsolutePath(), ex.getFilename());
    assertEquals("gallatra.feedback.types.ErrorFlagging", ex.getFeedback().getClass().getName());
  }
}
