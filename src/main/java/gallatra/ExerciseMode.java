package gallatra;

/**
 * The modes of an exercise: 0 normal, 1 fault (find the first failure).
 */
public class ExerciseMode {
  private static final String[] names = {"Normal-Mode", "Fault-Mode"};

  public static String getString(int mode) {
    return names[mode];
  }

  /** The mode of a name, -1 if unknown. */
  public static int getMode(String name) {
    return java.util.Arrays.asList(names).indexOf(name);
  }
}
