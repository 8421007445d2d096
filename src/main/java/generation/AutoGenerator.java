package generation;

import java.io.File;
import java.util.HashMap;
import java.util.Random;
import java.util.Vector;

import gallatra.Difficulties;
import gallatra.Exercise;
import gallatra.ExerciseMode;
import gallatra.Failure;
import gallatra.MetaData;
import gallatra.OperationRecorder;
import gallatra.operation.Operation;
import gallatra.operation.SubOperation;
import gallatra.plugin.FibHeap;
import gallatra.plugin.PlugInHandler;
import gallatra.utils.FileLocation;

/**
 * Generates a random exercise: init and todo Operations with their correct SubOperations. In
 * Fault-Mode one todo Operation holds one fault: different, missing or additional.
 */
public class AutoGenerator {
  private static final int[] initCounts = {3, 5, 7};
  private static final int[] todoCounts = {2, 3, 4};

  private Random random = new Random();
  private HashMap exercise;
  /** Offset of the generated fault and of the Operation after its Operation. */
  private int faultOffset, nextOffset;

  public AutoGenerator(String plugIn, String difficulty, String mode, boolean save) {
    int d = Math.max(0, Difficulties.getDifficulty(difficulty));
    int m = Math.max(0, ExerciseMode.getMode(mode));
    FibHeap empty = new PlugInHandler().createPlugIn(plugIn);
    OperationRecorder recorder;
    do recorder = generate(empty, initCounts[d], todoCounts[d], m == 1);
    while (!verify(recorder, m == 1));

    HashMap md = new HashMap();
    md.put("mode", ""+m);
    md.put("difficulty", ""+d);
    md.put("author", "AutoGenerator");
    md.put("editorState", "unworked");
    exercise = Exercise.save(plugIn, new MetaData(md), recorder);
    if (save) {
      new File(FileLocation.unworkedPath).mkdirs();
      String name;
      long t = System.currentTimeMillis();
      do name = FileLocation.unworkedPath+"auto-"+mode+"-"+(t++)+".xml";
      while (new File(name).exists());
      Exercise.write(exercise, name);
    }
  }

  /** The exercise map, as exercise files hold it. */
  public HashMap getExercise() {
    return exercise;
  }

  /** Random Operations on a running heap; null when the chosen fault is not possible. */
  private OperationRecorder generate(FibHeap empty, int init, int todo, boolean fault) {
    FibHeap heap = empty.copy();
    Vector ops = new Vector();
    int faultOp = fault ? init+random.nextInt(todo) : -1;
    boolean last = faultOp == init+todo-1;
    // 0 different, 1 missing (never in the last Operation), 2 additional
    int kind = random.nextInt(last ? 2 : 3);
    if (last && kind == 1) kind = 2;
    int offset = 0;
    for (int i = 0; i < init+todo; i++) {
      Operation op = heap.randomOperation(random);
      Vector subs = heap.correctSubOperations(op);
      if (i == faultOp && (subs = fault(heap, op, subs, kind, offset)) == null) return null;
      for (int j = 0; j < subs.size(); j++) {
        heap.apply((SubOperation)subs.elementAt(j));
        op.getSubOperationQueue().add((SubOperation)subs.elementAt(j));
      }
      ops.add(op);
      offset += 1+subs.size();
      if (i == faultOp) nextOffset = offset;
    }
    OperationRecorder recorder = new OperationRecorder(empty);
    recorder.addOperations(ops);
    recorder.setTodoPosition(init);
    return recorder;
  }

  /** The SubOperations c of op at offset with one fault of the kind, or null. */
  private Vector fault(FibHeap heap, Operation op, Vector c, int kind, int offset) {
    if (c.isEmpty() && kind != 2) return null;
    int j = kind == 2 ? c.size() : random.nextInt(c.size());
    faultOffset = offset+1+j;
    Vector v = new Vector(c.subList(0, j));
    if (kind == 1) return v;
    FibHeap h = heap.copy();
    for (int i = 0; i < j; i++) h.apply((SubOperation)c.elementAt(i));
    Vector wrong = h.subOperations(op);
    if (kind == 0) wrong.remove(c.elementAt(j));
    if (wrong.isEmpty()) return null;
    v.add(wrong.elementAt(random.nextInt(wrong.size())));
    if (kind == 0) v.addAll(c.subList(j+1, c.size()));
    return v;
  }

  /** True when the recorder holds no failure, or in Fault-Mode exactly the generated one. */
  private boolean verify(OperationRecorder r, boolean fault) {
    if (r == null) return false;
    Failure f = r.getUnlimitedFailure(0);
    if (!fault) return f == null;
    return f != null && f.getOffset() == faultOffset && faultOffset >= r.getOffset(0, -1) &&
      faultOffset < r.size() && (nextOffset >= r.size() || r.getUnlimitedFailure(nextOffset) == null);
  }
}
