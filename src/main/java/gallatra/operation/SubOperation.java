package gallatra.operation;

/**
 * A step of an Operation, e.g. "Link 3 7".
 */
public class SubOperation extends SimpleOperation {
  public SubOperation() {
  }

  public SubOperation(String name, int... args) {
    super(name, args);
  }
}
