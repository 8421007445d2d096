package gallatra;

import javax.swing.SwingUtilities;

/**
 * Waits until an exercise has played its queue; asked on the event thread that plays it.
 */
public class Played {
  public static void wait(Exercise ex) throws Exception {
    boolean[] done = {false};
    do SwingUtilities.invokeAndWait(() -> done[0] = ex.actionsAllowed()); while (!done[0]);
  }
}
