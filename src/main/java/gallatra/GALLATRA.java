package gallatra;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * The application's main frame, which dialogs and windows are placed on.
 */
public class GALLATRA {
  private static JFrame mainFrame;

  public static void setApplicationMainFrame(JFrame frame) {
    mainFrame = frame;
  }

  public static JFrame getApplicationMainFrame() {
    return mainFrame;
  }

  /** Bounds of size w x h centred on the main frame. */
  public static Rectangle getRelativeBounds(int w, int h) {
    Rectangle r = mainFrame == null ? new Rectangle(0, 0, w, h) : mainFrame.getBounds();
    return new Rectangle(r.x+(r.width-w)/2, r.y+(r.height-h)/2, w, h);
  }

  /** Shows a message; without a display it goes to the error stream. */
  public static void message(String s) {
    if (GraphicsEnvironment.isHeadless()) System.err.println(s);
    else JOptionPane.showMessageDialog(mainFrame, s);
  }
}
