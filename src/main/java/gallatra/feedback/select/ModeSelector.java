/*
 * Offers the two modes named by ExerciseMode.getString(0) and (1); getMode returns the selected
 * index.
 */
package gallatra.feedback.select;

import gallatra.ExerciseMode;

/**
 * Choice of the exercise mode.
 */
public class ModeSelector extends ComboSelector {
  public ModeSelector() {
    super("Mode", new String[] {ExerciseMode.getString(0), ExerciseMode.getString(1)});
  }

  public int getMode() {
    return combo.getSelectedIndex();
  }
}
