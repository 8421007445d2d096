package gallatra.operation;

/**
 * An operation of the data structure, made of SubOperations. An executed Operation runs its
 * correct SubOperations by itself when committed; otherwise the user performs them.
 */
public class Operation extends SimpleOperation {
  private boolean executed = true;
  private SubOperationQueue subOperations = new SubOperationQueue();

  public Operation() {
  }

  public Operation(String name, int... args) {
    super(name, args);
  }

  public void setExecution(boolean executed) {
    this.executed = executed;
  }

  public boolean isExecuted() {
    return executed;
  }

  public SubOperationQueue getSubOperationQueue() {
    return subOperations;
  }

  public Object clone() {
    Operation op = (Operation)super.clone();
    op.subOperations = new SubOperationQueue();
    for (int i = 0; i < subOperations.length(); i++)
      op.subOperations.add((SimpleOperation)subOperations.get(i).clone());
    return op;
  }
}
