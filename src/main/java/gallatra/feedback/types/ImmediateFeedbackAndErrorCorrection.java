package gallatra.feedback.types;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import gallatra.Failure;
import gallatra.OperationRecorder;
import gallatra.feedback.FeedbackExercise;
import gallatra.feedback.FeedbackObject;
import gallatra.feedback.SimpleFeedback;
import gallatra.operation.Operation;
import gallatra.operation.SimpleOperation;
import gallatra.operation.SubOperation;
import gallatra.plugin.KBFormulaEvaluator;

public class ImmediateFeedbackAndErrorCorrection extends SimpleFeedback {
  /**
   * Value returned by getFeedbackTypeID to identify this mode.
   */
  private static final int type = 0;
  /**
   * Distinct wrong attempts made while counter equalled triesVectorPosition; cleared when an
   * attempt arrives at another counter value or when the revealed step is performed.
   */
  private Vector tries_vector;
  private static final String specialGetNext = "Get next ...";
  private static final String specialFinishOp = "Finish Operation ...";
  private static final String specialFinishEx = "Finish exercise ...";
  private static final String specialPerform  = "Perform correct Operation...";
  /**
   * Set before an automatic undo so backEvent takes its restore path instead of normal step-back
   * handling.
   */
  private boolean noBackEvent;
  /**
   * Makes backEvent skip its second knowledge-base call once; cleared as soon as it is consumed.
   */
  private boolean noKBCall;
  /**
   * Correct step chosen by checkMaxTries and committed when the special button is pressed in the
   * specialPerform state.
   */
  private SimpleOperation nextCorrect;
  /**
   * Value of counter when tries_vector last took an attempt.
   */
  private int triesVectorPosition;

  public ImmediateFeedbackAndErrorCorrection(FeedbackExercise exercise) {
    super(exercise);

    specialState = specialGetNext;
    tries_vector = new Vector();
    feedbackBound = Integer.MAX_VALUE;

  }
     
  /**
   * After the superclass moves to the jump target, sets the button state to fit that target; a
   * negative counter means the jump went before the first step, which restarts at Get next.
   */
  protected void jumpEvent(int delta) {
    super.jumpEvent(delta);
    updateBackForwardButtons();	

    String msg;
    if (counter >= 0) {
      OperationRecorder or = exercise.getOperationRecorder();
      SimpleOperation so = (SimpleOperation)or.getCurrentOperation();
      msg = feedbackGenerator.genMessage("information.gif",
		       "<b>Jump</b> to " + so.out());

      // Landing on a suboperation puts the learner inside an operation, so Finish Operation is
      // offered; if the knowledge base rates the target 2, it is recorded as a try and undone at
      // once, and noKBCall suppresses the extra call in backEvent.
      if (so instanceof SubOperation) {
	msg = makeNextLink(msg);
	displayMessage("FEEDBACK", msg);

	setSpecialButtonText(specialFinishOp);
	specialState = specialFinishOp;

	updateBackForwardButtons();

	FeedbackObject fo = callKB();
	if (fo.getCorrectness() == 2) {
	  noBackEvent = true;
	  addToTriesVector();
	  noKBCall = true;
	  exercise.back();
	}
      } else if (so instanceof Operation) {
	displayMessage("FEEDBACK", msg);

	setSpecialButtonText(specialFinishOp);
	specialState = specialGetNext;
	todoPosition--;
	counter--;
	doInteractiveEvent();
      }

      exercise.setInteractiveMode(1);      
    }
    else {
      msg = feedbackGenerator.genMessage("information.gif", 
					 "<b>Jump</b> to beginning");
      displayMessage("FEEDBACK", msg);

      setSpecialButtonText(specialGetNext);
      specialState = specialGetNext;

      exercise.setInteractiveMode(3);
    }

    updateTaskMessage();
  }

  /**
   * Dispatches on specialState; the Finish Operation state, the only one not matched, falls
   * through to finishSwitch.
   */
  protected void specialPressed() {
    String msg = null;
    if(specialState == specialGetNext) {
      if (todoPosition >= 0) {
	checkForFailure();
      }

      // The queued operation is cloned and marked unexecuted before commit, so the queue entry
      // itself is never committed.
      Operation op = (Operation)todoOperationQueue.
	get(todoPosition+1).clone();
      op.setExecution(false);

      msg = feedbackGenerator.genMessage("explanation.gif",
				"Perform the SubOperations for:");
      msg += "<ul><li><b>" +
        op.out() +
        "</b></li></ul>" +
	"by pressing the right mouse button in the drawing-area, and selecting the correct suboperation." +
	"<br><br>" +
	"When you have finished all suboperations, please click the <b><i>" + 
             specialFinishOp +
        "</i></b> button.";
      
      displayMessage("FEEDBACK",msg);
      exercise.getTreeOperationView().markCorrectness(true,true);

      setSpecialButtonText(specialFinishOp);
      exercise.setInteractiveMode(1);
      exercise.getTreeOperationView().enableJumping();

      exercise.commit(op);

      return;
    } else if (specialState == specialFinishEx) {
      finishedExercise();
      return;
    } else if (specialState == specialPerform) {
      setBackEnabled(true);
      setForwardEnabled(true);
      exercise.setInteractiveMode(1);
      
      tries_vector.removeAllElements();

      if (nextCorrect instanceof Operation) {
	specialState = specialGetNext;
	specialPressed();
	return;
      } else {
	exercise.commit(nextCorrect);
	nextCorrect = null;

	setSpecialButtonText(specialFinishOp);
	specialState = specialFinishOp;
	exercise.getTreeOperationView().enableJumping();
      } 

      return;
    }
   
    finishSwitch();
  }

  protected void demandPressed() {
  }

  protected void forwardPressed() {
    exercise.forward();
  }

  /**
   * In the Get next or Finish exercise state, Back does not move the recorder; it only reopens
   * Finish Operation so the learner can go on with the last operation.
   */
  protected void backPressed() {
    OperationRecorder or = exercise.getOperationRecorder();
    Object curop = or.getCurrentOperation();

    if (specialState == specialGetNext ||
	specialState == specialFinishEx) {
      setSpecialButtonText(specialFinishOp);
      specialState = specialFinishOp;

      exercise.setInteractiveMode(1);

      String msg = feedbackGenerator.genMessage("information.gif",
			     "<b>Back</b> Finish Operation ...");
      msg = makeNextLink(msg);

      displayMessage("FEEDBACK", msg);

    } else {
      exercise.back();
    }
  }

  /**
   * counter is raised before the superclass runs, and the knowledge base then rates the step
   * reached.
   */
  protected void forwardEvent() {
    counter++;
    super.forwardEvent();
    updateBackForwardButtons();

    FeedbackObject fo = callKB();
    Object o = exercise.getOperationRecorder().getCurrentOperation();

    if (o instanceof Operation) {
      todoPosition++;

      String msg = feedbackGenerator.genMessage("information.gif",
	     "<b>Forward</b> " + ((Operation)o).out());
      msg = makeNextLink(msg);
      displayMessage("FEEDBACK",msg);
    } else if (o instanceof SubOperation) {
      exercise.getTreeOperationView().markCorrectness(false, false);

      // Redoing a suboperation rated 2 undoes it again with Forward disabled; the link targets the
      // recorder entry one offset before the current one.
      switch(fo.getCorrectness()) {
      case 1:
	{
	  String msg = feedbackGenerator.genMessage("information.gif",
	     "<b>Forward</b> " + ((SubOperation)o).out());
	  msg = makeNextLink(msg);
	  displayMessage("FEEDBACK",msg);
	}
	break;
      case 2:
	{
	noBackEvent = true;

	setForwardEnabled(false);

	if (o instanceof Operation) {
	  todoPosition--;
	}

	String msg = feedbackGenerator.genMessage("information.gif",
	     "<b>Forward</b> " + ((SubOperation)o).out(), null,
             "Because this Operation was incorrect, it was undoed.");
	OperationRecorder or = exercise.getOperationRecorder();
	Object prevop = or.getEntry(or.getOffset(or.getCurrentOperationNr(),
						 or.getCurrentSubOperationNr())-1);
	msg = makeNextLink(msg,prevop);
	displayMessage("FEEDBACK",msg);

	exercise.back();
	}
	break;
      default:
	displayMessage("FEEDBACK","Internal Error (redoEvent())");
      }
    }
  }

  /**
   * counter drops on every call, including the automatic undo path.
   */
  protected void backEvent() {
    counter--;

    // Automatic undo path: if the position reached rates 1, the saved feedback object is restored;
    // if it is still a wrong suboperation, back() is called again with both flags set, which
    // repeats until a correct state or an Operation is reached.
    if (noBackEvent) {
      FeedbackObject temp = currentFeedbackObject;
      FeedbackObject fo = callKB();
      if (fo.getCorrectness() == 1) {
	currentFeedbackObject = temp;

	if (!noKBCall)
	  callKB();
	else
	  noKBCall = false;

	noBackEvent = false;
      } else { 
	OperationRecorder or = exercise.getOperationRecorder();
	Object o = or.getCurrentOperation();
	if (o instanceof Operation) {
	  currentFeedbackObject = temp;
	  noKBCall = false;
	  noBackEvent = false;
	} else {
	  noBackEvent = true;
	  noKBCall = true;
	  exercise.back();
	}
      }

      return;
    }

    super.backEvent();
    updateBackForwardButtons();

    callKB();
    Object o = exercise.getOperationRecorder().getNextOperation();   
    
    if (o instanceof Operation) {
      todoPosition--;

      String msg = feedbackGenerator.genMessage("information.gif",
		   "<b>Back</b> " + ((Operation)o).out());
      msg = makeNextLink(msg);
      displayMessage("FEEDBACK",msg);

    } else if (o instanceof SubOperation) {
      String msg = feedbackGenerator.genMessage("information.gif",
             "<b>Back</b> " + ((SubOperation)o).out());
      msg = makeNextLink(msg);
      displayMessage("FEEDBACK", msg);
    }
  }

  protected void interactiveEvent() {
    OperationRecorder or = exercise.getOperationRecorder();
    SimpleOperation so = (SimpleOperation)or.getCurrentOperation();

    if (so instanceof Operation) {
      if(specialState != specialGetNext) {
	String msg = feedbackGenerator.genMessage("information.gif",
		 "<b>Execute</b> " + so.out());
	displayMessage("FEEDBACK",msg);
      } 

      todoPosition++;
      updateTaskMessage();
      specialState = specialFinishOp;

      return;
    } else {
      exercise.getTreeOperationView().markCorrectness(false, false);
      updateBackForwardButtons();	   
 
      FeedbackObject fo = callKB();
      String msg = fo.getNextMessage();
      displayMessage("FEEDBACK",msg);

      // Wrong suboperation: a new attempt is checked against the three-try limit, while a repeat
      // only shows its message; the undo runs only when configurated is set.
      if (fo.getCorrectness() == 2) {
	noBackEvent = true;
	noKBCall = true;
	
	if (!addToTriesVector()) {
	  checkMaxTries();
	}

	exercise.stopPlaying();
	if (configurated) {
	  exercise.back();
	}
      }

      // The failure check can replace currentFeedbackObject, so it is saved and restored to keep
      // this step's feedback current.
      FeedbackObject temp = currentFeedbackObject;
      if (differentOperation) {
	cutFirstFailureFeedbackObjects();
	checkForFailure();
      }
      currentFeedbackObject = temp;
    }
  }

  /**
   * Finishing is refused while the recorder reports a limited failure for the current operation
   * (suboperation index -1): the knowledge base is asked in finish-operation mode, the flag is
   * reset, and the state is left as it was.
   */
  private void finishSwitch() {
    OperationRecorder or = exercise.getOperationRecorder();
    Failure f = or.getLimitedFailure(or.getOffset(or.getCurrentOperationNr(),-1));
    
    if (f != null) {
      KBFormulaEvaluator kbfe = feedbackGenerator.getKBFormulaEvaluator();
      kbfe.setFinishOperationState(true);
      FeedbackObject fo = callKB();
      kbfe.setFinishOperationState(false);
 
      displayMessage("FEEDBACK",fo.getNextMessage());

      evaluator.log(currentFeedbackObject);

      return;
    }

    exercise.setInteractiveMode(3);

    // The last queue index leads to Finish exercise; any earlier index leads back to Get next.
    if (todoPosition == todoOperationQueue.length()-1) {
      String msg = feedbackGenerator.genMessage("correct_v.gif",
             "<b>Well done.</b>", null,
             "You have performed all SubOperations correctly. Press <b><i>"+
             specialFinishEx + 
             "</i></b> to complete the exercise.");
      displayMessage("FEEDBACK", msg);

      setSpecialButtonText(specialFinishEx);
      specialState = specialFinishEx;
    } else {
      String msg = feedbackGenerator.genMessage("correct_v.gif",
             "<b>Well done.</b>", null,
             "You have performed all SubOperations correctly. " +
             "Press <b><i>"+ 
             specialGetNext + 
             "</i></b> to process the next Operation.");
      displayMessage("FEEDBACK", msg);

      setSpecialButtonText(specialGetNext);
      specialState = specialGetNext;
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
    return "You will get an immediate feedback after every operation, and errors are automatically undoed.";
  }

  protected void linkClicked(String href) {
    super.linkClicked(href);
  }

  /**
   * Returns true when the current step was already tried at this counter and false after adding
   * and logging a new one; for example, three distinct wrong steps at counter 5 fill the vector,
   * and a try at counter 6 clears it first.
   */
  private boolean addToTriesVector() {
    if (triesVectorPosition != counter) {
      tries_vector.removeAllElements();
    }
    triesVectorPosition = counter;

    Object actop = exercise.getOperationRecorder().getCurrentOperation();

    SimpleOperation so = (SimpleOperation) actop;
    
    if (tries_vector.contains(so)) {
      String msg = feedbackGenerator.genMessage("information.gif",
      "This Operation (" + so.out() + ") you already tried, and it was incorrect!");
      msg = makeNextLink(msg);
      displayMessage("FEEDBACK", msg);
      return true;
    } 
    else {
      tries_vector.add(so); 
      evaluator.log(currentFeedbackObject);
      return false;
    }
  }

  /**
   * Returns false below three tries; otherwise it picks the correct step from the failure
   * description (0 or 1 gives the correct suboperation at the current position, 2 gives the next
   * queued operation, cloned and unexecuted) and locks navigation until specialPerform is pressed.
   */
  private boolean checkMaxTries() {
    if (tries_vector.size() < 3)
      return false;

    exercise.getTreeOperationView().disableJumping();

    OperationRecorder op = exercise.getOperationRecorder();
    
    Failure f = op.
      getLimitedFailure( op.getOffset( op.getCurrentOperationNr(), -1) );
    
    switch (f.getDescription()) {
    case 0:
    case 1:
      {
	Object actop = op.getCorrectSubOperation( op.getCurrentOperationNr(),
						  op.getCurrentSubOperationNr());
	SubOperation subop = (SubOperation) actop;
	nextCorrect = subop;
      }
      break;
    case 2:
      {
	Operation op1 = (Operation)todoOperationQueue.get(todoPosition+1).clone();
	op1.setExecution(false);
	nextCorrect = op1;
      }
      break;
    default: 
    }

    setSpecialButtonText(specialPerform);
    specialState = specialPerform;

    setBackEnabled(false);
    setForwardEnabled(false);
    exercise.setInteractiveMode(3);


    String msg = feedbackGenerator.genMessage("information.gif",
  "You have tried this operation for different 3 times," +
  "and it was allways incorrect.","lamp.gif",
  "The correct Operation is<br><i>" + nextCorrect.out() +
  "</i><br><br>Press <b><i>" + specialPerform +
  "</i></b> to perform this correct operation.");

    msg = makeNextLink(msg);

    displayMessage("FEEDBACK", msg);

    return true;
  }
 
  public int getFeedbackTypeID() {
    return type;
  }


  /**
   * Each attempt is stored as a string prefixed with its kind, and an absent nextCorrect is stored
   * as "NULL".
   */
  public HashMap save() {
    HashMap hm = super.save();

    Vector v = new Vector();

    Enumeration en = tries_vector.elements();
    while (en.hasMoreElements()) {
      SimpleOperation so = (SimpleOperation)en.nextElement();

      if (so instanceof Operation) {
	v.add("OPERATION " + so.save());
      } else if (so instanceof SubOperation) {
	v.add("SUBOPERATION " + so.save());
      }
    }
    hm.put("tries_vector", v);

    if (nextCorrect == null) {
      hm.put("nextCorrect", "NULL");
    } else if (nextCorrect instanceof Operation) {
      hm.put("nextCorrect", "OPERATION " + nextCorrect.save());
    } else if (nextCorrect instanceof SubOperation) {
      hm.put("nextCorrect", "SUBOPERATION " + nextCorrect.save());
    }

    return hm;
  }
 
  public void load(HashMap hm) {
    super.load(hm);
    
    Vector v = (Vector)hm.get("tries_vector");

    tries_vector.removeAllElements();
    Enumeration en = v.elements();
    while (en.hasMoreElements()) {
      String s = (String)en.nextElement();

      if (s.startsWith("OPERATION ")) {
	Operation op = new Operation();
	// 10 and 13 below are the lengths of the "OPERATION " and "SUBOPERATION " prefixes.
	op.load(s.substring(10));
	tries_vector.add(op);
      } else if (s.startsWith("SUBOPERATION ")) {
	SubOperation subop = new SubOperation();
	subop.load(s.substring(13));
	tries_vector.add(subop);
      }
    }

    String s = (String)hm.get("nextCorrect");
    if (s.equals("NULL")) {
      nextCorrect = null;
    } else if (s.startsWith("OPERATION ")) {
      nextCorrect = new Operation();
      nextCorrect.load(s.substring(10));
    } else if (s.startsWith("SUBOPERATION")) {
      nextCorrect = new SubOperation();
      nextCorrect.load(s.substring(13));
    }

    // With three or more restored attempts, the last one is taken off the list and committed again
    // to the exercise.
    if (tries_vector.size() >= 3) {
      int lastIndex = tries_vector.size()-1;
      SimpleOperation so = (SimpleOperation)tries_vector.elementAt(lastIndex);
      tries_vector.removeElementAt(lastIndex);
      exercise.commit(so);
    }
  }
}
