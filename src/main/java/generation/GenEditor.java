/*
 * Builds the generator window around one GenExercise for the FibHeap plug-in, with AWT menus whose
 * items carry ActionCommands constants as their action commands. Plain items and checkbox items
 * both end up in actionPerformed. actionPerformed runs the command only while the exercise allows
 * actions, and afterwards always resets the checkbox states from the exercise. File commands open,
 * generate and save through the exercise. Each step that would drop unsaved work first asks for
 * confirmation.
 */
package generation;

import java.awt.BorderLayout;
import java.awt.CheckboxMenuItem;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;

import help.HelpFrame;
import help.HelpTree;

import gallatra.AboutFrame;
import gallatra.Difficulties;
import gallatra.ExerciseMode;
import gallatra.ExerciseUpdateEvent;
import gallatra.GALLATRA;
import gallatra.MetaData;
import gallatra.ModifiedDetector;
import gallatra.OperationRecorder;
import gallatra.generation.GenExercise;
import gallatra.utils.FileLocation;
import gallatra.utils.MyWindowListener;
import gallatra.utils.Prop;
import gallatra.utils.XMLFilter;

/**
 * The exercise generator: the author records Operations of a plug-in, marks where the exercise
 * starts and saves it as an unworked exercise.
 */
public class GenEditor extends JFrame implements ActionListener, ItemListener {
  /**
   * The index in this array is the mode number kept in the metadata; updateMenu and command depend
   * on this order.
   */
  private static final String[] modes = {ActionCommands.normalMode, ActionCommands.faultMode};
  /**
   * The index here is likewise the difficulty number.
   */
  private static final String[] difficulties = {ActionCommands.difficulty0,
    ActionCommands.difficulty1, ActionCommands.difficulty2};

  private GenExercise exercise;
  /** The CheckboxMenuItems by command. */
  private HashMap checks = new HashMap();

  public static void main(String[] args) {
    new GenEditor();
  }

  public GenEditor() {
    super("MA&DA GenEditor V1.01");
    // MyWindowListener parents its dialog on the registered main frame, so the frame is registered
    // before that listener is added.
    GALLATRA.setApplicationMainFrame(this);
    FileLocation.config();
    exercise = new GenExercise("FibHeap");
    exercise.addExerciseUpdateListener(new ModifiedDetector(exercise));
    // With DO_NOTHING_ON_CLOSE, closing the window is handled only by MyWindowListener's
    // confirmation.
    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    addWindowListener(new MyWindowListener(exercise));
    // The subOperationEdit item toggles the interactive mode between 0 and 2, and shows as checked
    // only while it is 2.
    exercise.setInteractiveMode(0);

    ExerciseTab tab = new ExerciseTab(exercise);
    exercise.addExerciseUpdateListener(tab);
    JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, exercise.jedasPanel, tab);
    getContentPane().add(new TopToolBar(this), BorderLayout.NORTH);
    getContentPane().add(splitPane, BorderLayout.CENTER);

    MenuBar menuBar = new MenuBar();
    addMenu(menuBar, "File", new String[] {ActionCommands.newFile, ActionCommands.openFile,
      ActionCommands.saveFile, ActionCommands.saveAsFile, ActionCommands.exit}, false);
    Menu edit = addMenu(menuBar, "Edit", new String[] {ActionCommands.subOperationEdit}, true);
    edit.addSeparator();
    addItems(edit, modes, true);
    edit.addSeparator();
    addItems(edit, difficulties, true);
    addMenu(menuBar, "Help", new String[] {ActionCommands.showHelp, ActionCommands.showAbout}, false);
    setMenuBar(menuBar);
    // This must run after every checkbox item is in checks, because check looks each one up by its
    // command.
    updateMenu();

    setBounds(0, 0, 800, 550);
    setVisible(true);
    splitPane.setDividerLocation(500);
  }

  private Menu addMenu(MenuBar menuBar, String name, String[] commands, boolean check) {
    Menu menu = new Menu(Prop.get(this, name));
    addItems(menu, commands, check);
    menuBar.add(menu);
    return menu;
  }

  /** Adds an item per command, labelled from the properties. */
  private void addItems(Menu menu, String[] commands, boolean check) {
    for (int i = 0; i < commands.length; i++) {
      MenuItem item;
      if (check) {
        // Checkbox items report clicks as item events, so they get this as an ItemListener. They
        // are also kept in checks for updateMenu.
        item = new CheckboxMenuItem(Prop.get(this, commands[i]));
        ((CheckboxMenuItem)item).addItemListener(this);
        checks.put(commands[i], item);
      } else {
        item = new MenuItem(Prop.get(this, commands[i]));
        item.addActionListener(this);
      }
      // The command is the constant itself, not the label, so command can compare it by reference
      // with ==.
      item.setActionCommand(commands[i]);
      menu.add(item);
    }
  }

  /** Checks the items of the current settings, so mode and difficulty act like radio groups. */
  private void updateMenu() {
    MetaData md = exercise.getMetaData();
    // Clicking a checkbox toggles it, but this call overwrites that state. For example, with
    // Fault-Mode set, clicking Normal runs setting(0, …), and this then checks Normal and unchecks
    // Fault.
    check(ActionCommands.subOperationEdit, exercise.getInteractiveMode() == 2);
    for (int i = 0; i < modes.length; i++) check(modes[i], md.getMode() == i);
    for (int i = 0; i < difficulties.length; i++) check(difficulties[i], md.getDifficulty() == i);
  }

  private void check(String command, boolean state) {
    ((CheckboxMenuItem)checks.get(command)).setState(state);
  }

  /** A CheckboxMenuItem dispatches its command. */
  public void itemStateChanged(ItemEvent e) {
    MenuItem item = (MenuItem)e.getSource();
    // A synthesized ActionEvent sends checkbox clicks down the same path as plain items.
    actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand()));
  }

  public void actionPerformed(ActionEvent e) {
    // When actions are not allowed the command is skipped, but updateMenu still runs and undoes
    // the toggle the click made.
    if (exercise.actionsAllowed()) command(e.getActionCommand());
    updateMenu();
  }

  private void command(String c) {
    // md is taken before any reset. For a new file, its mode and difficulty are copied onto the
    // metadata the exercise holds after the reset.
    MetaData md = exercise.getMetaData();
    if (c == ActionCommands.newFile) {
      if (!discard()) return;
      exercise.reset();
      exercise.getMetaData().setMode(md.getMode());
      exercise.getMetaData().setDifficulty(md.getDifficulty());
    }
    else if (c == ActionCommands.openFile) {
      // The file is chosen before asking to discard, so cancelling the chooser leaves the exercise
      // untouched. A null load result also stops before any change.
      File file = choose(true);
      if (file == null || !discard()) return;
      HashMap hm = exercise.load(file.getAbsolutePath());
      if (hm == null) return;
      exercise.load(hm);
      // The filename and the unmodified state are set last, after the commit.
      exercise.commit(new ExerciseUpdateEvent(exercise, 2));
      exercise.setFilename(file.getAbsolutePath());
      exercise.setModified(false);
    }
    else if (c == ActionCommands.saveFile) {
      // A filename still equal to the default means the exercise was never saved, so Save asks for
      // a name.
      if (exercise.getFilename().equals(exercise.getDefaultFilename())) saveAs();
      else save(exercise.getFilename());
    }
    else if (c == ActionCommands.saveAsFile) saveAs();
    else if (c == ActionCommands.dump) {
      OperationRecorder recorder = exercise.getOperationRecorder();
      System.out.println("Todo position: "+recorder.getTodoPosition());
      Vector lines = recorder.save();
      for (int i = 0; i < lines.size(); i++) System.out.println(lines.elementAt(i));
    }
    else if (c == ActionCommands.meta) {
      MetaData.setDisplayMode(1);
      if (md.inputDialog()) exercise.setModified(true);
    }
    else if (c == ActionCommands.automatic) {
      if (!discard()) return;
      // The exercise is generated in memory only, from the current difficulty and mode. A false
      // loadConfig result aborts before the current exercise is changed.
      HashMap hm = new AutoGenerator("FibHeap", Difficulties.getString(md.getDifficulty()),
                                     ExerciseMode.getString(md.getMode()), false).getExercise();
      if (!exercise.loadConfig(hm)) return;
      exercise.load(hm);
      exercise.commit(new ExerciseUpdateEvent(exercise, 2));
      // It gets the default filename and is marked modified, so the next Save asks for a name.
      exercise.setDefaultFilename();
      exercise.setModified(true);
    }
    else if (c == ActionCommands.undo) exercise.undo();
    else if (c == ActionCommands.redo) exercise.redo();
    else if (c == ActionCommands.showHelp) {
      HelpTree.setView(HelpTree.GENEDITOR_VIEW);
      HelpFrame.createAndShowGUI();
    }
    else if (c == ActionCommands.showAbout) AboutFrame.createAndShowGUI();
    else if (c == ActionCommands.exit) {
      if (discard()) System.exit(0);
    }
    else if (c == ActionCommands.subOperationEdit)
      exercise.setInteractiveMode(exercise.getInteractiveMode() == 2 ? 0 : 2);
    // These loops run after the chain for every command that did not return early. The matching
    // index becomes the new mode or difficulty, and the other setting is kept.
    for (int i = 0; i < modes.length; i++) if (c == modes[i]) exercise.setting(i, md.getDifficulty());
    for (int i = 0; i < difficulties.length; i++)
      if (c == difficulties[i]) exercise.setting(md.getMode(), i);
  }

  private void saveAs() {
    File file = choose(false);
    if (file == null) return;
    String name = file.getAbsolutePath();
    // The extension is added unless present in any case. For example, "heap" becomes "heap.xml",
    // while "A.XML" stays as it is. The overwrite check uses the final name.
    if (!name.toLowerCase().endsWith(".xml")) name += ".xml";
    if (new File(name).exists() && !confirm("Overwrite "+name+"?")) return;
    save(name);
  }

  /** Saves when the exercise is ready, else shows what is missing. */
  private void save(String name) {
    // isReadyToSave returns "OK" or a message for the author. The filename changes only after a
    // save is attempted.
    String result = exercise.isReadyToSave();
    if (!result.equals("OK")) {
      GALLATRA.message(result);
      return;
    }
    exercise.save(name);
    exercise.setFilename(name);
  }

  /** The chosen file of an open or save dialog, or null. */
  private File choose(boolean open) {
    // The chooser opens in the exercise's data folder and, through XMLFilter, shows only folders
    // and .xml files.
    JFileChooser chooser = new JFileChooser(exercise.getDataDirectory());
    chooser.setFileFilter(new XMLFilter());
    int state = open ? chooser.showOpenDialog(this) : chooser.showSaveDialog(this);
    return state == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
  }

  /** True when there are no unsaved changes or the author discards them. */
  private boolean discard() {
    // No dialog appears when there are no unsaved changes.
    return !exercise.isModified() || confirm("Discard the changes of the active exercise?");
  }

  private boolean confirm(String text) {
    return JOptionPane.showConfirmDialog(this, text, getTitle(), JOptionPane.YES_NO_OPTION) ==
      JOptionPane.YES_OPTION;
  }
}
