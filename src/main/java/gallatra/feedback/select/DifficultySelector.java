/*
 * Offers the three difficulties named by Difficulties.getString(0) to (2); getDifficulty returns
 * the selected index, 0 to 2.
 */
package gallatra.feedback.select;

import gallatra.Difficulties;

/**
 * Choice of the difficulty.
 */
public class DifficultySelector extends ComboSelector {
  public DifficultySelector() {
    super("Difficulty", new String[] {Difficulties.getString(0), Difficulties.getString(1),
                                      Difficulties.getString(2)});
  }

  public int getDifficulty() {
    return combo.getSelectedIndex();
  }
}
