/*
 * Checks the SubOperations FibHeap derives for Insert, DeleteMin and DecreaseKey, and the heap
 * that applying them leaves. run asks for the correct SubOperations of an Operation and applies
 * them in order, as a learner would. draw gives the heap as text: "min: k", then each root in
 * order, with children indented two spaces and marked nodes followed by an asterisk. A third test
 * applies wrong SubOperations, which leave the drawing unchanged, and checks which choices
 * subOperations offers.
 */
package gallatra.plugin;

import static org.junit.Assert.*;

import gallatra.operation.Operation;
import gallatra.operation.SubOperation;
import java.util.Arrays;
import java.util.Vector;
import org.junit.Test;

/**
 * Tests the SubOperations of the Fibonacci-heap plug-in.
 */
public class FibHeapTest {
  /** Applies the correct SubOperations of op to h, as a learner would, and returns them. */
  private static Vector run(FibHeap h, String name, int... args) {
    Vector v = h.correctSubOperations(new Operation(name, args));
    for (int i = 0; i < v.size(); i++) h.apply((SubOperation)v.get(i));
    return v;
  }

  private static Vector subs(SubOperation... s) {
    return new Vector(Arrays.asList(s));
  }

  private static SubOperation so(String name, int... args) {
    return new SubOperation(name, args);
  }

  /** A heap with roots 5, 3, 8, 1, 9, 2 (min 1). */
  private static FibHeap sixRoots() {
    FibHeap h = new FibHeap();
    int[] k = {5, 3, 8, 1, 9, 2};
    for (int i = 0; i < k.length; i++) run(h, "Insert", k[i]);
    return h;
  }

  @Test
  public void insertAndDeleteMin() {
    FibHeap h = new FibHeap();
    assertEquals(subs(so("NewRoot", 5), so("SetMin", 5)), run(h, "Insert", 5));
    assertEquals(subs(so("NewRoot", 3), so("SetMin", 3)), run(h, "Insert", 3));
    // 8 is not below the minimum 3, so only NewRoot is given.
    assertEquals(subs(so("NewRoot", 8)), run(h, "Insert", 8));
    assertEquals("min: 3\n5\n3\n8", h.draw());

    h = sixRoots();
    String before = h.draw();
    // Run on a copy, leaving h for the comparison below.
    Vector v = run(h.copy(), "DeleteMin");
    assertEquals(before, h.draw()); // correctSubOperations leaves the heap unchanged
    // After 1 is removed the roots are 5, 3, 8, 9, 2; linking equal degrees gives 3 over 5 and 8
    // over 9, then 3 over 8, while 2 stays alone and becomes the minimum. Link names the parent
    // first.
    assertEquals(subs(so("RemoveMin", 1), so("Link", 3, 5), so("Link", 8, 9), so("Link", 3, 8),
        so("SetMin", 2)), v);
    run(h, "DeleteMin");
    assertEquals("min: 2\n3\n  5\n  8\n    9\n2", h.draw());
  }

  @Test
  public void decreaseKeyCutsAndCascades() {
    FibHeap h = new FibHeap();
    run(h, "Insert", 1);
    for (int k = 20; k <= 170; k += 10) run(h, "Insert", k);
    run(h, "DeleteMin"); // one binomial tree of 16 nodes rooted at 20
    // 135 is now below its parent, so it is cut, and its parent 140 is marked.
    assertEquals(subs(so("Decrease", 150, 135), so("Cut", 135), so("Mark", 140)),
        run(h, "DecreaseKey", 150, 135));
    // 165 stays above its parent, so the heap order holds without a cut.
    assertEquals(subs(so("Decrease", 170, 165)), run(h, "DecreaseKey", 170, 165)); // no cut
    // 5 is cut; its parent 140 was already marked, so it is cut too, and its parent 100 is marked.
    // 5 is the new minimum.
    assertEquals(subs(so("Decrease", 160, 5), so("Cut", 5), so("Cut", 140), so("Mark", 100),
        so("SetMin", 5)), run(h, "DecreaseKey", 160, 5));
    assertTrue(h.draw().startsWith("min: 5\n20\n"));
    assertTrue(h.draw().endsWith("\n  100*\n    110\n    120\n      130\n135\n5\n  165\n140"));
  }

  @Test
  public void wrongSubOperations() {
    FibHeap h = sixRoots();
    run(h, "DeleteMin");
    String before = h.draw();
    SubOperation[] bad = {so("Cut", 3), so("Mark", 2), so("Link", 3, 3), so("Link", 3, 9),
        so("Link", 4, 2), so("SetMin", 8), so("Decrease", 9, 5), so("Decrease", 4, 1),
        so("NewRoot", 8), so("RemoveMin", 5), so("Foo", 3)};
    for (int i = 0; i < bad.length; i++) {
      h.apply(bad[i]);
      // The SubOperation's text is the assert message, naming the entry that changed the heap.
      assertEquals(bad[i].out(), before, h.draw());
    }
    Vector v = h.subOperations(new Operation("Insert", 4));
    Vector ok = h.correctSubOperations(new Operation("Insert", 4));
    assertTrue(v.containsAll(ok));
    assertTrue(v.contains(so("SetMin", 3)));
    assertTrue(v.contains(so("Link", 2, 3)));
    // Offered choices include wrong ones, such as linking 3 under 2 when 2 has the smaller key.
    assertTrue(v.contains(so("Link", 3, 2))); // the wrong parent too
    assertTrue(v.contains(so("Cut", 9)));
    assertTrue(v.contains(so("Mark", 5)));
    assertFalse(v.contains(so("SetMin", 2))); // already the min
    // With no Operation, NewRoot 4 is not among the choices.
    assertFalse(h.subOperations(null).contains(so("NewRoot", 4)));
  }
}
