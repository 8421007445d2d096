/*
 * Builds and shows the editor window: it registers itself as the application main frame, creates
 * one FeedbackExercise with a NoTutor feedback and a static FeedbackGenerator, and lays out the
 * toolbar, the menu and a split pane with the Jedas panel on the left and the feedback panel on
 * the right. A single MenuToolBarListener serves both toolbar and menu. As an update listener, it
 * puts the exercise's file name in the window title.
 */
package work;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import gallatra.ExerciseUpdateEvent;
import gallatra.ExerciseUpdateListener;
import gallatra.GALLATRA;
import gallatra.MetaData;
import gallatra.ModifiedDetector;
import gallatra.feedback.FeedbackExercise;
import gallatra.feedback.FeedbackGenerator;
import gallatra.feedback.SimpleFeedback;
import gallatra.feedback.types.NoTutor;
import gallatra.utils.FileLocation;
import gallatra.utils.MyWindowListener;

/*

Construction of the MainPanel

*/

public class WorkEditor extends JFrame  implements ExerciseUpdateListener {

  /**
   * Used alone until a file is loaded, then as the suffix after the file name.
   */
  private String frameTitle = "MA&DA WorkEditor V1.01";

  public static void main(String [] args) {
    new WorkEditor();
  }

  public WorkEditor() {
    // Set the new frame as the application-main-frame
    GALLATRA.setApplicationMainFrame(this);

    // Set before TopToolBar is built, because the toolbar reads the flag only in its constructor.
    ActionCommands.showReloadKBButton = false;

    FileLocation.config();

    // Note: the eventListener is addionally added below!
    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

    FeedbackExercise exercise = new FeedbackExercise("FibHeap");
    exercise.addExerciseUpdateListener(this);

    exercise.setInteractiveMode(3);

    // Note: we also need this function for the work-editor
    exercise.addExerciseUpdateListener(new ModifiedDetector(exercise));

    addWindowListener(new MyWindowListener(exercise));

    Container contentPane = getContentPane();

    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new BorderLayout());


    // The generator is a static field, so every feedback created later, including those made by
    // MenuToolBarListener, shares it.
    SimpleFeedback.feedbackGenerator = new FeedbackGenerator(exercise);
    SimpleFeedback feedback = new NoTutor(exercise);
    exercise.setFeedback(feedback);

    // Create the toolbar and the menubar
    MenuToolBarListener menuToolBarListener = new MenuToolBarListener(exercise);

    mainPanel.add(new TopToolBar(menuToolBarListener), BorderLayout.NORTH);
    setMenuBar(new WorkMenu(menuToolBarListener));

    // Configure the SplitPanes 
    JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    splitPane.setRightComponent(exercise.getFeedbackPanel());
    splitPane.setLeftComponent(exercise.jedasPanel);
    splitPane.setOneTouchExpandable(true);
    // minimum sizes of both sides of the split pane
    exercise.getFeedbackPanel().setMinimumSize(new Dimension(240,50));
    exercise.jedasPanel.setMinimumSize(new Dimension(280,50));

    mainPanel.add(splitPane,"Center");


    contentPane.add(mainPanel, BorderLayout.CENTER);

    exercise.jedasPanel.setMessage("Please load an exercise...");

    // setup the graphics and the Frame
    setBounds(0, 0,800,550);

    setTitle(frameTitle);

    setVisible(true);

    // The split pane gives 540 of the frame's 800 pixels of width to the Jedas side.
    splitPane.setDividerLocation(540);

    MetaData.setDisplayMode(2);
  }

  /**
   * Only events with ID 1 change the title; backslashes become slashes so the last path segment is
   * found, and "C:\ex\a.xml" puts "a.xml" before the frame title.
   */
  public void exerciseUpdate(ExerciseUpdateEvent e){
    if (e.getID() != 1) return;
    String filename = e.getExercise().getFilename();
    filename = filename.replace('\\','/');
    filename = filename.substring(filename.lastIndexOf("/")+1);
    setTitle(filename+" - "+frameTitle);
  }

}
