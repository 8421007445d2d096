package gallatra;

/**
 * Marks the exercise modified when the user changes it or its settings; loading does not count.
 */
public class ModifiedDetector implements ExerciseUpdateListener {
  private Exercise exercise;
  private boolean loading;

  public ModifiedDetector(Exercise exercise) {
    this.exercise = exercise;
  }

  public void exerciseUpdate(ExerciseUpdateEvent e) {
    int id = e.getID();
    if (id == 5) loading = true;
    else if (id == 4) {
      loading = false;
      exercise.setModified(false);
    }
    else if (!loading && (id == 11 || id == 12 ||
                          id >= ExerciseUpdateEvent.INTERACTIVE && id <= ExerciseUpdateEvent.JUMP))
      exercise.setModified(true);
  }
}
