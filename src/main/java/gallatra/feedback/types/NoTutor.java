package gallatra.feedback.types;

import java.util.HashMap;

import gallatra.OperationRecorder;
import gallatra.feedback.FeedbackExercise;
import gallatra.feedback.SimpleFeedback;
import gallatra.operation.Operation;
import gallatra.operation.SimpleOperation;

public class NoTutor extends SimpleFeedback {
  /**
   * Value returned by getFeedbackTypeID to identify this mode.
   */
  private static final int type = 3;
  private static final String specialGetNext = "Get next ...";
  private static final String specialFinishEx = "Finish exercise ...";

  public NoTutor(FeedbackExercise exercise) {
    super(exercise);

    specialState = specialGetNext;
  }

  protected void jumpEvent(int delta) {
    super.jumpEvent(delta);
    updateBackForwardButtons();	

    String msg = "";
    if (counter >= 0) {
      OperationRecorder or = exercise.getOperationRecorder();
      SimpleOperation so = (SimpleOperation)or.getCurrentOperation();

      msg = feedbackGenerator.genMessage("information.gif",
			 "<b>Jump</b> to " + so.out());
      exercise.setInteractiveMode(1);
    }
    else {
      msg = feedbackGenerator.genMessage("information.gif", 
					 "<b>Jump</b> to beginning");
      
      exercise.setInteractiveMode(3);
    }
    displayMessage("FEEDBACK", msg);

    if (todoPosition == todoOperationQueue.length()-1) {
      setSpecialButtonText(specialFinishEx);
      specialState = specialFinishEx;
    } else {
      setSpecialButtonText(specialGetNext);
      specialState = specialGetNext;
    }

    updateTaskMessage();
  }

  /**
   * Only the Get next and Finish exercise states are handled; any other state does nothing.
   */
  protected void specialPressed() {
    String msg = null;
    if(specialState == specialGetNext) {
      if (todoPosition >= 0) {
	checkForFailure();
      }
	
      exercise.getTreeOperationView().enableJumping();

      Operation op = (Operation)todoOperationQueue.
	get(todoPosition+1).clone();
      op.setExecution(false);

      msg = feedbackGenerator.genMessage("explanation.gif",
				"Perform the SubOperations for:");
      
      msg += "<ul><li><b>" +
	op.out() +
	"</b></li></ul>" +
	"by pressing the right mouse button in the drawing-area, and selecting the correct suboperation." +
	"<br><br>";

      // If the fetched operation is the last in the queue, the button turns to Finish exercise at
      // once, so the next press completes the exercise; otherwise the state stays Get next.
      if (todoPosition+1 == todoOperationQueue.length()-1) {
        msg += "When you have finished all suboperations, please click the <b><i>" + 
               specialFinishEx +
               "</i></b> button to complete the exercise.";

        setSpecialButtonText(specialFinishEx);
        specialState = specialFinishEx;
      } else {
        msg += "When you have finished all suboperations, please click the <b><i>" + 
               specialGetNext +
               "</i></b> button.";

        setSpecialButtonText(specialGetNext);
      }

      displayMessage("FEEDBACK", msg);

      exercise.commit(op);

      exercise.setInteractiveMode(1);
      return;
    } else if (specialState == specialFinishEx) {
      finishedExercise();
      return;
    }
  }

  protected void demandPressed() {
  }

  protected void forwardPressed() {
    exercise.forward();
  }

  protected void backPressed() {
    exercise.back();
  }

  protected void forwardEvent() {
    counter++;
    super.forwardEvent();
    updateBackForwardButtons();

    callKB();

    Object o = exercise.getOperationRecorder().getCurrentOperation();

    if (o instanceof Operation) {
      todoPosition++;

      if (todoPosition == todoOperationQueue.length()-1) {
        setSpecialButtonText(specialFinishEx);
        specialState = specialFinishEx;
      }
    }

    String msg = feedbackGenerator.genMessage("information.gif",
                 "<b>Forward</b> " + ((SimpleOperation)o).out());
    displayMessage("FEEDBACK",msg);
  }

  protected void backEvent() {
    counter--;

    super.backEvent();  
    updateBackForwardButtons();

    callKB();
    Object o = exercise.getOperationRecorder().getNextOperation();   
    
    if (o instanceof Operation) {
      todoPosition--;

      if (todoPosition < todoOperationQueue.length()-1) {
        setSpecialButtonText(specialGetNext);
        specialState = specialGetNext;
      }
    }

    String msg = feedbackGenerator.genMessage("information.gif",
		   "<b>Back</b> " + ((SimpleOperation)o).out());
    displayMessage("FEEDBACK",msg);
  }

  protected void interactiveEvent() {
    Object o = exercise.getOperationRecorder().getCurrentOperation();
    
    if (o instanceof Operation) {
      todoPosition++;
      updateTaskMessage();
      updateBackForwardButtons();

      return;
    } else {
      updateBackForwardButtons();
    }

    String msg = feedbackGenerator.genMessage("information.gif",	
			    "<b>Execute</b> " + ((SimpleOperation)o).out());
    displayMessage("FEEDBACK",msg);

    if (differentOperation) {
      cutFirstFailureFeedbackObjects();
      checkForFailure();
    }
  }

  protected void finishedLoading() {
    super.finishedLoading();

    String msg = genOpToPerformMessage();
    msg += getFeedbackDescription();
    msg += "<br>";
    msg += "To perform the first operation, please click the <b><i>" + 
           "'" + specialGetNext + "'" +
           "</i></b> button below.";

    displayMessage("TASK", msg);

    setSpecialButtonText(specialGetNext);
    setSpecialEnabled(true);
  }

  protected String getFeedbackDescription() {
    return "You will get no feedback.";
  }

  protected void linkClicked(String href) {
    super.linkClicked(href);
  }

  public int getFeedbackTypeID() {
    return type;
  }

  public HashMap save() {
    HashMap hm = super.save();

    return hm;
  }
 
  public void load(HashMap hm) {
    super.load(hm);
  }
}
