/*
 * Drives a FibHeap Exercise through commits and navigation, then checks the recorder, the drawn
 * data structure and the update events fired. Every commit goes through play, which waits until
 * the exercise has played its queue before anything is read. A second test saves an exercise to a
 * temporary XML file, loads it into a new exercise and compares both saves and drawings.
 */
package gallatra;

import static org.junit.Assert.*;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;


import org.junit.Test;

import gallatra.operation.Operation;
import gallatra.operation.SubOperation;

public class ExerciseTest {
  Exercise ex = new Exercise("FibHeap");
  Vector events = new Vector();

  void play(Object o) throws Exception {
    ex.commit(o);
    Played.wait(ex);
  }

  void step(int id, int value) throws Exception {
    ExerciseUpdateEvent e = new ExerciseUpdateEvent(ex, id);
    e.setValue(value);
    play(e);
  }

  String ds() {
    return ex.jedasPanel.getMessage();
  }

  @Test
  public void commitsAreRecordedAppliedAndCut() throws Exception {
    // Packs each event into one number, id times ten plus value; id 7 with value 1 is recorded as
    // 71.
    ex.addExerciseUpdateListener(e -> events.add(Integer.valueOf(e.getID() * 10 + e.getValue())));
    play(new Operation("Insert", 5));
    // One Insert 5 leaves three recorder entries.
    assertEquals(3, ex.getOperationRecorder().size());
    assertEquals("min: 5\n5", ds());
    Operation op = new Operation("Insert", 3);
    op.setExecution(false);
    Vector v = new Vector();
    v.add(op);
    v.add(new SubOperation("NewRoot", 3));
    play(v);
    // The two-entry Vector commit fired five events, each with id 7 and value 1.
    assertEquals("[71, 71, 71, 71, 71]", events.toString());
    String three = ds();
    play(new Operation("Insert", 1));
    String one = ds();
    // back and forward restore the data structure
    ex.back();
    ex.back();
    ex.back();
    // An empty commit followed by the wait lets the three back steps play before the drawing is
    // read.
    play(new Vector());
    assertEquals(three, ds());
    ex.forward();
    play(new Vector());
    assertEquals("Insert 1", ex.getOperationRecorder().getCurrentOperation().toString());
    step(ExerciseUpdateEvent.JUMP, 2);
    assertEquals(one, ds());
    step(ExerciseUpdateEvent.JUMP, -2);
    // an equal commit keeps the later entries, a different one cuts them
    events.clear();
    play(new SubOperation("NewRoot", 1));
    // The recorder already held NewRoot 1 at this point, so its size stays at 8.
    assertEquals(8, ex.getOperationRecorder().size());
    play(new SubOperation("SetMin", 3));
    assertEquals(8, ex.getOperationRecorder().size());
    assertEquals("SetMin 3", ex.getOperationRecorder().getCurrentOperation().toString());
    assertEquals("[70, 71]", events.toString());
    // event 12 clears the entries after the current offset + value
    step(ExerciseUpdateEvent.JUMP, -3);
    // Offset 3 after the JUMP of -3, and value -1, leave four entries, so the cursor sits on the
    // last one.
    step(12, -1);
    assertEquals(4, ex.getOperationRecorder().size());
    assertEquals(3, ex.getOperationRecorder().getCurrentOffset());
    assertEquals("min: 5\n5", ds());
    // A BACK event with value -9 still leaves the offset at 3.
    step(ExerciseUpdateEvent.BACK, -9);
    assertEquals(3, ex.getOperationRecorder().getCurrentOffset());
  }

  @Test
  public void exerciseSavedLoadsBackEqual() throws Exception {
    play(new Operation("Insert", 5));
    play(new Operation("Insert", 3));
    ex.getOperationRecorder().setTodoPosition(1);
    ex.getMetaData().setMode(1);
    File f = File.createTempFile("exercise", ".xml");
    f.deleteOnExit();
    assertTrue(Exercise.write(ex.save(), f.getPath()));
    Exercise copy = new Exercise("FibHeap");
    // Loading is two steps: the path yields a HashMap, and the map is then applied to the
    // exercise.
    HashMap hm = copy.load(f.getPath());
    copy.load(hm);
    assertEquals(ex.save(), copy.save());
    String drawn = ds();
    // Swapped in so that play and ds act on the loaded copy.
    ex = copy;
    play(new ExerciseUpdateEvent(copy, 2));
    assertEquals(drawn, ds());
    assertEquals(1, copy.getMetaData().getMode());
    hm.put("plugin", "BinQueue");
    // A map naming another plugin is refused.
    assertFalse(copy.loadConfig(hm));
    assertNull(copy.load(f.getPath() + ".missing"));
  }
}
