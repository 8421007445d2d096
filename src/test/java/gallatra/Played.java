package gallatra;

import javax.swing.SwingUtilities;

import gallatra.operation.SubOperation;

/**
 * Waits until an exercise has played its queue; asked on the event thread that plays it.
 */
public class Played {
  public static void wait(Exercise ex) throws Exception {
    boolean[] done = {false};
    do SwingUtilities.invokeAndWait(() -> done[0] = ex.actionsAllowed()); while (!done[0]);
  }

  /** Performs SubOperations as the drawing area's menu does, each played before the next. */
  public static void perform(Exercise ex, String... subs) throws Exception {
    for (String sub : subs) {
      SubOperation so = new SubOperation();
      so.load(sub);
      ex.commit(so);
      wait(ex);
    }
  }
}
