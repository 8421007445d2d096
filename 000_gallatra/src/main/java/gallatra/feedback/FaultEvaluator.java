package gallatra.feedback;

/**
 * Evaluator of the fault feedback. Codes: 1 first failure found, 2 and 3 wrong answers, 4 wrong
 * failure type, 5 correct failure type.
 */
public class FaultEvaluator extends Evaluator {
  /** The last code logged, 0 before any. */
  public int getState() {
    for (int i = log.size()-1; i >= 0; i--)
      if (log.elementAt(i) instanceof Integer) return ((Integer)log.elementAt(i)).intValue();
    return 0;
  }

  public String getResult() {
    int wrong = 0;
    for (int code = 2; code <= 4; code++) wrong += count(Integer.valueOf(code));
    return "Wrong answers: " + wrong + " (" + steps + " entries to examine)";
  }
}
