/*
 * Runs WorkEditor commands through MenuToolBarListener on a FeedbackExercise, using only commands
 * that open no dialog. `Open` loads exercises and files through the listener's private open
 * methods, and every command waits for playback. The tests check undo and redo at the cursor and a
 * knowledge-base reload that changes feedback text. They also check that saved work reopens with
 * its feedback type, and that switching feedback uses an overridden selector.
 */
package work;

import static org.junit.Assert.*;

import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

import gallatra.Played;
import gallatra.feedback.FeedbackExercise;
import gallatra.feedback.FeedbackObject;
import gallatra.feedback.types.DemandFeedback;
import gallatra.feedback.types.ErrorFlagging;
import gallatra.operation.Operation;

/**
 * WorkEditor commands through its listener, where no dialog opens.
 */
public class MenuToolBarListenerTest {
  FeedbackExercise ex = new FeedbackExercise("FibHeap");
  /**
   * Also sets the static feedback generator and the NoTutor feedback, so the listener is ready
   * before any file is opened.
   */
  MenuToolBarListener listener = Open.listener(ex);

  void play() throws Exception {
    Played.wait(ex);
  }

  void command(String command) throws Exception {
    listener.actionPerformed(new ActionEvent(this, 0, command));
    play();
  }

  @Test
  public void formulaTestPrintsItsResult() {
    PrintStream out = System.out;
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    // Stdout is swapped for a buffer so the formula test's printed result can be compared, then
    // restored.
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
    Open.exercise(listener, ex, "exercises/unworked/fibheap-normal.xml", 3);
    assertEquals("in process", ex.getMetaData().getEditorState());
    int start = cursor();
    // At the start of the loaded work nothing can be undone, so the cursor stays put.
    command(ActionCommands.undo);
    assertEquals(start, cursor());
    ex.commit(new Operation("Insert", 2));
    play();
    command(ActionCommands.undo);
    // After Insert 2 is played, one undo moves the cursor back a single entry and redo forward
    // again.
    assertEquals(start+2, cursor());
    command(ActionCommands.redo);
    assertEquals(start+3, cursor());
    Path kb = new File("kb/FibHeap.kb").toPath();
    byte[] rules = Files.readAllBytes(kb);
    try {
      // The KB file is edited on disk so the reload can be seen in the message; the finally block
      // writes back the saved bytes even if the reload throws.
      Files.write(kb, new String(rules, "UTF-8").replace("is correct.", "is right.").getBytes("UTF-8"));
      command(ActionCommands.reloadKB);
    } finally {
      Files.write(kb, rules);
    }
    FeedbackObject fo = ex.getFeedback().getFeedbackGenerator().genFeedback(cursor());
    // Feedback at the cursor now uses the reloaded wording for the SetMin 2 step.
    assertTrue(fo.getNextMessage().contains("SetMin 2</i> is right"));
    // Type -1 leaves the feedback to be asked for or set by the fault exercise's mode; here one
    // undo after Insert 2 leaves SetMin 2 as the current entry.
    Open.exercise(listener, ex, "exercises/unworked/fibheap-fault.xml", -1);
    ex.commit(new Operation("Insert", 2));
    play();
    command(ActionCommands.undo);
    assertEquals("SetMin 2", ex.getOperationRecorder().getCurrentOperation().toString());
  }

  @Test
  public void savedWorkOpensInProcessAndSwitches() throws Exception {
    // Returning 2 stands in for the learner's choice, so `switchFeedback` needs no dialog.
    listener = new MenuToolBarListener(ex) {
      protected int showFeedbackSelector() {
        return 2; // the learner's choice in the dialog
      }
    };
    Open.exercise(listener, ex, "exercises/unworked/fibheap-normal.xml", 1);
    File f = File.createTempFile("work", ".xml");
    f.deleteOnExit();
    ex.saveWork(f.getPath());
    Open.file(listener, ex, f);
    assertEquals(f.getAbsolutePath(), ex.getFilename());
    // Work opened with type 1 reopens from the saved file with ErrorFlagging, and the file's
    // absolute path becomes the exercise's filename.
    assertEquals(ErrorFlagging.class, ex.getFeedback().getClass());
    command(ActionCommands.switchFeedback);
    assertEquals(DemandFeedback.class, ex.getFeedback().getClass());
  }
}
