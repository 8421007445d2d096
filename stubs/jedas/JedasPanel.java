package jedas;

import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Stand-in for the drawing area of the animation library jedas, which is not available: it shows
 * a text (the plug-in's drawing of its state) line by line, without animation.
 */
public class JedasPanel extends JPanel {
  private String message = "";

  public JedasPanel() {
    Jedas.panels.add(this);
  }

  public void setMessage(String message) {
    this.message = message;
    repaint();
  }

  public String getMessage() {
    return message;
  }

  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    g.setFont(new Font("Monospaced", Font.PLAIN, 13));
    String[] lines = message.split("\n");
    for (int i = 0; i < lines.length; i++) g.drawString(lines[i], 10, 20+i*16);
  }
}
