package gallatra.feedback.select;

/**
 * Choice of the feedback type for a normal-mode exercise; -1 until it is first shown.
 */
public class FeedbackSelector extends ComboSelector {
  private static final String[] names = {"Immediate Feedback & Error Correction", "Error Flagging",
                                         "Demand-Feedback", "NoTutor", "Fault-Feedback"};

  public FeedbackSelector() {
    super("Feedback", new String[] {names[0], names[1], names[2], names[3]});
    combo.setSelectedIndex(-1);
  }

  public void addNotify() {
    super.addNotify();
    if (combo.getSelectedIndex() < 0) combo.setSelectedIndex(0);
  }

  public int getFeedbackType() {
    return combo.getSelectedIndex();
  }

  public static String getFeedbackTypeNameFromID(int id) {
    return names[id];
  }
}
