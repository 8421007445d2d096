/*
 * Keeps an exercise's descriptive fields as strings in one map. save returns a copy of that map,
 * and the map constructor lays a saved copy over the defaults, so the two round-trip. Numbers are
 * stored as decimal text and parsed when read. The static display mode is shared by every instance
 * and decides which fields toString shows and which name inputDialog edits.
 */
package gallatra;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * The data about an exercise: mode, difficulty, author, and the editor's name, date, feedback and
 * state ("unworked", "in process", "completed"). Display mode 1 shows the exercise's part, 2 also
 * the editor's.
 */
public class MetaData {
  /**
   * Static, so a change here affects the dialog and text of every MetaData at once.
   */
  private static int displayMode = 1;
  private HashMap data = new HashMap();

  public MetaData() {
    data.put("mode", "0");
    data.put("difficulty", "0");
    data.put("author", "");
    data.put("editorState", "unworked");
  }

  public MetaData(HashMap hm) {
    this();
    // A saved map that lacks mode or difficulty keeps the default "0", so getMode and
    // getDifficulty can still parse it.
    data.putAll(hm);
  }

  public HashMap save() {
    return (HashMap)data.clone();
  }

  public static void setDisplayMode(int mode) {
    displayMode = mode;
  }

  private String get(String key) {
    Object o = data.get(key);
    // A key that was never set, such as editorName, reads as empty text.
    return o == null ? "" : (String)o;
  }

  public int getMode() {
    // Integer.parseInt throws NumberFormatException if a loaded map holds non-numeric mode text.
    return Integer.parseInt(get("mode"));
  }

  public void setMode(int mode) {
    data.put("mode", ""+mode);
  }

  public int getDifficulty() {
    return Integer.parseInt(get("difficulty"));
  }

  public void setDifficulty(int difficulty) {
    data.put("difficulty", ""+difficulty);
  }

  public String getEditorState() {
    return get("editorState");
  }

  public void setEditorState(String state) {
    data.put("editorState", state);
  }

  public void setEditorName(String name) {
    data.put("editorName", name);
  }

  public void setEditorFeedback(String feedback) {
    data.put("editorFeedback", feedback);
  }

  public void actualizeEditorDate() {
    // The default locale's date-time style is used, so the stored text differs from locale to
    // locale.
    data.put("editorDate", DateFormat.getDateTimeInstance().format(new Date()));
  }

  /**
   * Asks for the author (display mode 1) or the editor's name (2). True when it was changed.
   */
  public boolean inputDialog() {
    String key = displayMode == 1 ? "author" : "editorName";
    JTextField field = new JTextField(get(key), 20);
    JPanel p = new JPanel(new java.awt.BorderLayout(0, 5));
    p.add(new JTextArea(toString()), "North");
    p.add(new JLabel(displayMode == 1 ? "Author: " : "Your name: "), "West");
    p.add(field, "Center");
    int result = JOptionPane.showConfirmDialog(GALLATRA.getApplicationMainFrame(), p,
        "Meta data", JOptionPane.OK_CANCEL_OPTION);
    // Cancel, closing the dialog, or an unchanged entry leaves the map as it was and returns
    // false.
    if (result != JOptionPane.OK_OPTION || field.getText().equals(get(key))) return false;
    data.put(key, field.getText());
    return true;
  }

  public String toString() {
    // ExerciseMode and Difficulties index fixed arrays, so a mode outside 0..1 or a difficulty
    // outside 0..2 throws here.
    String s = "Mode: " + ExerciseMode.getString(getMode()) +
      "\nDifficulty: " + Difficulties.getString(getDifficulty()) + "\nAuthor: " + get("author");
    if (displayMode == 2)
      s += "\nEditor: " + get("editorName") + "\nDate: " + get("editorDate") +
        "\nFeedback: " + get("editorFeedback") + "\nState: " + getEditorState();
    return s;
  }
}
