package jedas;

import java.util.Vector;

/**
 * Stand-in for the animation library jedas, which is not available: updateDisplay repaints every
 * drawing area.
 */
public class Jedas {
  static Vector panels = new Vector();

  public static void updateDisplay() {
    for (int i = 0; i < panels.size(); i++) ((JedasPanel)panels.elementAt(i)).repaint();
  }
}
