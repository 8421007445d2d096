/*
 * Runs a fault-finding exercise. The prepared operations are committed and played through, then
 * the user steps back and forward and marks the operation they think is the first incorrect one. A
 * special button moves through three states (start, mark as incorrect, perform correct), and
 * specialPressed acts on the current one, while the back, forward, jump and interactive event
 * handlers keep counter in step with the position in the exercise. After the first failure is
 * found, the user picks its type from HTML links; for "missing" or "different" they must then redo
 * the operation in makeRightMode, and after three distinct wrong tries the correct one is shown.
 * save and load persist the tries, the revealed operation, the mode flags and the type choices
 * still open, and stateConfig restores buttons and view from the evaluator's state number.
 */
package gallatra.feedback.types;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import gallatra.ExerciseUpdateEvent;
import gallatra.Failure;
import gallatra.OperationRecorder;
import gallatra.feedback.FaultEvaluator;
import gallatra.feedback.FeedbackExercise;
import gallatra.feedback.FeedbackObject;
import gallatra.feedback.SimpleFeedback;
import gallatra.operation.Operation;
import gallatra.operation.OperationQueue;
import gallatra.operation.SimpleOperation;
import gallatra.operation.SubOperation;
import gallatra.operation.SubOperationQueue;
import gallatra.treeoperationview.TreeOperationView;

/**
 * 
 * Feedback for fault evaluation exercises: the exercise must be played
 * through first, then the user has to search the first failure.
 *
 **/

public class FaultFeedback extends SimpleFeedback
{
    /**
     * Value returned by getFeedbackTypeID.
     */
    private static final int type = 4;
    private static final boolean playWholeExercise = true;

    /**
     * True from pressing Start until interactiveEvent sees the last item of operations applied;
     * while true, interactiveEvent does nothing but wait for the end of playback.
     */
    private boolean playing;
    /**
     * Distinct wrong operations committed in makeRightMode; contains() decides whether a try is a
     * repeat, and a third entry reveals the correct operation.
     */
    private Vector tries_vector;
    /**
     * Correct suboperation fetched after three wrong tries; it is committed when the Perform
     * button is pressed and saved as "NULL" while absent.
     */
    private SimpleOperation nextCorrect;

    /** if true the user has to replace the false operation by the correct one. */
    private boolean makeRightMode;

    /** defines the last offset when the false operation
	was perfomed before the makeRightMode.
	After that operation the makeRightMode operation
	has to be performed.
    */
    private int interactiveEditPos;
    /**
     * When false, backEvent skips its "Back to" message once and resets the flag to true; it is
     * cleared before each exercise.back() this class issues itself.
     */
    private boolean backMessage;

    /**
     * The button labels also serve as the state values; specialPressed compares them with ==,
     * which holds because this class only ever assigns these same constants to specialState.
     */
    private static final String specialStart = "Start ...";
    private static final String specialThisIsIncorrect = "This Operation is incorrect ...";
    private static final String specialPerform = "Perform correct Operation...";

    /**
     * Maps each link href to its answer text; falseType removes wrong choices, so the list shrinks
     * until only the right type is left.
     */
    private HashMap failureTypes;
    
    /**
     * Flattened playback list in which each operation is followed by its suboperations, indexed in
     * step with counter.
     */
    private Vector operations;

    /**
     * False after load until stateConfig has run; correctType uses it to decide whether it must
     * first step back.
     */
    private boolean stateConfigurated;

    public FaultFeedback(FeedbackExercise exercise)
    {
	super(exercise);
	setBackButtonText("Back");
	setForwardButtonText("Forward");
	failureTypes = new HashMap();
	// The OPERATION placeholder is replaced in genFailureTypesList with the text of the chosen
	// operation.
	failureTypes.put("missing", "All SubOperations correct, but missing some SubOperations for <i>OPERATION</i>.");
	failureTypes.put("different", "The false SubOperation differs from the correct one.");
	failureTypes.put("additionalfalse", "All correct, but additional false SubOperations, what means that all false SubOperations unnecessary for <i>OPERATION</i>");
	makeRightMode = false;
	backMessage = true;
	tries_vector = new Vector();
	nextCorrect = null;
	stateConfigurated = true;
    }

    /**
     * generates string LI-types for all false types, the answers the user can use <OPERATION>
     * will be replaced through the selected operation
     */
    private String genFailureTypesList()
    {
	String msg = "";
	// HashMap iteration gives no fixed order, so the links may appear in any order.
	Iterator it = failureTypes.keySet().iterator();
	while (it.hasNext())
	{
	    String key = (String)it.next();
	    String value = (String)failureTypes.get(key);
	    msg += "<li><a href='"+key+"'>"+value+"</a></li>";
	}
	OperationRecorder or = exercise.getOperationRecorder();
	int opnr = or.getCurrentOperationNr();
	// If the current item is itself an Operation, the number is lowered by one so that the
	// preceding operation is named; with no operation found, the placeholder stays in the text.
	if (or.getCurrentOperation() instanceof Operation)
	    opnr--;
	Operation op = or.getOperation(opnr);
	if (op != null)
	    msg = msg.replaceAll("OPERATION", op.out());
	return msg;
    }

    protected void jumpEvent(int delta)
    {    
	// delta may be negative; a counter below zero means the position is before the first
	// operation.
	counter += delta;
	String msg = "";
	if (counter >= 0)
	{
	    SimpleOperation o = (SimpleOperation)exercise.getOperationRecorder().getCurrentOperation();
	    msg = feedbackGenerator.genMessage("information.gif", "<b>Jump</b> to "+o.out());
	}
	else
	    msg = feedbackGenerator.genMessage("information.gif", "<b>Jump</b> to beginning");
	// In makeRightMode the jump message is suppressed so the repair instructions stay visible.
	if (!makeRightMode)
	    displayMessage("FEEDBACK", msg);
	updateBackForwardButtons();
	checkEditable();
    }

    protected void specialPressed()
    {
	if (specialState == specialStart)
	{
	    setSpecialButtonText(specialThisIsIncorrect);
	    specialState = specialThisIsIncorrect;
	    String msg = feedbackGenerator.genMessage("information.gif", "<b>Playing exericse...</b>");
	    displayMessage("FEEDBACK", msg);
	    playing = true;
	    setSpecialEnabled(false);
	    setGiveUpEnabled(false);
	    // Commits the whole flattened list; the end of playback is detected later in
	    // interactiveEvent.
	    exercise.commit(operations);
	}
	else if (specialState == specialThisIsIncorrect)
	{
	    OperationRecorder or = exercise.getOperationRecorder();
	    // The failure looked up from offset 0 is treated as the first failure of the exercise.
	    Failure f = or.getUnlimitedFailure(0);

	    String falseNotFirst = feedbackGenerator.genMessage("correct_v.gif", "This operation is false, but it is not the first failure in Exercise!");
	    falseNotFirst = makeNextLink(falseNotFirst);

	    String yesFirst = feedbackGenerator.genMessage("correct_v.gif", "Yes, this is the first incorrect operation!",
							   "explanation.gif","Please specify the type of the failure:");
	    yesFirst += genFailureTypesList();
	    String noCorrect = feedbackGenerator.genMessage("incorrect_x.gif", "No, this is correct!");
	    noCorrect = makeNextLink(noCorrect);
	    // The knowledge base is consulted before branching; the branches log its result through
	    // currentFeedbackObject.
	    callKB();
	    int currentOffset = or.getCurrentOffset();
	    TreeOperationView tov = exercise.getTreeOperationView();
	    // Only an exact match with the failure's start offset counts as finding the first failure;
	    // navigation and the special button are then disabled so the user must pick a type.
	    if (f != null && currentOffset == f.getOffset()) //true failure
	    {
		exercise.getTreeOperationView().disableJumping();
		setBackEnabled(false);
		setForwardEnabled(false);
		setSpecialEnabled(false);
		int opnr = or.getCurrentOperationNr();
		if (f.getDescription() == 1) //if missing, the "false" op is the next op
		    opnr--;
		displayMessage("FEEDBACK", yesFirst);
		tov.markCorrectness(false, true);
		evaluator.log(1);
	    }
	    else if (f != null && f.containsOffset(currentOffset)) //false, but not first false op
	    {
		evaluator.log(3);
		evaluator.log(currentFeedbackObject);
		displayMessage("FEEDBACK", falseNotFirst);
		tov.markActAsIncorrect();
	    }
	    else //correct
	    { 
		int opnr = or.getCurrentOperationNr();
     	        // Looks the failure up again from the previous operation's offset; if that failure
     	        // covers the current offset, the item is still reported as false but not first.
     	        f = or.getUnlimitedFailure(or.getOffset(opnr, -1));
		if (f != null && f.containsOffset(currentOffset)) //failure found relative to the previous operation
		{
		    displayMessage("FEEDBACK", falseNotFirst);
		    tov.markActAsIncorrect();
		    evaluator.log(3);
		}
		else
		{
		    displayMessage("FEEDBACK", noCorrect);
		    tov.markActAsCorrect();
		    evaluator.log(2);
		}
		evaluator.log(currentFeedbackObject);
	    }
	}
	else if (specialState == specialPerform)
	{
	    // Set before the commit so the handlers treat the committed correct operation in
	    // makeRightMode.
	    makeRightMode = true;
	    exercise.commit(nextCorrect);
	}
    }

    protected void demandPressed()
    {
    }

    protected void backPressed()
    {
	exercise.back();
    }

    protected void forwardPressed()
    {
	if (makeRightMode)
	    exercise.forward();
	else
	{
	    // Outside makeRightMode, forward commits the next item of operations; with 10 items and
	    // counter 9 it does nothing.
	    if (counter+1 >= operations.size())
		return;
	    exercise.commit((SimpleOperation)operations.elementAt(counter+1));
	}
    }

    protected void backEvent()
    {
	super.backEvent();
	// counter is lowered before checkEditable so the edit mode matches the new position.
	counter--;
	checkEditable();
	if (!makeRightMode)
	{
	    if (backMessage)
	    {
		SimpleOperation o = (SimpleOperation)exercise.getOperationRecorder().getCurrentOperation();
		String msg = "";
		if (o != null)
		    msg = feedbackGenerator.genMessage("information.gif", "<b>Back</b> to "+o.out());
		else
		    msg = feedbackGenerator.genMessage("information.gif", "<b>Back</b> to beginning");
		displayMessage("FEEDBACK", msg);
	    }
	    else
		backMessage = true;
	}
	updateBackForwardButtons();
    }

    protected void forwardEvent()
    {
	super.forwardEvent();
	counter++;
	checkEditable();
	updateBackForwardButtons();
    }

    protected void interactiveEvent()
    {
	if (makeRightMode)
	{
	    checkEditable();
	    // Ignored unless differentOperation is set.
	    if (!differentOperation && (counter <= interactiveEditPos || counter+1 > interactiveEditPos))
		return;
	    OperationRecorder or = exercise.getOperationRecorder();
	    Failure f = or.getUnlimitedFailure(0);
	    int currentOffset = or.getCurrentOffset();
	    // A failure that still starts at or before the current offset means the new operation is
	    // wrong; otherwise the repair is right and the exercise ends.
	    if (f != null && f.getOffset() <= currentOffset)
	    {
		SimpleOperation so = (SimpleOperation)or.getCurrentOperation();
		// A repeated wrong try is not counted again; it is undone at once, with backMessage
		// cleared so that no Back message replaces this one.
		if (tries_vector.contains(so))
		{
		    String msg = feedbackGenerator.genMessage("information.gif", "This Operation ("+so.out()+") you already tried, and it was incorrect!");
		    displayMessage("FEEDBACK", msg);
		    backMessage = false;
		    exercise.back();
		    return;
		}
		tries_vector.add(so);
		// On the third distinct wrong try, the correct suboperation for the current operation and
		// suboperation numbers is shown, and the special button switches to Perform. makeRightMode
		// is cleared before back(), so backEvent and checkEditable leave the mode and message
		// alone.
		if (tries_vector.size() >= 3)
		{
		    int opnr = or.getCurrentOperationNr();
		    int subopnr = or.getCurrentSubOperationNr();
		    nextCorrect = or.getCorrectSubOperation(opnr, subopnr);
		    String msg = feedbackGenerator.genMessage("information.gif", "You have tried this operation for 3 times,and it was allways incorrect.",
							      "lamp.gif", "The correct Operation is<br><i>"+nextCorrect.out()+"</i>");
		    msg += "<p>Press <b><i>"+specialPerform+"</i></b> to perform this correct operation.</p>";
		    displayMessage("FEEDBACK", msg);
		    setBackEnabled(false);
		    setForwardEnabled(false);
		    setSpecialEnabled(true);
		    exercise.setInteractiveMode(3);
		    setSpecialButtonText(specialPerform);
		    specialState = specialPerform;
		    TreeOperationView tov = exercise.getTreeOperationView();
		    tov.markCorrectness(true, true);
		    tov.disableJumping();
		    callKB();
		    evaluator.log(currentFeedbackObject);
		    makeRightMode = false;
		    backMessage = false;
		    exercise.back();    
		}
		else
		{
		    // With fewer than three tries, the knowledge base's next message is shown and the
		    // wrong operation is undone.
		    FeedbackObject fo = callKB();
		    displayMessage("FEEDBACK", fo.getNextMessage());
		    TreeOperationView tov = exercise.getTreeOperationView();
		    tov.markCorrectness(true, true);
		    evaluator.log(currentFeedbackObject);
		    backMessage = false;
		    exercise.back();
		}
	    }
	    else //right
	    {
		finishedExercise();
	    }
	}
	else if (playing)
	{
	    // Playback is complete when counter reaches the last index of operations; controls and
	    // jumping are then enabled.
	    if (counter == operations.size()-1)
	    {
		setSpecialEnabled(true);
		setGiveUpEnabled(true);
		updateBackForwardButtons();
		playing = false;
		String msg = genOpToPerformFalseMessage();
		msg += "You have to press <b><i>This Operation is incorrect ...</b></i> when you think the actual Operation is false.";
		displayMessage("TASK", msg);
		msg = feedbackGenerator.genMessage("information.gif", "Exercise completly played.", null, "Now you can navigate throug the exericse by clicking the back- and forward-buttons, or jumping directly to an operation by clicking it below.");
		displayMessage("FEEDBACK", msg);
		exercise.getTreeOperationView().enableJumping();
		exercise.getTreeOperationView().enableStop();
	    }
	}
	else
	{
	    SimpleOperation o = (SimpleOperation)exercise.getOperationRecorder().getCurrentOperation();
	    String msg = "";
	    // counter 0 means the first item has just been applied.
	    if (counter == 0)
		msg = "<b>Start</b> with "+o.out();
	    else
		msg = "<b>Forward</b> to "+o.out();
	    msg = feedbackGenerator.genMessage("information.gif", msg);
	    displayMessage("FEEDBACK", msg);
	    updateBackForwardButtons();
	}
    }

    private void checkEditable()
    {
	if (makeRightMode)
	{
	    // Only the position interactiveEditPos gets mode 1; every other position gets mode 3.
	    // Outside makeRightMode the mode is left unchanged.
	    if (counter == interactiveEditPos)
		exercise.setInteractiveMode(1);
	    else
		exercise.setInteractiveMode(3);
	}
    }

    protected void linkClicked(String href)
    {
	super.linkClicked(href);
	Failure f = exercise.getOperationRecorder().getUnlimitedFailure(0);
	// Failure description codes tested here: 1 for missing, 0 for different, 2 for
	// additionalfalse; any other href is ignored.
	if (href.equals("missing"))
	{
	    if (f.getDescription() != 1)
		falseType(href);
	    else
		correctType(href);
	}
	else if (href.equals("different"))
	{
	    if (f.getDescription() != 0)
		falseType(href);
	    else
		correctType(href);
	}
	else if (href.equals("additionalfalse"))
	{
	    if (f.getDescription() != 2)
		falseType(href);
	    else
		correctType(href);
	}
    }

    /**
     * Called when the user chose the correct failure type. For "missing" and
     * "different" the user has to perform the correct operation, otherwise
     * the exercise is finished.
     */
    private void correctType(String type)
    {
	exercise.getTreeOperationView().enableJumping();
	if (type.equals("missing") || type.equals("different"))
	{
	    String msg = genOpToPerformFalseMessage();
	    msg += "You have to specify the correct SubOperation by pressing the right mouse-button in the drawing pane at the location of the failure.";
	    displayMessage("TASK", msg);
	    SimpleOperation falseOp = (SimpleOperation)exercise.getOperationRecorder().getCurrentOperation();
	    msg = feedbackGenerator.genMessage("correct_v.gif", "<b>Correct</b>", null, "Please specify the correct SubOperation by pressing the right mouse-button in the drawing pane.<br><br>That means you must replace the false operation <i>"+falseOp.out()+"</i>!");
	    displayMessage("FEEDBACK", msg);
	    makeRightMode = true;
	    // In the normal flow the edit position is one step back: with counter 7,
	    // interactiveEditPos becomes 6, back() lowers counter to 6 and checkEditable then allows
	    // editing. After load the position is already restored, so the current counter is used.
	    if (stateConfigurated)
	    {
		interactiveEditPos = counter-1;
		backMessage = false;
		exercise.back();
	    }
	    else
		interactiveEditPos = counter;
	    exercise.setInteractiveMode(1);
	    evaluator.log(5);
	}
	else
	{
	    finishedExercise();
	}
    }

    private void falseType(String type)
    {
	// stateConfig passes null; no null key is stored, so nothing is removed and the list is only
	// shown again.
	failureTypes.remove(type);
	String msg = "";
	// When one choice remains it must be the right one, so the user is told to click it.
	if (failureTypes.size() == 1)
	    msg = feedbackGenerator.genMessage("incorrect_x.gif", "No this is the false type!",
					       "lamp.gif", "The correct type is the following (please click it to proceed):");
	else
	    msg = feedbackGenerator.genMessage("incorrect_x.gif", "No this is the false type. Try it again!",
					       "explanation.gif", "Please specify the type of the failure:");
	msg += genFailureTypesList();
	displayMessage("FEEDBACK", msg);
	evaluator.log(4);
    }

    public void setTodoOperationQueue(OperationQueue oq)
    {
	super.setTodoOperationQueue(oq);
	// Two operations with 2 and 1 suboperations flatten to [op, sub, sub, op, sub], five entries;
	// each entry is a clone of the queue's item.
	operations = new Vector();
	for (int i=0; i < oq.length(); i++)
	{
	    Operation op = (Operation)oq.get(i).clone();
	    operations.add(op);
	    SubOperationQueue soq = op.getSubOperationQueue();
	    for (int j=0; j < soq.length(); j++)
		operations.add((SubOperation)soq.get(j).clone());
	}
	evaluator.postProcessing(operations);
    }
   
    protected void finishedLoading()
    {
	super.finishedLoading();
	String msg = genOpToPerformFalseMessage();
	msg += "To play the whole exericse now, please click the <b><i>'"+specialStart+"'</i></b> button below.";
	displayMessage("TASK", msg);
	setSpecialButtonText(specialStart);
	setSpecialEnabled(true);
	specialState = specialStart;
    }
    
    protected String getFeedbackDescription()
    {
	return "";
    }

    public int getFeedbackTypeID()
    {
	return type;
    }

    public HashMap save()
    {
	HashMap hm = super.save();
	Vector v = new Vector();
	Enumeration en = tries_vector.elements();
	while (en.hasMoreElements())
	{
	    SimpleOperation so =  (SimpleOperation)en.nextElement();
	    if (so instanceof Operation)
		v.add("OPERATION "+so.save());
	    else if (so instanceof SubOperation)
		v.add("SUBOPERATION "+so.save());
	}
	hm.put("tries_vector", v);
	if (nextCorrect == null)
	    hm.put("nextCorrect", "NULL");
	else if (nextCorrect instanceof Operation)
	    hm.put("nextCorrect", "OPERATION "+nextCorrect.save());
	else if (nextCorrect instanceof SubOperation)
	    hm.put("nextCorrect", "SUBOPERATION "+nextCorrect.save());
	hm.put("makeRightMode", new Boolean(makeRightMode));
	hm.put("interactiveEditPos", new Integer(interactiveEditPos));
	// The map itself is stored, so its remaining choices are restored by load.
	hm.put("failureTypes", failureTypes);
	return hm;
    }

    public void load(HashMap hm)
    {
	super.load(hm);
	Vector v = (Vector)hm.get("tries_vector");
	// Cleared first so that loading twice does not duplicate tries.
	tries_vector.removeAllElements();
	Enumeration en = v.elements();
	while (en.hasMoreElements())
	{
	    String s = (String)en.nextElement();
	    if (s.startsWith("OPERATION "))
	    {
		Operation op = new Operation();
		op.load(s.substring(10));
		tries_vector.add(op);
	    }
	    else if (s.startsWith("SUBOPERATION "))
	    {
		SubOperation subop = new SubOperation();
		subop.load(s.substring(13));
		tries_vector.add(subop);
	    }
	}
	String s = (String)hm.get("nextCorrect");
	if (s.equals("NULL"))
	    nextCorrect = null;
	else if (s.startsWith("OPERATION "))
	{
	    nextCorrect = new Operation();
	    nextCorrect.load(s.substring(10));
	}
	else if (s.startsWith("SUBOPERATION"))
	{
	    nextCorrect = new SubOperation();
	    nextCorrect.load(s.substring(13));
	}
	makeRightMode = ((Boolean)hm.get("makeRightMode")).booleanValue();
	interactiveEditPos = ((Integer)hm.get("interactiveEditPos")).intValue();
	failureTypes = (HashMap)hm.get("failureTypes");
	// After the fields are restored, an update event tagged "FAULT_STATE-CONFIG" is committed, and
	// stateConfigurated stays false until stateConfig runs.
	ExerciseUpdateEvent eue = new ExerciseUpdateEvent(exercise, -1);
	eue.setMessage("FAULT_STATE-CONFIG");
	v = new Vector();
	v.add(eue);
	exercise.commit(v);
	stateConfigurated = false;
    }

    public void stateConfig()
    {
	// Rebuilds the button and view state from the evaluator's state number.
	switch (((FaultEvaluator)evaluator).getState())
	{
	    case 0:
	    {
		// Jumping and the mark button are only restored once the exercise has a current item.
		if (counter >= 0)
		{
		    setSpecialButtonText(specialThisIsIncorrect);
		    specialState = specialThisIsIncorrect;
		    exercise.getTreeOperationView().enableJumping();
		    String msg = feedbackGenerator.genMessage("information.gif", "You have to search the first failure!");
		    displayMessage("FEEDBACK", msg);
		    exercise.getTreeOperationView().enableStop();
		}
		break;
	    }
	    case 1:
	    {
		exercise.getTreeOperationView().enableStop();
		setSpecialButtonText(specialThisIsIncorrect);
		specialState = specialThisIsIncorrect;
		// Repeats the marking step at the restored position, which shows the type choice again.
		specialPressed();
		break;
	    }
	    case 2:
	    case 3:
	    {
		exercise.getTreeOperationView().enableJumping();
		exercise.getTreeOperationView().enableStop();
		setSpecialButtonText(specialThisIsIncorrect);
		specialState = specialThisIsIncorrect;
		String msg = feedbackGenerator.genMessage("information.gif", "You have to search the first failure!");
		displayMessage("FEEDBACK", msg);
		break;
	    }
	    case 4:
	    {
		exercise.getTreeOperationView().enableStop();
		exercise.getTreeOperationView().disableJumping();
		setSpecialEnabled(false);
		setBackEnabled(false);
		setForwardEnabled(false);
		// Shows the remaining type links again without removing any.
		falseType(null);
		break;
	    }
	    case 5:
	    {
		exercise.getTreeOperationView().enableStop();
		exercise.getTreeOperationView().enableJumping();
		// "missing" takes the same path as "different", so it is used here to re-enter
		// makeRightMode.
		correctType("missing");
		if (tries_vector.size() >= 3)
		{
		    // With three saved tries, the third is taken out of tries_vector and committed again,
		    // so it is no longer a repeat when the handlers check it.
		    SimpleOperation so = (SimpleOperation)tries_vector.remove(2);
		    exercise.commit(so);
		}
		break;
	    }
	    default:
		;
	}
	// Marks the state as configured, so later calls to correctType step back as in the normal
	// flow.
	stateConfigurated = true;
    }
}
