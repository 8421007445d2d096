package generation;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.IllegalComponentStateException;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.JScrollPane;
import javax.swing.JTree;

import org.junit.Test;

import gallatra.Difficulties;
import gallatra.ExerciseMode;
import gallatra.Failure;
import gallatra.OperationRecorder;
import gallatra.Played;
import gallatra.generation.GenExercise;
import gallatra.operation.Operation;
import gallatra.operation.SubOperation;

/**
 * Tests the exercise tab's commands and the generated exercises, headless.
 */
public class GenerationTest {
  private GenExercise exercise = new GenExercise("FibHeap");
  private ExerciseTab tab = new ExerciseTab(exercise);

  /** Waits until the commits are played. */
  private void play() throws Exception {
    Played.wait(exercise);
  }

  private void command(String c) throws Exception {
    tab.actionPerformed(new ActionEvent(tab, 0, c));
    play();
  }

  @Test
  public void exerciseTab() throws Exception {
    exercise.addExerciseUpdateListener(tab);
    int[] keys = {5, 3, 8};
    for (int i = 0; i < keys.length; i++) exercise.commit(new Operation("Insert", keys[i]));
    play();
    OperationRecorder recorder = exercise.getOperationRecorder();
    command(ExerciseTab.startExercise);
    assertEquals(3, recorder.getTodoPosition());
    exercise.commit(new Operation("DeleteMin"));
    exercise.commit(new Operation("Insert", 1));
    play();
    command(ExerciseTab.downExercisePoint);
    command(ExerciseTab.downExercisePoint);
    command(ExerciseTab.downExercisePoint);
    assertEquals(5, recorder.getTodoPosition());
    for (int i = 0; i < 6; i++) command(ExerciseTab.upExercisePoint);
    assertEquals(0, recorder.getTodoPosition());

    // Rows: the root, then one per entry; row 8 is entry 7, "NewRoot 8" of "Insert 8".
    Component c = exercise.getTreeOperationView().getPanel().getComponent(0);
    JTree tree = (JTree)((JScrollPane)c).getViewport().getView();
    Rectangle r = tree.getRowBounds(8);
    try {
      tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0,
          InputEvent.BUTTON3_DOWN_MASK, r.x+2, r.y+2, 1, true, MouseEvent.BUTTON3));
    } catch (IllegalComponentStateException e) { // the menu can't be shown headless
    }
    command(ExerciseTab.clearFollowing);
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
    for (int d = 0; d < 3; d++) assertNull(generate(d, 0).getUnlimitedFailure(0));
    for (int n = 0; n < 30; n++) {
      OperationRecorder recorder = generate(n%3, 1);
      Failure f = recorder.getUnlimitedFailure(0);
      assertTrue(f.getOffset() >= recorder.getOffset(0, -1) && f.getOffset() < recorder.size());
      // no failure after the faulty Operation
      int next = f.getOffset();
      while (next < recorder.size() && !(recorder.getEntry(next) instanceof Operation)) next++;
      if (next < recorder.size()) assertNull(recorder.getUnlimitedFailure(next));
    }
  }
}
