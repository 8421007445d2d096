package gallatra.feedback.select;

import gallatra.plugin.PlugInHandler;

/**
 * Choice of the plug-in among those of a handler.
 */
public class PlugInSelector extends ComboSelector {
  public PlugInSelector(PlugInHandler handler) {
    super("PlugIn", handler.getPlugInNames());
  }

  public String getPlugInName() {
    return (String)combo.getSelectedItem();
  }
}
