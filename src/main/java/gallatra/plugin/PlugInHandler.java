package gallatra.plugin;

/**
 * Lists the available data-structure plug-ins and creates them by name.
 */
public class PlugInHandler {
  public String[] getPlugInNames() {
    return new String[] {"FibHeap"};
  }

  /**
   * A new empty plug-in of the given name, or null if unknown.
   */
  public FibHeap createPlugIn(String name) {
    return "FibHeap".equals(name) ? new FibHeap() : null;
  }
}
