/*
 * Wraps a combo box of the given items in a panel with a titled border; subclasses read the choice
 * through the protected combo.
 */
package gallatra.feedback.select;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * A titled choice for the dialogs.
 */
class ComboSelector extends JPanel {
  protected JComboBox combo;

  ComboSelector(String title, Object[] items) {
    super(new BorderLayout());
    setBorder(BorderFactory.createTitledBorder(title));
    combo = new JComboBox(items);
    add(combo, BorderLayout.CENTER);
  }
}
