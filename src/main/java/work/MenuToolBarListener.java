/*
 * Handles the toolbar and menu commands for one FeedbackExercise: opening, generating and saving
 * exercises, editing metadata, switching feedback, undo, redo, help and about. An exercise comes
 * either from an XML file picked in a shared JFileChooser or from an AutoGenerator configuration,
 * and both paths end in openExercise, which rebuilds the operation recorder, chooses the feedback
 * and commits the loading sequence. The selector components are created once and reused in every
 * dialog, so earlier choices stay selected. Every path that replaces the exercise first asks
 * dialogDiscardActiveExercise, which only prompts when the exercise is modified.
 */
package work;

import generation.AutoGenerator;

import help.HelpFrame;
import help.HelpTree;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import jedas.Jedas;

import gallatra.AboutFrame;
import gallatra.Difficulties;
import gallatra.ExerciseMode;
import gallatra.ExerciseUpdateEvent;
import gallatra.GALLATRA;
import gallatra.MetaData;
import gallatra.OperationRecorder;
import gallatra.feedback.FeedbackExercise;
import gallatra.feedback.SimpleFeedback;
import gallatra.feedback.select.DifficultySelector;
import gallatra.feedback.select.FeedbackSelector;
import gallatra.feedback.select.ModeSelector;
import gallatra.feedback.select.PlugInSelector;
import gallatra.feedback.types.DemandFeedback;
import gallatra.feedback.types.ErrorFlagging;
import gallatra.feedback.types.FaultFeedback;
import gallatra.feedback.types.ImmediateFeedbackAndErrorCorrection;
import gallatra.feedback.types.NoTutor;
import gallatra.operation.Operation;
import gallatra.operation.SimpleOperation;
import gallatra.utils.FileLocation;
import gallatra.utils.PreviewPanel;
import gallatra.utils.Prop;
import gallatra.utils.XMLFilter;

/*
This Class is the main EventListener for the Buttons and MenuItems of WorkEditor.
*/

public class MenuToolBarListener implements ActionListener {

  /**
   * The single exercise every command acts on; it is also the source of the plug-in handler for
   * the plug-in selector.
   */
  private FeedbackExercise exercise;
  private Vector editTabs;
  private JFileChooser fileChooser;
  /**
   * Accessory of fileChooser, refreshed by the property listener below whenever an XML file is
   * selected.
   */
  private PreviewPanel previewPanel = new PreviewPanel();

  /**
   * feedbackSelector is placed in both the generator dialog and the feedback dialog, and
   * switchFeedback reads its current type, treating -1 as no exercise loaded.
   */
  private PlugInSelector plugInSelector;
  private DifficultySelector difficultySelector;
  private ModeSelector modeSelector;
  private FeedbackSelector feedbackSelector;

  public MenuToolBarListener(FeedbackExercise exercise) {
    this.exercise = exercise;
    // Initialize the selectors
    plugInSelector = new PlugInSelector(exercise.getPlugInHandler());
    difficultySelector = new DifficultySelector();
    modeSelector = new ModeSelector();
    feedbackSelector = new FeedbackSelector();

    // create a FileChooser for the open dialog
    fileChooser = new JFileChooser(FileLocation.unworkedPath);
    fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    fileChooser.addChoosableFileFilter(new XMLFilter());
    fileChooser.setMultiSelectionEnabled(false);
    fileChooser.setAccessory(previewPanel);
    // Previews only files whose extension is xml in any case: "/ex/a.XML" gives "xml", while
    // "/ex/notes." has its dot at the last index and so no extension.
    fileChooser.addPropertyChangeListener( new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent e){
        if (e.getPropertyName().equals(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY)) {
          File f = (File)e.getNewValue();
          // The new value is null when the selection is cleared.
          if (f == null) return;
          String s=f.getPath();
          String extension = null;
          int i = s.lastIndexOf('.');
          if (i>0 &&  i<s.length()-1)
            extension = s.substring(i+1).toLowerCase();
          if (extension!=null && extension.equals("xml")) {
            previewPanel.configure(f);
          }
        }
      }
    });
  }

  /**
   * Eventreaction of the user-prompt
   */

  public void actionPerformed(ActionEvent e){
    // While the exercise forbids actions, every command, including exit, is ignored.
    if (!exercise.actionsAllowed()) return;

    String s = e.getActionCommand();
    // Commands are compared by reference, so senders must pass these very constants as action
    // commands, as TopToolBar does.
    if(s == ActionCommands.newFile) {
      // Display mode 1 applies only while the file is chosen. The default filename of an opened
      // file then forces Save As, because saveFile refuses it.
      MetaData.setDisplayMode(1);
      // New exercises are picked from the unworked folder, while open and save start in the
      // in-process folder.
      fileChooser.setCurrentDirectory(new File(FileLocation.unworkedPath));
      boolean opened = openFile();
      MetaData.setDisplayMode(2);
      if (opened) exercise.setFilename(exercise.getDefaultFilename());
    }
    else if(s == ActionCommands.newAutoFile) {
      openAutoGeneratorFile();
    }
    else if(s == ActionCommands.openFile){
      MetaData.setDisplayMode(2);
      fileChooser.setCurrentDirectory(new File(FileLocation.inProcessPath));
      openFile();
    }
    else if(s == ActionCommands.saveFile){
      if (!exerciseLoaded()) return;
      SimpleFeedback actFeedback = exercise.getFeedback();
      // A finished exercise is neither saved nor switched, and no message is shown.
      if (actFeedback.exerciseFinished()) return;
      saveFile(exercise.getFilename());
    }
    else if(s == ActionCommands.saveAsFile){
      if (!exerciseLoaded()) return;
      SimpleFeedback actFeedback = exercise.getFeedback();
      if (actFeedback.exerciseFinished()) return;
      fileChooser.setCurrentDirectory(new File(FileLocation.inProcessPath));
      saveAsFile();
    }
    else if(s == ActionCommands.meta) {
      if (!exerciseLoaded()) return;
      // inputDialog returns true when the metadata changed; marking the exercise modified makes
      // later open or exit ask before discarding.
      boolean mod = exercise.getMetaData().inputDialog();
      if (mod) {
        exercise.setModified(true);
      }
    }
    else if(s == ActionCommands.exit){
      // Quits only when nothing is modified or the user answers Yes.
      if(dialogDiscardActiveExercise()) System.exit(0);
    }
    else if(s == ActionCommands.reloadKB) {
      // Reloads the knowledge base through the current feedback's generator, with no check that an
      // exercise is loaded.
      exercise.getFeedback().getFeedbackGenerator().loadKB();
    }
    else if(s == ActionCommands.switchFeedback ) {
      if (!exerciseLoaded()) return;
      SimpleFeedback actFeedback = exercise.getFeedback();
      if (actFeedback.exerciseFinished()) return;

      // Fault feedback is the one created for mode-1 exercises in openExercise, and it cannot be
      // replaced.
      if (actFeedback instanceof FaultFeedback) {
        JOptionPane.showMessageDialog( GALLATRA.getApplicationMainFrame(),
          "No Feedback-Switching for Fault-Mode-Exercises possible");
        return;
      }

      int actFeedbackType = feedbackSelector.getFeedbackType();
      if (actFeedbackType == -1) {
        JOptionPane.showMessageDialog( GALLATRA.getApplicationMainFrame(),
          "No exercise loaded!"+"\n\n=> No Feedback-Type change possible!");
        return;
      }

      // The feedback dialog has no cancel, so the type showing when it closes is always applied;
      // createFeedback returns null for a type outside 0 to 3.
      int feedbackType = showFeedbackSelector();
      SimpleFeedback feedback = createFeedback(feedbackType);

      // The exercise holds the new feedback before the old one hands over to it through switchTo.
      exercise.setFeedback(feedback);
      actFeedback.switchTo(feedback,true);

    }
    else if(s == ActionCommands.undo) {
      SimpleFeedback actFeedback = exercise.getFeedback();
      // A feedback type ID of 4 disables undo and redo, as does a finished exercise.
      if (actFeedback.getFeedbackTypeID() == 4 ) return;
      if (actFeedback.exerciseFinished()) return;
      exercise.undo();
    }
    else if(s == ActionCommands.redo) {
      SimpleFeedback actFeedback = exercise.getFeedback();
      if (actFeedback.getFeedbackTypeID() == 4 ) return;
      if (actFeedback.exerciseFinished()) return;
      exercise.redo();
    }
    else if(s == ActionCommands.showAbout) {
      AboutFrame.createAndShowGUI();
    }
    else if(s==ActionCommands.showHelp) {
      HelpTree.setView(HelpTree.WORKEDITOR_VIEW);
      HelpFrame.createAndShowGUI();
    }
  }

  private boolean exerciseLoaded() {
    if (exercise.getFeedback().getTodoOperationQueue() == null) {
      JOptionPane.showMessageDialog( GALLATRA.getApplicationMainFrame(), "Please load a exercise!");
      return false;
    }
    else return true;
  }

  /**
   * After the discard check, clears the exercise, redraws through Jedas and gives it the default
   * filename, which saveFile refuses, so its first save has to go through Save As.
   */
  private boolean newFile(){
    if ( !dialogDiscardActiveExercise() ) return false;
    
    exercise.reset();

    Jedas.updateDisplay();

    exercise.setDefaultFilename();
    updateFilenameLabel();
    return true;
  }

  /**
   * Lets the user pick plug-in, difficulty, mode and feedback type, generates an exercise
   * configuration and opens it with the chosen feedback type.
   */
  private void openAutoGeneratorFile() {
    if(!dialogDiscardActiveExercise()) return;

    JPanel p = new JPanel();
    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    p.setLayout(gbl);
    c.fill = GridBagConstraints.BOTH;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.insets = new Insets(2, 2, 2, 2);
    c.gridx = 0; c.gridy = 0;
    c.gridwidth = 1; c.gridheight = 1;

    // The label spans the four columns that the selectors fill in row 1, from left to right.
    c.gridwidth = 4;
    JLabel label = new JLabel("Please specify what kind of exercise you want to generate!");
    p.add(label);
    gbl.setConstraints(label,c);

    c.gridwidth = 1;
    c.gridy = 1;
    p.add(plugInSelector);
    gbl.setConstraints(plugInSelector,c);

    c.gridx = 1;
    p.add(difficultySelector);
    gbl.setConstraints(difficultySelector,c);

    c.gridx = 2;
    p.add(modeSelector);
    gbl.setConstraints(modeSelector,c);

    c.gridx = 3;
    p.add(feedbackSelector);
    gbl.setConstraints(feedbackSelector,c);

    int result;
    result = JOptionPane.showConfirmDialog(GALLATRA.getApplicationMainFrame(), p, 
        "Select Properties", JOptionPane.OK_CANCEL_OPTION);
    // Cancel or closing the dialog leaves the current exercise untouched.
    if (result!= JOptionPane.OK_OPTION) return;
      
      
    String type = plugInSelector.getPlugInName();
    // Selector indices are turned into the names AutoGenerator expects by Difficulties and
    // ExerciseMode.
    String diff = Difficulties.getString(difficultySelector.getDifficulty());
    String mode = ExerciseMode.getString(modeSelector.getMode());
      
    int feedbackType = feedbackSelector.getFeedbackType();
    AutoGenerator ag = new AutoGenerator(type,diff,mode,false);
    HashMap hm = ag.getExercise();

    // The first loadConfig only decides whether to go on, so a failed configuration returns before
    // the current exercise is reset; it is loaded again after the reset.
    boolean ok = exercise.loadConfig(hm);
    // An Error occured ...
    if (!ok) return; 

    exercise.reset();
    // The outgoing feedback stops receiving update events; openExercise registers the new one.
    exercise.removeExerciseUpdateListener(exercise.getFeedback());
    exercise.loadConfig(hm);
    // A given feedback type, unlike the -1 passed for files, keeps openExercise from asking again
    // in mode 0.
    openExercise(hm,feedbackType);
  }

  /**
   * Only a regular, approved file replaces the current exercise. Unsaved changes must be discarded
   * first. Returns true when a file was opened.
   */
  private boolean openFile(){
    if ( !dialogDiscardActiveExercise() ) return false;

    // Returns false on cancel and on a selection that is not an existing regular file, such as a
    // directory.
    int state = fileChooser.showOpenDialog(null);
    if(state == JFileChooser.APPROVE_OPTION){
      File file = fileChooser.getSelectedFile();
      if (file.isFile()) {
        exercise.reset();
        exercise.removeExerciseUpdateListener(exercise.getFeedback());

        openFile(file);
        return true;
      }
    }
    return false;
  }

  private void openFile(File file) {
    Vector opVector = null;
    // The absolute path becomes the exercise filename before loading, so the window title and
    // saveFile use it.
    exercise.setFilename(file.getAbsolutePath());
    HashMap hm = exercise.load(exercise.getFilename());
    openExercise(hm,-1);
  }

  /**
   * Branches on the editor state in the metadata: "unworked" builds a fresh working exercise, "in
   * process" restores saved work through loadWork, and any other state is refused with a message.
   * Returns false only for a null map or an unknown mode.
   */
  private boolean openExercise(HashMap hm, int feedbackType) {
    if(hm == null) {
      return false;
    }

    String editorState = exercise.getMetaData().getEditorState();

    if (editorState.equals("unworked")) {

      exercise.load(hm);

      OperationRecorder or = exercise.getOperationRecorder();
      Vector initOps = or.getInitOperationQueue().toVector();
      Vector todoOps = or.getTodoOperationQueue().toVector();

      // mark all todo operations as not executed
      Enumeration en=todoOps.elements();
      // Only Operation instances carry an execution flag, so other SimpleOperations pass through
      // unchanged.
      while (en.hasMoreElements()) {
        SimpleOperation so = (SimpleOperation)en.nextElement();
        if (so instanceof Operation) {
          Operation o = (Operation)so;
          if(o.isExecuted()) {
            o.setExecution(false);
          }
        }
      }

      // rebuild the recorder with the init operations followed by the todo operations
      or.clear();

      or.addOperations(initOps);
      or.goInTodoMode();
      or.addOperations(todoOps);

      MetaData metaData = exercise.getMetaData();
      int mode = metaData.getMode();

      // create Feedback with or for this exercise
      SimpleFeedback feedback = null;
      // Mode 0 uses the passed feedback type, asking the user when it is -1; mode 1 always uses
      // FaultFeedback; any other mode aborts before the metadata is changed.
      if (mode == 0) {
        if (feedbackType == -1) feedbackType = showFeedbackSelector();
        feedback = createFeedback(feedbackType);
        feedback.setInitOperationQueue(or.getInitOperationQueue());
        feedback.setTodoOperationQueue(or.getTodoOperationQueue());
      }
      else if (mode == 1) {
        feedback = new FaultFeedback(exercise);
        feedback.setInitOperationQueue(or.getInitOperationQueue());
        feedback.setTodoOperationQueue(or.getTodoOperationQueue());
      }
      else {
        JOptionPane.showMessageDialog( GALLATRA.getApplicationMainFrame(), "Unknown mode!");
        return false;
      }

      // The state moves to "in process", the value that sends a later open of this exercise to
      // loadWork instead of this branch.
      metaData.setEditorName("<Please enter your name!>");
      metaData.actualizeEditorDate();
      metaData.setEditorFeedback(FeedbackSelector.getFeedbackTypeNameFromID(feedback.getFeedbackTypeID()));
      metaData.setEditorState("in process");

      // The new feedback is registered for update events, pairing with the removal the callers do
      // before loading.
      exercise.addExerciseUpdateListener(feedback);
      exercise.setFeedback(feedback);

      feedback.displayLoadingMessage();

      // events and init operations committed to load the exercise
      Vector exOps = new Vector();

      exOps.add(new ExerciseUpdateEvent(exercise,5));

      // Vector.clone gives a separate list of the same operations, which the commit below still
      // uses after the recorder is cleared.
      exOps.addAll((Vector)or.getInitOperations().clone());
      // switch the queues to todo mode
      ExerciseUpdateEvent eue = new ExerciseUpdateEvent(exercise,-1);
      eue.setMessage("GO_IN_TODO-MODE");
      exOps.add(eue);
      exOps.add(new ExerciseUpdateEvent(exercise,2));
      exOps.add(new ExerciseUpdateEvent(exercise,6));
      exOps.add(new ExerciseUpdateEvent(exercise,4));
      exOps = exercise.addFullLoadedMessage(exOps);

      // Undo history and recorder are emptied just before the commit, so nothing from the previous
      // exercise remains in them.
      exercise.getUndoRedo().clear();
      exercise.setDSObject(exercise.getUndoRedo().getDSObject());
      or.clear();

      exercise.commit(exOps);

    }
    else if (editorState.equals("in process")) {
      exercise.loadWork(hm);
    }
    else {
      JOptionPane.showMessageDialog( GALLATRA.getApplicationMainFrame(), "Cant load a completed exercise.");
    }
    return true;
  }

  /**
   * Shows the shared feedbackSelector in a plain message dialog and returns its type once the
   * dialog closes; there is no cancel.
   */
  protected int showFeedbackSelector(){
    JPanel p = new JPanel();
    p.setLayout(new BorderLayout(0,10));

    JLabel label = new JLabel("Please select a Feedback-Type ...");
    p.add(label,BorderLayout.NORTH);
    p.add(feedbackSelector,BorderLayout.CENTER);

    JOptionPane.showMessageDialog( GALLATRA.getApplicationMainFrame(), p);

    return feedbackSelector.getFeedbackType();
  }

  /**
   * Maps 0 to immediate feedback with error correction, 1 to error flagging, 2 to demand feedback
   * and 3 to no tutor; any other value returns null.
   */
  private SimpleFeedback createFeedback(int feedbackType) {
    Object o = null;
    switch (feedbackType) {
      case 0 : {
        o = new ImmediateFeedbackAndErrorCorrection(exercise);
        break;
      }
      case 1 : {
        o = new ErrorFlagging(exercise);
        break;
      }
      case 2 : {
        o = new DemandFeedback(exercise);
        break;
      }
      case 3 : {
        o = new NoTutor(exercise);
        break;
      }
    }
    return (SimpleFeedback)o;
  }

  private void saveFile(String fname) {

    // The default filename marks an exercise never saved under its own name, so the user is sent
    // to Save As.
    if (fname.equals(exercise.getDefaultFilename())) {
      JOptionPane.showMessageDialog( GALLATRA.getApplicationMainFrame(), Prop.get(this,"DialogChooseSaveAs"));
      return;
    }

    // The metadata dialog runs on every save, and whether it changed anything is not used here.
    exercise.getMetaData().inputDialog();
    exercise.saveWork(fname);
    exercise.setFilename(fname);
    updateFilenameLabel();
  }

  private void saveAsFile() {
    int state = fileChooser.showSaveDialog(null);
    if(state == JFileChooser.APPROVE_OPTION){
      File file = fileChooser.getSelectedFile();
      if(file == null) return;
      String fname = file.getAbsolutePath();
      // Adds the extension when missing, case-insensitively: "ex" becomes "ex.xml", while "ex.XML"
      // stays unchanged.
      if(!fname.toLowerCase().endsWith(".xml")) fname += ".xml";
      // Overwriting an existing file needs Yes; any other answer shows the not-saved message and
      // saves nothing.
      if(new File(fname).exists() && !dialogExistsOverwrite(fname) ) {
        JOptionPane.showMessageDialog( GALLATRA.getApplicationMainFrame(), Prop.get(this,"FileNotSaved"));
        return;
      }
      exercise.getMetaData().inputDialog();
      exercise.saveWork(fname);
      exercise.setFilename(fname);
      updateFilenameLabel();
    }
  }

  private void updateFilenameLabel() {
  }

  /**
   * The FILENAME placeholder in the property text is replaced by the full path; only Yes returns
   * true, while No, Cancel and closing the dialog return false.
   */
  private boolean dialogExistsOverwrite(String filename) {
    String s = Prop.get(this,"DialogExistsOverwrite");
    s = s.replace("FILENAME",filename);
    int result = JOptionPane.showConfirmDialog( GALLATRA.getApplicationMainFrame(), s,
        Prop.get(this,"DialogExistsOverwriteTitle"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
    if(result == JOptionPane.YES_OPTION) return true;
    else return false;
  }

  private boolean dialogDiscardActiveExercise() {
    // An unmodified exercise is discarded without asking; a modified one needs Yes.
    if ( ! exercise.isModified() ) return true;
    String s = Prop.get(this,"DialogDiscardActiveExercise");
    int result = JOptionPane.showConfirmDialog( GALLATRA.getApplicationMainFrame(), s,
        Prop.get(this,"DialogDiscardActiveExerciseTitle"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
    if(result == JOptionPane.YES_OPTION) return true;
    else return false;
  }
}
