package gallatra.feedback;

import java.util.HashMap;
import java.util.Vector;

import gallatra.ExerciseUpdateEvent;
import gallatra.ExerciseUpdateListener;
import gallatra.Failure;
import gallatra.OperationRecorder;
import gallatra.feedback.select.FeedbackSelector;
import gallatra.operation.Operation;
import gallatra.operation.OperationQueue;
import gallatra.operation.SimpleOperation;

/**
 * Base of the feedback types: receives the events of the exercise, keeps the position in the
 * exercise, drives the feedback panel and asks the knowledge base.
 */
public abstract class SimpleFeedback implements ExerciseUpdateListener {
  static final String fullLoaded = "EXERCISE_FULL-LOADED";
  public static FeedbackGenerator feedbackGenerator;
  protected FeedbackExercise exercise;
  protected Evaluator evaluator;
  /** The state of the special button, one of the subclass's constants (compared with ==). */
  protected String specialState;
  /** Current offset minus the offset of the first todo Operation. */
  protected int counter = -1;
  /** Index of the current todo Operation, -1 before the first. */
  protected int todoPosition = -1;
  protected OperationQueue initOperationQueue;
  protected OperationQueue todoOperationQueue;
  protected FeedbackObject currentFeedbackObject;
  /** The judgement of the first failure of each todo Operation, indexed by todoPosition. */
  protected Vector firstFailureFeedbackObjects = new Vector();
  /** True when the last performed operation differed from the one recorded there. */
  protected boolean differentOperation;
  /** True once the exercise is loaded and the feedback handles its events. */
  protected boolean configurated;
  /** Up to which offset the operation tree shows correctness. */
  protected int feedbackBound = -1;
  private boolean finished;

  public SimpleFeedback(FeedbackExercise exercise) {
    this.exercise = exercise;
    if (getFeedbackTypeID() == 4) {
      evaluator = new FaultEvaluator();
      // the fault feedback shows the correctness its markCorrectness calls ask for
      feedbackBound = Integer.MAX_VALUE;
    } else evaluator = new Evaluator();
  }

  public void exerciseUpdate(ExerciseUpdateEvent e) {
    if (e.getID() == -1 && fullLoaded.equals(e.getMessage())) finishedLoading();
    else if (e.getID() == -1 && "FAULT_STATE-CONFIG".equals(e.getMessage())) stateConfig();
    if (!configurated) return;
    switch (e.getID()) {
    case ExerciseUpdateEvent.INTERACTIVE:
      differentOperation = e.getValue() != 0;
      // an entry replacing judged ones is not judged yet (a bound of Integer.MAX_VALUE judges all)
      if (differentOperation && feedbackBound < Integer.MAX_VALUE)
        feedbackBound = Math.min(feedbackBound, exercise.getOperationRecorder().getCurrentOffset()-1);
      doInteractiveEvent();
      break;
    case ExerciseUpdateEvent.BACK:
      backEvent();
      break;
    case ExerciseUpdateEvent.FORWARD:
      forwardEvent();
      break;
    case ExerciseUpdateEvent.JUMP:
      jumpEvent(e.getValue());
      break;
    default:
    }
  }

  protected abstract void interactiveEvent();
  protected abstract void specialPressed();
  protected abstract void demandPressed();
  protected abstract void forwardPressed();
  protected abstract void backPressed();
  protected abstract String getFeedbackDescription();
  public abstract int getFeedbackTypeID();

  protected void doInteractiveEvent() {
    counter++;
    interactiveEvent();
  }

  protected void jumpEvent(int delta) {
    counter += delta;
    todoPosition = counter >= 0 ? exercise.getOperationRecorder().getCurrentOperationNr() : -1;
  }

  protected void forwardEvent() {
  }

  protected void backEvent() {
  }

  /** Giving up ends the exercise. */
  protected void giveUpPressed() {
    finishedExercise();
  }

  /** Restores the state of a loaded fault exercise; see FaultFeedback. */
  public void stateConfig() {
  }

  protected void linkClicked(String href) {
    if (href.equals("next") && currentFeedbackObject != null)
      displayMessage("FEEDBACK", makeNextLink(currentFeedbackObject.getNextMessage()));
  }

  /** The exercise is loaded: the position is before the first todo Operation. */
  protected void finishedLoading() {
    OperationRecorder or = exercise.getOperationRecorder();
    counter = or.getCurrentOffset()-or.getOffset(0, -1);
    todoPosition = -1;
    configurated = true;
    exercise.setInteractiveMode(3);
    updateBackForwardButtons();
    setGiveUpEnabled(true);
    displayMessage("FEEDBACK", "");
  }

  public void displayLoadingMessage() {
    displayMessage("FEEDBACK", feedbackGenerator.genMessage("information.gif", "Loading exercise ..."));
    setSpecialEnabled(false);
    setBackEnabled(false);
    setForwardEnabled(false);
    setGiveUpEnabled(false);
  }

  /** Judges the current entry with the knowledge base. */
  protected FeedbackObject callKB() {
    currentFeedbackObject = feedbackGenerator.genFeedback(exercise.getOperationRecorder().getCurrentOffset());
    return currentFeedbackObject;
  }

  /** Keeps the judgement of the first failure of the current Operation. */
  protected void checkForFailure() {
    if (todoPosition < 0) return;
    Failure f = feedbackGenerator.getKBFormulaEvaluator().getFailure();
    if (firstFailureFeedbackObjects.size() <= todoPosition) firstFailureFeedbackObjects.setSize(todoPosition+1);
    if (f != null && f.getDescription() != 1 && firstFailureFeedbackObjects.elementAt(todoPosition) == null)
      firstFailureFeedbackObjects.setElementAt(feedbackGenerator.genFeedback(f.getOffset()), todoPosition);
  }

  /** Drops the judgements from the current Operation on. */
  protected void cutFirstFailureFeedbackObjects() {
    if (firstFailureFeedbackObjects.size() > todoPosition)
      firstFailureFeedbackObjects.setSize(Math.max(0, todoPosition));
  }

  protected String makeNextLink(String msg) {
    return makeNextLink(msg, exercise.getOperationRecorder().getCurrentOperation());
  }

  /** Adds a link that shows the next message of the current feedback object. */
  protected String makeNextLink(String msg, Object op) {
    return msg + "<p><a href='next'>Next ...</a>" +
      (op == null ? "" : " (" + ((SimpleOperation)op).out() + ")") + "</p>";
  }

  protected void setFeedbackBound() {
    feedbackBound = exercise.getOperationRecorder().getCurrentOffset();
  }

  protected void updateBackForwardButtons() {
    setBackEnabled(counter >= 0);
    setForwardEnabled(exercise.getOperationRecorder().getNextOperation() != null);
  }

  protected void updateTaskMessage() {
    displayMessage("TASK", genOpToPerformMessage() + getFeedbackDescription());
  }

  private String genList(String text) {
    String msg = feedbackGenerator.genMessage("explanation.gif", text) + "<ol>";
    for (int i = 0; todoOperationQueue != null && i < todoOperationQueue.length(); i++) {
      String op = todoOperationQueue.get(i).out();
      msg += "<li>" + (i == todoPosition ? "<b>" + op + "</b>" : op) + "</li>";
    }
    return msg + "</ol>";
  }

  protected String genOpToPerformMessage() {
    return genList("<b>Task:</b> Perform the SubOperations of the following Operations:");
  }

  protected String genOpToPerformFalseMessage() {
    return genList("<b>Task:</b> The following Operations were performed, and a SubOperation " +
                   "is incorrect. Find the first failure.");
  }

  protected void displayMessage(String pane, String msg) {
    exercise.displayMessage(pane, msg);
  }

  protected void setSpecialButtonText(String text) {
    exercise.special.setText(text);
  }

  protected void setSpecialEnabled(boolean b) {
    exercise.special.setEnabled(b);
  }

  protected void setBackEnabled(boolean b) {
    exercise.back.setEnabled(b);
  }

  protected void setForwardEnabled(boolean b) {
    exercise.forward.setEnabled(b);
  }

  protected void setGiveUpEnabled(boolean b) {
    exercise.giveUp.setEnabled(b);
  }

  protected void setBackButtonText(String text) {
    exercise.back.setText(text);
  }

  protected void setForwardButtonText(String text) {
    exercise.forward.setText(text);
  }

  public void setInitOperationQueue(OperationQueue oq) {
    initOperationQueue = oq;
  }

  public void setTodoOperationQueue(OperationQueue oq) {
    todoOperationQueue = oq;
  }

  public OperationQueue getTodoOperationQueue() {
    return todoOperationQueue;
  }

  public FeedbackGenerator getFeedbackGenerator() {
    return feedbackGenerator;
  }

  /** Ends the exercise: nothing more may be performed, and the result is shown. */
  protected void finishedExercise() {
    finished = true;
    exercise.getMetaData().setEditorState("completed");
    exercise.setInteractiveMode(3);
    setSpecialEnabled(false);
    setBackEnabled(false);
    setForwardEnabled(false);
    setGiveUpEnabled(false);
    exercise.getTreeOperationView().disableJumping();
    displayMessage("FEEDBACK", feedbackGenerator.genMessage("information.gif",
        "<b>Exercise finished.</b>", null, evaluator.getResult()));
  }

  public boolean exerciseFinished() {
    return finished;
  }

  /** Hands the running exercise on to another feedback, which takes up the current position. */
  public void switchTo(SimpleFeedback feedback, boolean showMessage) {
    feedback.counter = counter;
    feedback.initOperationQueue = initOperationQueue;
    feedback.setTodoOperationQueue(todoOperationQueue);
    feedback.firstFailureFeedbackObjects = firstFailureFeedbackObjects;
    feedback.configurated = configurated;
    feedback.evaluator.setLog(evaluator.getLog());
    exercise.removeExerciseUpdateListener(this);
    exercise.addExerciseUpdateListener(feedback);
    String name = FeedbackSelector.getFeedbackTypeNameFromID(feedback.getFeedbackTypeID());
    exercise.getMetaData().setEditorFeedback(name);
    feedback.setSpecialEnabled(true);
    feedback.jumpEvent(0);
    feedback.updateTaskMessage();
    if (showMessage)
      feedback.displayMessage("FEEDBACK", feedbackGenerator.genMessage("information.gif",
          "The feedback is now <b>" + name + "</b>."));
  }

  public HashMap save() {
    HashMap hm = new HashMap();
    hm.put("counter", Integer.valueOf(counter));
    hm.put("todoPosition", Integer.valueOf(todoPosition));
    hm.put("specialState", specialState);
    hm.put("feedbackBound", Integer.valueOf(feedbackBound));
    hm.put("todoOperationQueue", OperationRecorder.save(todoOperationQueue));
    hm.put("firstFailureFeedbackObjects", firstFailureFeedbackObjects);
    hm.put("currentFeedbackObject", currentFeedbackObject);
    hm.put("evaluation", evaluator.getLog());
    hm.put("messages", exercise.messages.clone());
    hm.put("specialText", exercise.special.getText());
    hm.put("specialEnabled", Boolean.valueOf(exercise.special.isEnabled()));
    return hm;
  }

  public void load(HashMap hm) {
    counter = ((Integer)hm.get("counter")).intValue();
    todoPosition = ((Integer)hm.get("todoPosition")).intValue();
    // specialState is compared with ==, so the restored string must be the interned constant
    specialState = ((String)hm.get("specialState")).intern();
    feedbackBound = ((Integer)hm.get("feedbackBound")).intValue();
    OperationQueue oq = new OperationQueue();
    Vector ops = OperationRecorder.load((Vector)hm.get("todoOperationQueue"));
    for (int i = 0; i < ops.size(); i++) {
      // todo Operations are opened, not run by themselves (openExercise), and stay so when reopened
      ((Operation)ops.elementAt(i)).setExecution(false);
      oq.add((SimpleOperation)ops.elementAt(i));
    }
    setTodoOperationQueue(oq);
    firstFailureFeedbackObjects = (Vector)hm.get("firstFailureFeedbackObjects");
    currentFeedbackObject = (FeedbackObject)hm.get("currentFeedbackObject");
    evaluator.setLog((Vector)hm.get("evaluation"));
    HashMap messages = (HashMap)hm.get("messages");
    displayMessage("TASK", (String)messages.get("TASK"));
    displayMessage("FEEDBACK", (String)messages.get("FEEDBACK"));
    setSpecialButtonText((String)hm.get("specialText"));
    setSpecialEnabled(((Boolean)hm.get("specialEnabled")).booleanValue());
    setGiveUpEnabled(true);
    configurated = true;
    updateBackForwardButtons();
    if (counter >= 0) exercise.getTreeOperationView().enableJumping();
  }
}
