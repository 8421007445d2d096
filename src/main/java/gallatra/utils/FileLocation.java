package gallatra.utils;

import java.io.File;

/**
 * The folders of the exercise files, below the working folder.
 */
public class FileLocation {
  public static String unworkedPath = "exercises" + File.separator + "unworked" + File.separator;
  public static String inProcessPath = "exercises" + File.separator + "inprocess" + File.separator;

  /** Makes the paths absolute and creates the folders. */
  public static void config() {
    unworkedPath = folder("exercises/unworked");
    inProcessPath = folder("exercises/inprocess");
  }

  private static String folder(String name) {
    File f = new File(name).getAbsoluteFile();
    f.mkdirs();
    return f.getPath() + File.separator;
  }
}
