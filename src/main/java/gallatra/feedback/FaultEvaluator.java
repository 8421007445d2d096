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

  /** Counts codes 2-4 and wrong replacements: an incorrect feedback object not logged with 2 or 3. */
  public String getResult() {
    int wrong = 0;
    for (int i = 0; i < log.size(); i++)
      if (code(i) >= 2 && code(i) <= 4 ||
          "incorrect".equals(log.elementAt(i)) && (code(i-1) < 2 || code(i-1) > 3)) wrong++;
    return "Wrong answers: " + wrong + " (" + steps + " entries to examine)";
  }

  private int code(int i) {
    return i >= 0 && log.elementAt(i) instanceof Integer ? ((Integer)log.elementAt(i)).intValue() : 0;
  }
}
