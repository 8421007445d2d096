/*
 * Offers the first four feedback type names, and the selected index is the type id.
 * getFeedbackTypeNameFromID maps an id back to its name.
 */
package gallatra.feedback.select;

/**
 * Choice of the feedback type for a normal-mode exercise.
 */
public class FeedbackSelector extends ComboSelector {
  /**
   * The index is the type id; id 4 has a name but is not offered in the box.
   */
  private static final String[] names = {"Immediate Feedback & Error Correction", "Error Flagging",
                                         "Demand-Feedback", "NoTutor", "Fault-Feedback"};

  public FeedbackSelector() {
    super("Feedback", new String[] {names[0], names[1], names[2], names[3]});
  }

  public int getFeedbackType() {
    return combo.getSelectedIndex();
  }

  public static String getFeedbackTypeNameFromID(int id) {
    // An id outside 0 to 4 throws ArrayIndexOutOfBoundsException.
    return names[id];
  }
}
