package gallatra.feedback.types;

import java.util.HashMap;

import gallatra.ExerciseUpdateEvent;
import gallatra.Failure;
import gallatra.OperationRecorder;
import gallatra.feedback.FeedbackExercise;
import gallatra.feedback.FeedbackObject;
import gallatra.feedback.SimpleFeedback;
import gallatra.operation.Operation;
import gallatra.operation.SimpleOperation;
import gallatra.operation.SubOperation;
import gallatra.plugin.KBFormulaEvaluator;

/**
 * Feedback that reports failures when the Finish Operation button
 * is pressed, without correcting them.
 */
public class ErrorFlagging extends SimpleFeedback {

    /** ErrorFlagging has type 1 */
    private final static int type = 1;

    /** Specialbutton text for getting the next Operation */
    private final static String specialGetNext = "Get next ...";
    /** Specialbutton text for finishing an Operation */
    private final static String specialFinishOp= "Finish Operation ...";
    /** Specialbutton text for finishing the Exercise */
    private final static String specialFinishEx= "Finish exercise ...";

    /**
     * Construct with exercise
     *
     * @param exercise Exercise to add feedback to
     */
    public ErrorFlagging(FeedbackExercise exercise) {
        super(exercise);
        // Starts in the Get next state, which matches the button text set in finishedLoading.
        specialState  = specialGetNext;
    }

    /**
     * Jumps to a marked operation in the tree
     * Updates back and forward buttons. If 
     * counter < 0 we are at the beginning.
     */
    protected void jumpEvent(int position) {
    	super.jumpEvent(position);
        updateBackForwardButtons();
        String msg;
        // A counter below 0 means the jump went before the first recorded operation.
        if (counter >= 0) {
            OperationRecorder or = exercise.getOperationRecorder();
            SimpleOperation so = (SimpleOperation)or.getCurrentOperation();
            msg = feedbackGenerator.genMessage("information.gif",
                                      "<b>Jump</b> to " + so.out());
            // at a SubOperation: continue the current Operation
            if (so instanceof SubOperation) {
                msg = makeNextLink(msg);
                displayMessage("FEEDBACK",msg);
                setSpecialButtonText(specialFinishOp);
                specialState = specialFinishOp;
                updateBackForwardButtons();
                callKB();
            // at an Operation: redo it as an interactive event
            } else if (so instanceof Operation) {
                displayMessage("FEEDBACK",msg);
                setSpecialButtonText(specialFinishOp);
                specialState = specialGetNext;
                todoPosition--;
                counter--;
                doInteractiveEvent(); 
            }
            exercise.setInteractiveMode(1);
        } else {
            msg = feedbackGenerator.genMessage("information.gif",
                                      "<b>Jump</b> to beginning");
            displayMessage("FEEDBACK",msg);
            setSpecialButtonText(specialGetNext);
            specialState = specialGetNext;
            exercise.setInteractiveMode(3);
        }
        updateTaskMessage();
    }

    /**
     * If special == GetNext: get the next Operation
     * If special == FinishOperation: finish this Operation here
     * If special == FinishExercise: finish this Exercise here
     */
    protected void specialPressed() {
        String msg = null;
        // Compared by reference, so specialState must hold one of the three constant strings
        // themselves, not an equal copy.
        if (specialState == specialGetNext) {
            // Failures are checked only once an Operation has been opened; before the first one
            // there is nothing to check.
            if (todoPosition >= 0)
                checkForFailure();
            Operation open = (Operation)todoOperationQueue.get(todoPosition+1).clone();
            open.setExecution(false);
            msg = feedbackGenerator.genMessage("explanation.gif",
                                      "Perform the SubOperations for:");
            msg += "<ul><li><b>" + open.out() + "</b></li></ul>";
            msg += "by pressing the right mouse button in the drawing-area, " +
                   "and selecting the correct suboperation.";
            msg += "<br><br>When you have finished all suboperations, " +
                   "please click the <b><i>" + specialFinishOp + "</i></b> button.";
            displayMessage("FEEDBACK",msg);
            exercise.commit(open);
            setSpecialButtonText(specialFinishOp);
            exercise.setInteractiveMode(1);
            exercise.getTreeOperationView().enableJumping();

        } else if (specialState == specialFinishEx) {
            finishedExercise();
        } else {
            finishSwitch();
        }
    }    

    /**
     * Demand does nothing here
     */
    protected void demandPressed() {
        // nothing happens
    }

    /**
     * Presses the forward button of the exercise
     */
    protected void forwardPressed() {
        exercise.forward();
    }

    /**
     * Presses the back button. After a finished Operation this
     * reopens it, otherwise the exercise steps back.
     */
    protected void backPressed() {
        OperationRecorder or = exercise.getOperationRecorder();
        or.getCurrentOperation();
        // Right after a finish, Back reopens the finished Operation instead of undoing a step.
        if (specialState == specialGetNext ||
            specialState == specialFinishEx) {
            setSpecialButtonText(specialFinishOp);
            specialState = specialFinishOp;
            exercise.setInteractiveMode(1);
            String msg = feedbackGenerator.genMessage("information.gif",
                                         "<b>Back</b> " + specialFinishOp);
            msg = makeNextLink(msg);
            displayMessage("FEEDBACK",msg);
            updateBackForwardButtons();
            callKB();
        } else {
            exercise.back();
        }
    }

    /**
     * Handles a step forward in the operation history
     */
    protected void forwardEvent() {
    	counter++;
        super.forwardEvent();
        updateBackForwardButtons();
        callKB();
        Object o = exercise.getOperationRecorder().getCurrentOperation();
        if (o instanceof Operation) {
            todoPosition++;
        }
        String msg = feedbackGenerator.genMessage("information.gif",
                                         "<b>Forward</b> " + ((SimpleOperation)o).out());
        msg = makeNextLink(msg);
        displayMessage("FEEDBACK",msg);
    }

    /**
     * Handles a step back in the operation history
     */
    protected void backEvent() {
    	counter--;
        super.backEvent();
        updateBackForwardButtons();
        callKB();
        // After stepping back, the undone step is the next operation, not the current one.
        Object o = exercise.getOperationRecorder().getNextOperation();
        if (o instanceof Operation) {
            todoPosition--;
        }
        String msg = feedbackGenerator.genMessage("information.gif",
                                         "<b>Back</b> " + ((SimpleOperation)o).out());
        msg = makeNextLink(msg);
        displayMessage("FEEDBACK",msg);
    }

    /**
     * function for (un-)doing a interactive event
     */
    protected void interactiveEvent() {        
        OperationRecorder or = exercise.getOperationRecorder();
        Object o = or.getCurrentOperation();
        // A newly opened Operation only advances the position and waits for its suboperations; no
        // feedback is shown until Finish Operation.
        if (o instanceof Operation) {
            todoPosition++;
            updateTaskMessage();
            specialState = specialFinishOp;
            return;
        } else {
            updateBackForwardButtons();
            callKB();
            String msg = feedbackGenerator.genMessage("information.gif",
                                             "<b>Execute</b> " + ((SimpleOperation)o).out());
            displayMessage("FEEDBACK",msg);
            // Stale first-failure objects are dropped and failures are checked again only when a
            // different operation was executed.
            if (differentOperation) {
                cutFirstFailureFeedbackObjects();
                checkForFailure();
            }
        }
    }

    /**
     * Finishes the current Operation: reports missing suboperations,
     * errors or success, and tells what to do next
     * (Get next ... or Finish exercise ...).
     */
    private void finishSwitch() {
        OperationRecorder or = exercise.getOperationRecorder();
        ExerciseUpdateEvent eue = new ExerciseUpdateEvent(exercise, 3);
        exercise.sendExerciseUpdateMessages(eue);
        exercise.getTreeOperationView().markCorrectness(true, true);
        exercise.setInteractiveMode(3);
        String msg="";
        int opnr = or.getCurrentOperationNr();
        // Only failures up to one step before the current Operation are considered.
        Failure f = or.getLimitedFailure(or.getOffset(opnr, -1));
        // Description 1 is handled as missing suboperations. The knowledge base is asked in
        // finish-operation state, and the flag is reset straight after so that later calls are
        // evaluated normally.
        if (f != null && f.getDescription() == 1) {
        	KBFormulaEvaluator kbfe = feedbackGenerator.getKBFormulaEvaluator();
            kbfe.setFinishOperationState(true);
            FeedbackObject fo = callKB();
            kbfe.setFinishOperationState(false);
            msg = fo.getNextMessage();
            msg += "<p>If you want you can press <i><b>Back</b></i> and perform the missing suboperations.</p>";
            // log Operation-error
            evaluator.log(currentFeedbackObject);
        } else if (f != null && f.getOffset() <= or.getCurrentOffset()+1) {
        	// Errors since last Operation Finish
        	FeedbackObject fo = null;
        	if (firstFailureFeedbackObjects.size() > todoPosition)
        		fo = (FeedbackObject)firstFailureFeedbackObjects.elementAt(todoPosition);
        	if (fo == null) fo = feedbackGenerator.genFeedback(f.getOffset());
            msg = fo.getNextMessage();
            currentFeedbackObject = fo;
            msg += "<p>If you want you can press <i><b>Back</b></i> and correct the errors.</p>";
        } else {
        	msg = feedbackGenerator.genMessage("correct_v.gif",
            "<b>Well done.</b>",null, "You have performed all SubOperations correctly.");
        }
        // The last queue entry has been finished, so the button offers to finish the exercise
        // instead of getting the next Operation.
        if (todoPosition == todoOperationQueue.length()-1) {
            msg += "<p>Press <b><i>"+specialFinishEx+"</i></b> to complete the exercise.</p>";
            setSpecialButtonText(specialFinishEx);
            specialState = specialFinishEx;
        } else {
            msg += "<p>Press <b><i>"+specialGetNext+"</i></b> to process the next Operation.</p>";
            setSpecialButtonText(specialGetNext);
            specialState = specialGetNext;
        }        
        displayMessage("FEEDBACK",msg);
        setBackEnabled(true);
        setFeedbackBound();
    }

    /**
     * method that should be called, if the loading of the exercise is finished
     * presents the first Operation to perform
     */
    protected void finishedLoading() {
        super.finishedLoading();
        String msg = genOpToPerformMessage();
        msg += getFeedbackDescription();
        msg += "<br>";
        msg += "To perform the first operation, please click the <b><i>'Get next ...'</i></b> button below.";
        displayMessage("TASK",msg);        
        setSpecialButtonText(specialGetNext);
        setSpecialEnabled(true);
    }

    /**
     * Returns the feedback description. 
     */
    protected String getFeedbackDescription() {
        return "Errors will be reported after pressing <i>" +
               specialFinishOp + "</i> but not corrected.";
    }

    /**
     * Handles a clicked link
     * @param href the link
     */
    protected void linkClicked(String href) {
    	super.linkClicked(href);
    }

    /**
     * Method to return the feedback id for this Feedback
     * @return Feedbackid
     */
    public int getFeedbackTypeID() {
        // ErrorFlagging reports feedback type 1.
        return type;
    }
    
    /**
     * Saves the feedback data to a HashMap
     */
    public HashMap save() {
        HashMap hm = super.save();
        return hm;
    }
    
    /**
     * Loads the feedback data from a HashMap
     */
    public void load(HashMap hm) {
        super.load(hm);
    }

}
