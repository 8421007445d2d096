package gallatra;

import gallatra.plugin.FibHeap;

/**
 * The start of the history: the data structure there and its offset. Steps back never go before
 * it.
 */
public class UndoRedo {
  private FibHeap empty;
  private FibHeap start;
  private int offset;

  public UndoRedo(FibHeap empty) {
    this.empty = empty;
    clear();
  }

  /** The history starts before the first entry, with the empty data structure. */
  public void clear() {
    setStart(empty, -1);
  }

  public void setStart(FibHeap ds, int offset) {
    start = ds.copy();
    this.offset = offset;
  }

  /** A copy of the data structure at the start of the history. */
  public Object getDSObject() {
    return start.copy();
  }

  public int getOffset() {
    return offset;
  }
}
