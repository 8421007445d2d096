package gallatra.plugin;

import gallatra.Exercise;
import gallatra.Failure;
import gallatra.OperationRecorder;

/**
 * Evaluates the formulas of the knowledge base. Variables: DIFFERENT, MISSING, ADDITIONAL (the
 * failure of the current Operation), ATOFFSET (the failure lies at the judged offset), FINISH (the
 * Operation is being finished). Filled formulas hold TRUE, FALSE, AND, OR, NOT and parentheses.
 */
public class KBFormulaEvaluator {
  private Exercise exercise;
  private boolean finishOperationState;
  private String[] tokens;
  private int pos;

  public KBFormulaEvaluator(Exercise exercise) {
    this.exercise = exercise;
  }

  public void setFinishOperationState(boolean state) {
    finishOperationState = state;
  }

  /** The failure of the current Operation up to the current entry, or null. */
  public Failure getFailure() {
    OperationRecorder or = exercise.getOperationRecorder();
    return or.getLimitedFailure(or.getOffset(or.getCurrentOperationNr(), -1));
  }

  /** Evaluates a formula for the entry at offset, f being the failure of its Operation. */
  public boolean evaluate(String formula, Failure f, int offset) {
    int d = f == null ? -1 : f.getDescription();
    String s = " " + formula.replace("(", " ( ").replace(")", " ) ") + " ";
    s = s.replace(" DIFFERENT ", " " + (d == 0 ? "TRUE" : "FALSE") + " ")
         .replace(" MISSING ", " " + (d == 1 ? "TRUE" : "FALSE") + " ")
         .replace(" ADDITIONAL ", " " + (d == 2 ? "TRUE" : "FALSE") + " ")
         .replace(" ATOFFSET ", " " + (f != null && f.getOffset() == offset ? "TRUE" : "FALSE") + " ")
         .replace(" FINISH ", " " + (finishOperationState ? "TRUE" : "FALSE") + " ");
    return evaluateFilledFormula(s);
  }

  public boolean evaluateFilledFormula(String formula) {
    tokens = formula.replace("(", " ( ").replace(")", " ) ").trim().split("\\s+");
    pos = 0;
    boolean b = or();
    if (pos < tokens.length) throw new IllegalArgumentException("Unexpected " + tokens[pos]);
    return b;
  }

  private boolean or() {
    boolean b = and();
    while (accept("OR")) b = and() | b;
    return b;
  }

  private boolean and() {
    boolean b = not();
    while (accept("AND")) b = not() & b;
    return b;
  }

  private boolean not() {
    if (accept("NOT")) return !not();
    if (accept("(")) {
      boolean b = or();
      if (!accept(")")) throw new IllegalArgumentException("Missing )");
      return b;
    }
    if (accept("TRUE")) return true;
    if (accept("FALSE")) return false;
    throw new IllegalArgumentException("Unexpected " + (pos < tokens.length ? tokens[pos] : "end"));
  }

  private boolean accept(String token) {
    if (pos >= tokens.length || !tokens[pos].equals(token)) return false;
    pos++;
    return true;
  }
}
