package gallatra.feedback.types;

import gallatra.feedback.FeedbackExercise;
import gallatra.feedback.FeedbackObject;
import gallatra.plugin.KBFormulaEvaluator;

/**
 * Feedback on demand: nothing is judged until the Demand button is pressed. Then the current
 * SubOperation is judged, or a finished Operation as a whole.
 */
public class DemandFeedback extends ErrorFlagging {
  /**
   * Feedback type id 2.
   */
  private static final int type = 2;
  private static final String specialGetNext = "Get next ...";
  private static final String specialFinishOp = "Finish Operation ...";
  private static final String specialFinishEx = "Finish exercise ...";

  public DemandFeedback(FeedbackExercise exercise) {
    super(exercise);
  }

  /**
   * Finish Operation moves on without a judgement; the other states work as in ErrorFlagging.
   */
  protected void specialPressed() {
    if (specialState != specialFinishOp) {
      super.specialPressed();
      return;
    }
    checkForFailure();
    exercise.setInteractiveMode(3);
    if (todoPosition == todoOperationQueue.length()-1) {
      specialState = specialFinishEx;
    } else {
      specialState = specialGetNext;
    }
    setSpecialButtonText(specialState);
    displayMessage("FEEDBACK", feedbackGenerator.genMessage("information.gif",
      "Operation finished.", null, "Press <i>Demand</i> for feedback, or <b><i>" +
      specialState + "</i></b> to go on."));
  }

  /**
   * Judges the current SubOperation; after Finish Operation the Operation as a whole. Nothing
   * after the end of the exercise.
   */
  protected void demandPressed() {
    if (counter < 0 || exerciseFinished()) {
      return;
    }
    KBFormulaEvaluator kbfe = feedbackGenerator.getKBFormulaEvaluator();
    kbfe.setFinishOperationState(specialState != specialFinishOp);
    FeedbackObject fo = callKB();
    kbfe.setFinishOperationState(false);
    evaluator.log(fo);
    displayMessage("FEEDBACK", makeNextLink(fo.getNextMessage()));
    setFeedbackBound();
    exercise.getTreeOperationView().markCorrectness(true, true);
  }

  protected String getFeedbackDescription() {
    return "You get feedback only when you press the <i>Demand</i> button.";
  }

  public int getFeedbackTypeID() {
    return type;
  }
}
