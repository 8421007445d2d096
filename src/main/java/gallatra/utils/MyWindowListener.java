/*
 * On a window-closing event, exits at once when the exercise is unmodified. Otherwise it exits
 * only after the user confirms discarding the changes.
 */
package gallatra.utils;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

import gallatra.Exercise;
import gallatra.GALLATRA;

/**
 * Closing the window exits, after asking when there are unsaved changes.
 */
public class MyWindowListener extends WindowAdapter {
  private Exercise exercise;

  public MyWindowListener(Exercise exercise) {
    this.exercise = exercise;
  }

  public void windowClosing(WindowEvent e) {
    // Answering No or closing the dialog leaves the window open.
    if (!exercise.isModified() || JOptionPane.showConfirmDialog(GALLATRA.getApplicationMainFrame(),
        "Discard the changes of the active exercise?", "Exit",
        JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
      System.exit(0);
  }
}
