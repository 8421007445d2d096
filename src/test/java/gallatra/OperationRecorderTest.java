package gallatra;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

import gallatra.operation.Operation;
import gallatra.operation.SubOperation;
import gallatra.plugin.FibHeap;

public class OperationRecorderTest {
  /** An Operation holding the given SubOperations. */
  static Operation op(String op, String... subs) {
    // Operations and SubOperations are parsed from text by load, so "Insert 5" gives the name and
    // key.
    Operation o = new Operation();
    o.load(op);
    for (String s : subs) {
      SubOperation so = new SubOperation();
      so.load(s);
      o.getSubOperationQueue().add(so);
    }
    return o;
  }

  /** Init: Insert 5, Insert 3; todo: Insert 1 with the given SubOperations, then Insert 9. */
  static OperationRecorder recorder(String... subs) {
    OperationRecorder or = new OperationRecorder(new FibHeap());
    Vector v = new Vector();
    v.add(op("Insert 5", "NewRoot 5", "SetMin 5"));
    v.add(op("Insert 3", "NewRoot 3", "SetMin 3"));
    or.addOperations(v);
    or.goInTodoMode();
    v = new Vector();
    v.add(op("Insert 1", subs));
    v.add(op("Insert 9", "NewRoot 9"));
    or.addOperations(v);
    return or;
  }

  void assertFailure(OperationRecorder or, int description, int offset) {
    Failure f = or.getUnlimitedFailure(0);
    assertEquals(description, f.getDescription());
    assertEquals(offset, f.getOffset());
    f = or.getLimitedFailure(or.getOffset(0, -1));
    assertEquals(description, f.getDescription());
    assertEquals(offset, f.getOffset());
  }

  @Test
  public void failuresAreFoundAtTheirOffsets() {
    OperationRecorder or = recorder("NewRoot 1", "SetMin 1");
    assertNull(or.getUnlimitedFailure(0));
    assertEquals(6, or.getOffset(0, -1));
    or = recorder("NewRoot 1", "SetMin 3");
    // SetMin 3 at offset 8 replaces the expected SetMin 1 and is reported with description 0.
    assertFailure(or, 0, 8);
    assertTrue(or.getUnlimitedFailure(0).containsOffset(8));
    assertEquals("SetMin 1", or.getCorrectSubOperation(0, 1).out());
    or = recorder("NewRoot 1");
    // With SetMin 1 absent, description 1 is reported at 8, where it was expected.
    assertFailure(or, 1, 8);
    or = recorder("NewRoot 1", "SetMin 1", "Mark 5");
    // The extra Mark 5 shifts Insert 9 away, so description 2 is reported at 9.
    assertFailure(or, 2, 9);
    assertFalse(or.getUnlimitedFailure(0).containsOffset(10));
    // the limited failure looks only up to the cursor
    or = recorder("NewRoot 1", "SetMin 3");
    or.setCurrentOffset(7);
    // With the cursor at 7, only NewRoot 1 is seen, so the absent SetMin is reported.
    assertEquals(1, or.getLimitedFailure(6).getDescription());
    assertEquals(0, or.getUnlimitedFailure(6).getDescription());
  }

  @Test
  public void positionsCountFromTheFirstTodoOperation() {
    OperationRecorder or = recorder("NewRoot 1", "SetMin 1");
    assertEquals(0, or.getCurrentSubOperationNr());
    assertEquals(1, or.getCurrentOperationNr());
    assertEquals("Insert 9", or.getOperation(1).out());
    assertEquals(2, or.getInitOperationQueue().length());
    assertEquals(2, or.getTodoOperationQueue().length());
    // Six entries: the two init Operations and their four SubOperations.
    assertEquals(6, or.getInitOperations().size());
    or.decreaseTodoPosition();
    or.decreaseTodoPosition();
    or.decreaseTodoPosition();
    assertEquals(0, or.getTodoPosition());
    assertEquals(4, or.getPossibleTodoPosition(9));
  }
}
