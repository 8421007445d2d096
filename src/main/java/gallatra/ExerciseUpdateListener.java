package gallatra;

/**
 * Is told of every ExerciseUpdateEvent of an exercise.
 */
public interface ExerciseUpdateListener {
  void exerciseUpdate(ExerciseUpdateEvent e);
}
