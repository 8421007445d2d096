package gallatra;

/**
 * An event of an exercise. IDs: 1 filename changed, 2 data structure changed as a whole, 3 list of
 * operations changed, 4 loading done, 5 loading starts, 6 current state starts the history,
 * 7 interactive (value 1 when the operation differed), 8 back, 9 forward, 10 jump (value: delta),
 * 11 settings changed, 12 clear the entries after current offset + value, -1 a message.
 */
public class ExerciseUpdateEvent {
  public static final int INTERACTIVE = 7;
  public static final int BACK = 8;
  public static final int FORWARD = 9;
  public static final int JUMP = 10;

  private Exercise exercise;
  private int id;
  private int value;
  private String message;

  public ExerciseUpdateEvent(Exercise exercise, int id) {
    this.exercise = exercise;
    this.id = id;
  }

  public int getID() {
    return id;
  }

  public Exercise getExercise() {
    return exercise;
  }

  /** True when the data structure may have changed. */
  public boolean dsChanged() {
    return id == 2 || id == 12 || (id >= INTERACTIVE && id <= JUMP);
  }

  public void setValue(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public String getMessage() {
    return message;
  }
}
