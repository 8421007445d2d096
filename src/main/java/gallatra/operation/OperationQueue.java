/*
 * Keeps operations in insertion order; get counts from 0 and throws outside 0 to length()-1.
 */
package gallatra.operation;

import java.util.Vector;

/**
 * An ordered list of operations.
 */
public class OperationQueue {
  private Vector queue = new Vector();

  public int length() {
    return queue.size();
  }

  public SimpleOperation get(int i) {
    return (SimpleOperation)queue.elementAt(i);
  }

  public void add(SimpleOperation so) {
    queue.add(so);
  }

  public void clear() {
    queue.removeAllElements();
  }

  public Vector toVector() {
    // The copy is shallow: adding to it leaves the queue unchanged, but the operations are shared.
    return (Vector)queue.clone();
  }
}
