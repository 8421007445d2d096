package gallatra;

import java.util.Vector;

import gallatra.operation.Operation;

/**
 * The first difference between the recorded and the correct SubOperations of an Operation.
 * Descriptions: 0 different, 1 missing, 2 additional false.
 */
public class Failure {
  private static final String[] names = {"different", "missing", "additional false"};
  private int description;
  private int offset;
  private int end;
  private Operation operation;
  private Vector recorded;
  private Vector correct;

  public Failure(int description, int offset, int end, Operation operation, Vector recorded,
                 Vector correct) {
    this.description = description;
    this.offset = offset;
    this.end = end;
    this.operation = operation;
    this.recorded = recorded;
    this.correct = correct;
  }

  public int getDescription() {
    return description;
  }

  public int getOffset() {
    return offset;
  }

  /** True from the failure's offset to the end of its Operation's entries. */
  public boolean containsOffset(int offset) {
    return offset >= this.offset && offset <= end;
  }

  public String getDescriptionString() {
    return "Operation:  " + operation.out() + "\n" +
           "Failure:    " + names[description] + " at offset " + offset + "\n" +
           "Performed:  " + recorded + "\n" +
           "Correct:    " + correct;
  }
}
