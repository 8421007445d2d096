package gallatra.generation;

import gallatra.Exercise;
import gallatra.ExerciseUpdateEvent;
import gallatra.Failure;
import gallatra.OperationRecorder;
import gallatra.utils.FileLocation;

/**
 * An exercise being made: its author records Operations (interactive mode 0), or Operations and
 * their SubOperations by hand (mode 2, how fault-mode exercises are made).
 */
public class GenExercise extends Exercise {
  /** The todo position when the exercise was last unmodified. */
  private int savedTodoPosition;

  public GenExercise(String plugInName) {
    super(plugInName);
  }

  /** Moving the todo position (ExerciseTab) is a change too. */
  public boolean isModified() {
    return super.isModified() || getOperationRecorder().getTodoPosition() != savedTodoPosition;
  }

  public void setModified(boolean modified) {
    super.setModified(modified);
    if (!modified) savedTodoPosition = getOperationRecorder().getTodoPosition();
  }

  /** Sets mode and difficulty and tells the listeners (a change, see ModifiedDetector). */
  public void setting(int mode, int difficulty) {
    getMetaData().setMode(mode);
    getMetaData().setDifficulty(difficulty);
    sendExerciseUpdateMessages(new ExerciseUpdateEvent(this, 11));
  }

  public int getMode() {
    return getMetaData().getMode();
  }

  public String getDataDirectory() {
    return FileLocation.unworkedPath;
  }

  /** "OK", or what is missing before the exercise can be saved. */
  public String isReadyToSave() {
    OperationRecorder or = getOperationRecorder();
    Failure f = or.getUnlimitedFailure(0);
    if (or.getTodoOperationQueue().length() == 0)
      return "There are no todo Operations: mark where the exercise starts.";
    if (getMode() == 0 && f != null)
      return "A Normal-Mode exercise must be correct, but it holds a failure:\n" + f.getDescriptionString();
    if (getMode() == 1 && f == null)
      return "A Fault-Mode exercise needs a failure: perform a false SubOperation in SubOperation-edit mode.";
    if (getMode() == 1 && (f.getOffset() < or.getOffset(0, -1) || f.getOffset() >= or.size()))
      return "The failure must lie in a todo Operation, before the end of the exercise.";
    return "OK";
  }

  /** Writes the exercise as an unworked exercise file. */
  public void save(String filename) {
    getMetaData().setEditorState("unworked");
    if (write(save(), filename)) setModified(false);
  }
}
