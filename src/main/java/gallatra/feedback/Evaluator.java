package gallatra.feedback;

import java.util.Vector;

/**
 * Logs the judgements of an exercise: codes of the feedback and the correctness of feedback
 * objects.
 */
public class Evaluator {
  protected Vector log = new Vector();
  protected int steps;

  public void log(int code) {
    log.add(Integer.valueOf(code));
  }

  public void log(FeedbackObject fo) {
    if (fo != null) log.add(fo.getCorrectness() == 1 ? "correct" : "incorrect");
  }

  /** Takes the entries of the exercise that is worked on. */
  public void postProcessing(Vector operations) {
    steps = operations.size();
  }

  /** The number of errors logged, "" when nothing was logged. */
  public String getResult() {
    return log.isEmpty() ? "" : "Errors: " + count("incorrect");
  }

  protected int count(Object entry) {
    int n = 0;
    for (int i = 0; i < log.size(); i++) if (log.elementAt(i).equals(entry)) n++;
    return n;
  }

  public Vector getLog() {
    return log;
  }

  public void setLog(Vector log) {
    this.log = log;
  }
}
