/*
 * Reads the chosen file with XMLDecoder as a map and shows the text of its "metadata" entry in a
 * read-only text area.
 */
package gallatra.utils;

import java.awt.BorderLayout;
import java.beans.XMLDecoder;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

import javax.swing.JPanel;
import javax.swing.JTextArea;

import gallatra.MetaData;

/**
 * Shows the meta data of the exercise file chosen in a file chooser.
 */
public class PreviewPanel extends JPanel {
  private JTextArea text = new JTextArea(8, 18);

  public PreviewPanel() {
    super(new BorderLayout());
    text.setEditable(false);
    add(text, BorderLayout.CENTER);
  }

  public void configure(File f) {
    try {
      // An exception thrown while opening, decoding, casting or building the MetaData is caught,
      // and the area then shows "No exercise".
      XMLDecoder d = new XMLDecoder(new BufferedInputStream(new FileInputStream(f)));
      HashMap hm = (HashMap)d.readObject();
      d.close();
      text.setText(new MetaData((HashMap)hm.get("metadata")).toString());
    } catch (Exception e) {
      text.setText("No exercise");
    }
  }
}
