package gallatra.utils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and XML files in a file chooser.
 */
public class XMLFilter extends FileFilter {
  public boolean accept(File f) {
    return f.isDirectory() || f.getName().toLowerCase().endsWith(".xml");
  }

  public String getDescription() {
    return "Exercises (*.xml)";
  }
}
