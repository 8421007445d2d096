/*
 * Adds a side panel to an exercise, with TASK and FEEDBACK html panes, five buttons and the
 * operation tree. Presses, links, undo and redo all go to one SimpleFeedback, which must be set
 * through setFeedback or loadWork first. saveWork stores the exercise map together with the
 * cursor, the interactive mode, the feedback's class name and the feedback's data. loadWork reads
 * these back and queues events 5 and 4 around the load.
 */
package gallatra.feedback;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import gallatra.Exercise;
import gallatra.ExerciseUpdateEvent;

/**
 * An exercise worked on with a feedback: the feedback panel with the TASK and FEEDBACK panes, the
 * buttons and the operation tree.
 */
public class FeedbackExercise extends Exercise {
  private SimpleFeedback feedback;
  private JPanel feedbackPanel = new JPanel(new BorderLayout());
  private HashMap panes = new HashMap();
  /** The last message shown in each pane. */
  HashMap messages = new HashMap();
  JButton back = new JButton("Back");
  JButton forward = new JButton("Forward");
  JButton special = new JButton(" ");
  JButton demand = new JButton("Demand");
  JButton giveUp = new JButton("Give up");

  public FeedbackExercise(String plugInName) {
    super(plugInName);
    ActionListener pressed = new ActionListener() {
      public void actionPerformed(ActionEvent a) {
        // While queued items are still playing, presses are dropped, so the feedback never acts on
        // a state that is about to change.
        if (!actionsAllowed()) return;
        if (a.getSource() == back) feedback.backPressed();
        else if (a.getSource() == forward) feedback.forwardPressed();
        else if (a.getSource() == special) feedback.specialPressed();
        else if (a.getSource() == demand) feedback.demandPressed();
        else feedback.giveUpPressed();
      }
    };
    JButton[] each = {back, forward, special, demand, giveUp};
    for (int i = 0; i < each.length; i++) each[i].addActionListener(pressed);
    // Only Demand starts enabled.
    JButton[] off = {back, forward, special, giveUp};
    for (int i = 0; i < off.length; i++) off[i].setEnabled(false);
    JPanel buttons = new JPanel(new GridLayout(3, 1));
    buttons.add(row(back, forward));
    buttons.add(special);
    buttons.add(row(demand, giveUp));
    JPanel lower = new JPanel(new BorderLayout());
    lower.add(buttons, BorderLayout.NORTH);
    lower.add(getTreeOperationView().getPanel(), BorderLayout.CENTER);
    // TASK and FEEDBACK split their space evenly. That pair gets 60% of any extra height, and the
    // buttons and tree get the rest.
    JSplitPane upper = new JSplitPane(JSplitPane.VERTICAL_SPLIT, pane("TASK"), pane("FEEDBACK"));
    upper.setResizeWeight(0.5);
    JSplitPane all = new JSplitPane(JSplitPane.VERTICAL_SPLIT, upper, lower);
    all.setResizeWeight(0.6);
    feedbackPanel.add(all, BorderLayout.CENTER);
  }

  private JPanel row(JComponent a, JComponent b) {
    JPanel p = new JPanel(new GridLayout(1, 2));
    p.add(a);
    p.add(b);
    return p;
  }

  /** An html pane whose links go to the feedback. */
  private JScrollPane pane(String name) {
    JEditorPane pane = new JEditorPane("text/html", "");
    pane.setEditable(false);
    pane.addHyperlinkListener(new HyperlinkListener() {
      public void hyperlinkUpdate(HyperlinkEvent e) {
        // getDescription passes the href exactly as written, so targets that are not URLs still
        // reach the feedback intact.
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) feedback.linkClicked(e.getDescription());
      }
    });
    // The title is the key displayMessage uses to find the pane, so only "TASK" and "FEEDBACK"
    // resolve.
    panes.put(name, pane);
    JScrollPane sp = new JScrollPane(pane);
    sp.setBorder(BorderFactory.createTitledBorder(name));
    return sp;
  }

  void displayMessage(String pane, String msg) {
    messages.put(pane, msg);
    JEditorPane p = (JEditorPane)panes.get(pane);
    p.setText(msg);
    // Scrolls back to the top after the new text is set.
    p.setCaretPosition(0);
  }

  public JPanel getFeedbackPanel() {
    return feedbackPanel;
  }

  public SimpleFeedback getFeedback() {
    return feedback;
  }

  public void setFeedback(SimpleFeedback feedback) {
    this.feedback = feedback;
  }

  /** Undo and Redo do what the feedback's Back and Forward do. */
  public void undo() {
    feedback.backPressed();
  }

  public void redo() {
    feedback.forwardPressed();
  }

  public int getFeedbackBound() {
    // -1 before a feedback exists means there is no offset up to which the tree may show
    // correctness.
    return feedback == null ? -1 : feedback.feedbackBound;
  }

  public Vector addFullLoadedMessage(Vector v) {
    ExerciseUpdateEvent e = new ExerciseUpdateEvent(this, -1);
    // Appended as a message event, so when the vector is committed, listeners see it after the
    // entries queued before it.
    e.setMessage(SimpleFeedback.fullLoaded);
    v.add(e);
    return v;
  }

  /** Writes the work in process: the exercise, its position and the feedback's state. */
  public void saveWork(String filename) {
    HashMap hm = save();
    hm.put("cursor", Integer.valueOf(recorder.getCurrentOffset()));
    hm.put("interactiveMode", Integer.valueOf(getInteractiveMode()));
    hm.put("feedback", feedback.getClass().getName());
    hm.put("feedbackData", feedback.save());
    // The modified flag is cleared only when the write succeeded.
    if (write(hm, filename)) setModified(false);
  }

  /** Resumes saved work with the feedback it was saved with. */
  public void loadWork(HashMap hm) {
    // commit only queues the event. It reaches listeners on a later event-thread turn, after the
    // synchronous loading below has finished, with 4 queued behind it.
    commit(new ExerciseUpdateEvent(this, 5));
    load(hm);
    int start = recorder.getOffset(0, -1);
    getUndoRedo().setStart(recorder.getState(start), start-1);
    setCursor(((Integer)hm.get("cursor")).intValue());
    try {
      // The saved class must have a public constructor taking a FeedbackExercise. Any reflective
      // failure is rethrown as IllegalArgumentException.
      feedback = (SimpleFeedback)Class.forName((String)hm.get("feedback"))
        .getConstructor(FeedbackExercise.class).newInstance(this);
    } catch (ReflectiveOperationException e) {
      throw new IllegalArgumentException(e);
    }
    // Registered before the queued events 5 and 4 play, so the new feedback receives both.
    addExerciseUpdateListener(feedback);
    setInteractiveMode(((Integer)hm.get("interactiveMode")).intValue());
    feedback.load((HashMap)hm.get("feedbackData"));
    commit(new ExerciseUpdateEvent(this, 4));
  }
}
