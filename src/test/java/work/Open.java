package work;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;

import gallatra.Played;
import gallatra.feedback.FeedbackExercise;
import gallatra.feedback.FeedbackGenerator;
import gallatra.feedback.SimpleFeedback;
import gallatra.feedback.types.NoTutor;

/**
 * A WorkEditor's exercise and listener, joined as WorkEditor joins them; files are opened as its
 * New and Open commands open them, and then played.
 */
public class Open {
  public static MenuToolBarListener listener(FeedbackExercise ex) {
    SimpleFeedback.feedbackGenerator = new FeedbackGenerator(ex);
    ex.setFeedback(new NoTutor(ex));
    return new MenuToolBarListener(ex);
  }

  /** New: an unworked exercise with the feedback type (-1: asked for, or by its mode). */
  public static void exercise(MenuToolBarListener l, FeedbackExercise ex, String file, int type)
      throws Exception {
    Method m = MenuToolBarListener.class.getDeclaredMethod("openExercise", HashMap.class, int.class);
    m.setAccessible(true);
    m.invoke(l, ex.load(file), type);
    Played.wait(ex);
  }

  /** Open: the chosen file replaces the exercise. */
  public static void file(MenuToolBarListener l, FeedbackExercise ex, File f) throws Exception {
    ex.reset();
    ex.removeExerciseUpdateListener(ex.getFeedback());
    Method m = MenuToolBarListener.class.getDeclaredMethod("openFile", File.class);
    m.setAccessible(true);
    m.invoke(l, f);
    Played.wait(ex);
  }
}
