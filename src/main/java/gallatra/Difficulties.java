package gallatra;

/**
 * The difficulties of an exercise, 0 to 2.
 */
public class Difficulties {
  private static final String[] names = {"Easy", "Medium", "Hard"};

  public static String getString(int difficulty) {
    return names[difficulty];
  }

  /** The difficulty of a name, -1 if unknown. */
  public static int getDifficulty(String name) {
    return java.util.Arrays.asList(names).indexOf(name);
  }
}
