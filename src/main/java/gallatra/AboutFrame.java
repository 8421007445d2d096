/*
 * Opens a small About window with a centred html label about the program. The window is placed
 * over the main frame, and closing it disposes only this window.
 */
package gallatra;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * The About window.
 */
public class AboutFrame {
  public static void createAndShowGUI() {
    JFrame frame = new JFrame("About");
    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    frame.add(new JLabel("<html><center><h2>MA&amp;DA</h2>Exercises on data structures, " +
                         "step by step<br>Plug-in: Fibonacci-Heap<br>Version 1.01</center></html>",
                         SwingConstants.CENTER));
    // The box is 320 x 200, centred on the main frame, or at 0,0 when no main frame is set.
    frame.setBounds(GALLATRA.getRelativeBounds(320, 200));
    frame.setVisible(true);
  }
}
