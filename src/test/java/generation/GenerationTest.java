package generation;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.IllegalComponentStateException;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.HashMap;

import javax.swing.JScrollPane;
import javax.swing.JTree;

import org.junit.Test;

import work.Open;

import gallatra.Difficulties;
import gallatra.ExerciseMode;
import gallatra.Failure;
import gallatra.ModifiedDetector;
import gallatra.OperationRecorder;
import gallatra.Played;
import gallatra.feedback.FeedbackExercise;
import gallatra.feedback.types.FaultFeedback;
import gallatra.generation.GenExercise;
import gallatra.operation.Operation;
import gallatra.operation.SubOperation;

/**
 * Tests the exercise tab's commands and the generated exercises, headless.
 */
public class GenerationTest {
  private GenExercise exercise = new GenExercise("FibHeap");
  /**
   * The tab gets commands through `actionPerformed` only, so no window is needed.
   */
  private ExerciseTab tab = new ExerciseTab(exercise);

  /** Waits until the commits are played. */
  private void play() throws Exception {
    Played.wait(exercise);
  }

  private void command(String c) throws Exception {
    tab.actionPerformed(new ActionEvent(tab, 0, c));
    play();
  }

  /** The GenEditor's exercise with its listeners. */
  public GenerationTest() {
    // The ModifiedDetector marks the exercise as modified on its updates; the assertions after
    // `startExercise` and `setting` rely on it.
    exercise.addExerciseUpdateListener(new ModifiedDetector(exercise));
    exercise.addExerciseUpdateListener(tab);
  }

  @Test
  public void exerciseTab() throws Exception {
    int[] keys = {5, 3, 8};
    for (int i = 0; i < keys.length; i++) exercise.commit(new Operation("Insert", keys[i]));
    play();
    OperationRecorder recorder = exercise.getOperationRecorder();
    exercise.setModified(false);
    command(ExerciseTab.startExercise);
    assertEquals(3, recorder.getTodoPosition());
    assertTrue(exercise.isModified()); // Exit and Open ask
    exercise.commit(new Operation("DeleteMin"));
    exercise.commit(new Operation("Insert", 1));
    play();
    command(ExerciseTab.downExercisePoint);
    command(ExerciseTab.downExercisePoint);
    command(ExerciseTab.downExercisePoint);
    // Five Operations are recorded (three Inserts, DeleteMin, Insert 1), so the third press from 3
    // can't pass 5.
    assertEquals(5, recorder.getTodoPosition());
    for (int i = 0; i < 6; i++) command(ExerciseTab.upExercisePoint);
    // Six presses from 5 reach 0 and stay there, which shows the position is clamped at both ends.
    assertEquals(0, recorder.getTodoPosition());

    // Rows: the root, then one per entry; row 8 is entry 7, "NewRoot 8" of "Insert 8".
    Component c = exercise.getTreeOperationView().getPanel().getComponent(0);
    JTree tree = (JTree)((JScrollPane)c).getViewport().getView();
    // Insert 5 and Insert 3 take three entries each (offsets 0 to 5), and Insert 8 adds only
    // Insert 8 and NewRoot 8 (6 and 7).
    Rectangle r = tree.getRowBounds(8);
    try {
      // The right press selects the row that `clearFollowing` cuts after; the popup that follows
      // needs a screen.
      tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0,
          InputEvent.BUTTON3_DOWN_MASK, r.x+2, r.y+2, 1, true, MouseEvent.BUTTON3));
    } catch (IllegalComponentStateException e) { // the menu can't be shown headless
    }
    command(ExerciseTab.clearFollowing);
    // Every entry after entry 7 is removed, leaving offsets 0 to 7.
    assertEquals(8, recorder.size());
    assertEquals(new SubOperation("NewRoot", 8), recorder.getEntry(7));
  }

  private OperationRecorder generate(int difficulty, int mode) {
    HashMap hm = new AutoGenerator("FibHeap", Difficulties.getString(difficulty),
                                   ExerciseMode.getString(mode), false).getExercise();
    assertTrue(exercise.loadConfig(hm));
    exercise.load(hm);
    assertEquals(mode, exercise.getMode());
    assertEquals("OK", exercise.isReadyToSave());
    OperationRecorder recorder = exercise.getOperationRecorder();
    assertEquals(3+2*difficulty, recorder.getTodoPosition());
    assertEquals(2+difficulty, recorder.getTodoOperationQueue().length());
    return recorder;
  }

  @Test
  public void autoGenerator() {
    // Mode 0 exercises carry no failure from the start.
    for (int d = 0; d < 3; d++) assertNull(generate(d, 0).getUnlimitedFailure(0));
    // Generation is random, so thirty Fault-mode exercises (difficulties cycling 0, 1, 2) are
    // checked.
    for (int n = 0; n < 30; n++) {
      OperationRecorder recorder = generate(n%3, 1);
      Failure f = recorder.getUnlimitedFailure(0);
      // The failure must lie inside the recorded entries and not before `getOffset(0, -1)`.
      assertTrue(f.getOffset() >= recorder.getOffset(0, -1) && f.getOffset() < recorder.size());
      // no failure after the faulty Operation
      int next = f.getOffset();
      while (next < recorder.size() && !(recorder.getEntry(next) instanceof Operation)) next++;
      if (next < recorder.size()) assertNull(recorder.getUnlimitedFailure(next));
    }
  }

  @Test
  public void subOperationsEnteredByHandMakeAFaultExercise() throws Exception {
    exercise.commit(new Operation("Insert", 5));
    exercise.commit(new Operation("Insert", 3));
    play();
    command(ExerciseTab.startExercise);
    exercise.commit(new Operation("Insert", 8));
    play();
    // Switches to mode 1 with difficulty 0; with all steps correct so far the exercise has no
    // failure and can't be saved.
    exercise.setting(1, 0);
    assertTrue(exercise.isReadyToSave().startsWith("A Fault-Mode exercise needs a failure"));
    // Edit SubOperations mode: the menu's Operation is not executed
    exercise.setInteractiveMode(2);
    Operation op = new Operation("DeleteMin");
    op.setExecution(false);
    // Offsets 0 to 7 hold the three Inserts, so DeleteMin is entry 8 and the hand-entered
    // RemoveMin 3 becomes entry 9.
    exercise.commit(op);
    Played.perform(exercise, "RemoveMin 3"); // entered by hand
    OperationRecorder recorder = exercise.getOperationRecorder();
    // The state at offset 10, just after RemoveMin 3, yields the SubOperations the DeleteMin
    // expects; Link 8 5 is among them.
    assertTrue(recorder.getState(10).subOperations(op).contains(new SubOperation("Link", 8, 5)));
    Played.perform(exercise, "Link 8 5", "SetMin 5");
    assertEquals("[RemoveMin 3, Link 8 5, SetMin 5]",
                 recorder.getOperation(1).getSubOperationQueue().toVector().toString());
    assertEquals("OK", exercise.isReadyToSave());
    // The first failure sits at offset 10, the first entry after RemoveMin 3, which makes the
    // exercise savable in Fault mode.
    assertEquals(10, recorder.getUnlimitedFailure(0).getOffset());
    exercise.setting(0, 0);
    // Back in mode 0, the same recorded failure blocks saving.
    assertTrue(exercise.isReadyToSave().startsWith("A Normal-Mode exercise must be correct"));
  }

  @Test
  public void savedExerciseOpensInTheWorkEditorWithItsSettings() throws Exception {
    OperationRecorder recorder = generate(0, 1);
    exercise.setModified(false);
    // Mode 1 and difficulty 2, as the opened copy's metadata shows below.
    exercise.setting(1, 2);
    assertTrue(exercise.isModified()); // Exit and Open ask
    File f = File.createTempFile("exercise", ".xml");
    f.deleteOnExit();
    exercise.save(f.getPath());
    FeedbackExercise work = new FeedbackExercise("FibHeap");
    Open.file(Open.listener(work), work, f);
    assertEquals(FaultFeedback.class, work.getFeedback().getClass());
    assertEquals(1, work.getMetaData().getMode());
    assertEquals(2, work.getMetaData().getDifficulty());
    assertEquals(recorder.getTodoOperationQueue().toVector().toString(),
                 work.getFeedback().getTodoOperationQueue().toVector().toString());
  }
}
