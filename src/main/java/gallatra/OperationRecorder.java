package gallatra;

import java.util.Vector;

import gallatra.operation.Operation;
import gallatra.operation.OperationQueue;
import gallatra.operation.SimpleOperation;
import gallatra.operation.SubOperation;
import gallatra.operation.SubOperationQueue;
import gallatra.plugin.FibHeap;

/**
 * Records the entries of an exercise in order: each Operation followed by its SubOperations. The
 * cursor is the offset of the current entry, -1 before the first; the todo position is the number
 * of Operations that form the init part. Operation numbers count from the first todo Operation.
 */
public class OperationRecorder {
  private Vector entries = new Vector();
  private int cursor = -1;
  private int todoPosition;
  /** The empty data structure; replaying entries on a copy gives the state at any offset. */
  private FibHeap plugIn;

  public OperationRecorder(FibHeap plugIn) {
    this.plugIn = plugIn;
  }

  /**
   * Records so at cursor+1. An equal entry there is kept with the later ones (returns false);
   * otherwise the later entries are cut (returns true).
   */
  public boolean record(SimpleOperation so) {
    cursor++;
    if (so.equals(getEntry(cursor))) return false;
    entries.setSize(cursor);
    if (so instanceof Operation) so = (SimpleOperation)so.clone();
    entries.add(so);
    rebuildQueues();
    return true;
  }

  /** Clears the entries after offset. */
  public void cut(int offset) {
    entries.setSize(Math.max(0, offset+1));
    cursor = Math.min(cursor, offset);
    rebuildQueues();
  }

  private void rebuildQueues() {
    SubOperationQueue q = null;
    for (int i = 0; i < entries.size(); i++) {
      Object o = entries.elementAt(i);
      if (o instanceof Operation) {
        q = ((Operation)o).getSubOperationQueue();
        q.clear();
      } else if (q != null) q.add((SimpleOperation)o);
    }
  }

  /** Appends Operations with their SubOperations; the cursor goes to the end. */
  public void addOperations(Vector ops) {
    for (int i = 0; i < ops.size(); i++) {
      Operation op = (Operation)ops.elementAt(i);
      entries.add(op);
      entries.addAll(op.getSubOperationQueue().toVector());
    }
    cursor = entries.size()-1;
  }

  public void clear() {
    entries.removeAllElements();
    cursor = -1;
    todoPosition = 0;
  }

  public int size() {
    return entries.size();
  }

  public Object getEntry(int offset) {
    return offset >= 0 && offset < entries.size() ? entries.elementAt(offset) : null;
  }

  public Object getCurrentOperation() {
    return getEntry(cursor);
  }

  public Object getNextOperation() {
    return getEntry(cursor+1);
  }

  public int getCurrentOffset() {
    return cursor;
  }

  void setCurrentOffset(int offset) {
    cursor = offset;
  }

  /** Offset of the Operation owning the entry at offset, -1 if none. */
  private int owner(int offset) {
    for (int i = Math.min(offset, entries.size()-1); i >= 0; i--)
      if (entries.elementAt(i) instanceof Operation) return i;
    return -1;
  }

  /** Number of Operations up to and including offset. */
  private int countOperations(int offset) {
    int n = 0;
    for (int i = 0; i <= offset && i < entries.size(); i++)
      if (entries.elementAt(i) instanceof Operation) n++;
    return n;
  }

  public int getCurrentOperationNr() {
    return countOperations(cursor)-1-todoPosition;
  }

  public int getCurrentSubOperationNr() {
    return cursor-owner(cursor)-1;
  }

  /** Offset of SubOperation subopnr of Operation opnr; subopnr -1 is the Operation itself. */
  public int getOffset(int opnr, int subopnr) {
    int n = -1;
    for (int i = 0; i < entries.size(); i++)
      if (entries.elementAt(i) instanceof Operation && ++n == todoPosition+opnr) return i+subopnr+1;
    return entries.size()+subopnr+1;
  }

  public Operation getOperation(int opnr) {
    Object o = getEntry(getOffset(opnr, -1));
    return o instanceof Operation ? (Operation)o : null;
  }

  /** The data structure after replaying the entries before offset. */
  public FibHeap getState(int offset) {
    return replay(plugIn.copy(), 0, offset);
  }

  /** Applies the SubOperations of the entries from offset from to before offset to onto ds. */
  public FibHeap replay(FibHeap ds, int from, int to) {
    for (int i = Math.max(0, from); i < to && i < entries.size(); i++)
      if (entries.elementAt(i) instanceof SubOperation) ds.apply((SubOperation)entries.elementAt(i));
    return ds;
  }

  private Vector correct(int opOffset) {
    return getState(opOffset).correctSubOperations((Operation)entries.elementAt(opOffset));
  }

  /** The correct SubOperation subopnr of Operation opnr, null if there is none. */
  public SubOperation getCorrectSubOperation(int opnr, int subopnr) {
    int offset = getOffset(opnr, -1);
    if (!(getEntry(offset) instanceof Operation)) return null;
    Vector v = correct(offset);
    return subopnr >= 0 && subopnr < v.size() ? (SubOperation)v.elementAt(subopnr) : null;
  }

  /** The first failure in the entries from offset up to the cursor, or null. */
  public Failure getLimitedFailure(int offset) {
    return getFailure(offset, cursor);
  }

  /** The first failure in all entries from offset on, or null. */
  public Failure getUnlimitedFailure(int offset) {
    return getFailure(offset, entries.size()-1);
  }

  private Failure getFailure(int from, int to) {
    for (int i = Math.max(0, owner(from)); i <= to; i++) {
      if (!(entries.elementAt(i) instanceof Operation)) continue;
      Vector c = correct(i);
      Vector done = new Vector();
      for (int j = i+1; j < entries.size() && entries.elementAt(j) instanceof SubOperation; j++)
        if (j <= to) done.add(entries.elementAt(j));
      int end = i+done.size();
      for (int j = 0; j < done.size(); j++) {
        if (j >= c.size()) return new Failure(2, i+1+j, end, (Operation)entries.elementAt(i), done, c);
        if (!c.elementAt(j).equals(done.elementAt(j)))
          return new Failure(0, i+1+j, end, (Operation)entries.elementAt(i), done, c);
      }
      if (done.size() < c.size())
        return new Failure(1, end+1, end+1, (Operation)entries.elementAt(i), done, c);
    }
    return null;
  }

  /** Makes the Operations recorded so far the init part. */
  public void goInTodoMode() {
    todoPosition = countOperations(cursor);
  }

  public int getTodoPosition() {
    return todoPosition;
  }

  public void setTodoPosition(int position) {
    todoPosition = position;
  }

  public void increaseTodoPosition() {
    todoPosition = getPossibleTodoPosition(todoPosition+1);
  }

  public void decreaseTodoPosition() {
    todoPosition = getPossibleTodoPosition(todoPosition-1);
  }

  /** The position clamped to 0 .. number of Operations. */
  public int getPossibleTodoPosition(int position) {
    return Math.max(0, Math.min(position, countOperations(entries.size())));
  }

  private OperationQueue getQueue(boolean todo) {
    OperationQueue oq = new OperationQueue();
    int n = 0;
    for (int i = 0; i < entries.size(); i++)
      if (entries.elementAt(i) instanceof Operation && (n++ >= todoPosition) == todo)
        oq.add((SimpleOperation)((Operation)entries.elementAt(i)).clone());
    return oq;
  }

  public OperationQueue getInitOperationQueue() {
    return getQueue(false);
  }

  public OperationQueue getTodoOperationQueue() {
    return getQueue(true);
  }

  /** Copies of the init entries, Operations not executed, so a commit replays them as recorded. */
  public Vector getInitOperations() {
    Vector v = new Vector();
    for (int i = 0; i < getOffset(0, -1) && i < entries.size(); i++) {
      SimpleOperation so = (SimpleOperation)((SimpleOperation)entries.elementAt(i)).clone();
      if (so instanceof Operation) ((Operation)so).setExecution(false);
      v.add(so);
    }
    return v;
  }

  /** The entries as lines "OPERATION ..." and "SUBOPERATION ...". */
  public Vector save() {
    Vector v = save(getInitOperationQueue());
    v.addAll(save(getTodoOperationQueue()));
    return v;
  }

  /** The Operations of a queue, each followed by its SubOperations, as lines. */
  public static Vector save(OperationQueue oq) {
    Vector v = new Vector();
    for (int i = 0; i < oq.length(); i++) {
      Operation op = (Operation)oq.get(i);
      v.add("OPERATION " + op.save());
      SubOperationQueue soq = op.getSubOperationQueue();
      for (int j = 0; j < soq.length(); j++) v.add("SUBOPERATION " + soq.get(j).save());
    }
    return v;
  }

  /** Reads saved lines back into Operations holding their SubOperations. */
  public static Vector load(Vector lines) {
    Vector ops = new Vector();
    for (int i = 0; i < lines.size(); i++) {
      String s = (String)lines.elementAt(i);
      if (s.startsWith("OPERATION ")) {
        Operation op = new Operation();
        op.load(s.substring(10));
        ops.add(op);
      } else if (s.startsWith("SUBOPERATION ") && !ops.isEmpty()) {
        SubOperation subop = new SubOperation();
        subop.load(s.substring(13));
        ((Operation)ops.lastElement()).getSubOperationQueue().add(subop);
      }
    }
    return ops;
  }
}
