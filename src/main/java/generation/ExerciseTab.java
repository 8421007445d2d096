package generation;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import gallatra.ExerciseUpdateEvent;
import gallatra.Failure;
import gallatra.GALLATRA;
import gallatra.OperationRecorder;
import gallatra.generation.GenExercise;
import gallatra.operation.Operation;
import gallatra.operation.SubOperationQueue;
import gallatra.treeoperationview.NodePopup;

public class ExerciseTab extends EditTab  {

  /**
   * Passed to setTabName, so the title comes from the property "ExerciseTabName" and button labels
   * from keys such as "ExerciseUp".
   */
  protected final static String tabName="Exercise";

  protected final static String startExercise=  "StartEx";
  protected final static String upExercisePoint="Up";
  protected final static String downExercisePoint="Down";
  protected final static String checkExercise=  "Check";

  /**
   * These strings serve both as the popup item labels and as the commands compared in
   * actionPerformed.
   */
  protected final static String clearFollowing =  "Clear following operations...";
  protected final static String showSubOperations = "Show Suboperations...";

  public ExerciseTab (GenExercise exercise)  {
    super (exercise);
    setTabName(tabName);

    this.setTopPanel (exercise.getTreeOperationView().getPanel());
    // Create some buttons in the South buttonPanel
    this.createButton(upExercisePoint);
    this.createButton(downExercisePoint);
    this.createButton(startExercise);
    this.createButton(checkExercise);

    NodePopup np = exercise.getTreeOperationView().getNodePopup();
    np.addItem(clearFollowing,this);
    np.addItem(showSubOperations,this);
  }

  protected void doUpdate() {
    actualizeTree();
  }

  public void actionPerformed(ActionEvent e) {
    // When the exercise disallows actions, the method returns before update, so nothing is
    // refreshed.
    if(!exercise.actionsAllowed())return;

    String command = e.getActionCommand();
    OperationRecorder recorder=exercise.getOperationRecorder();

    // The == identity comparison matches button commands because createButton stored these same
    // constant strings as their action commands.
    if(command==startExercise){
      recorder.goInTodoMode();
      int position=recorder.getTodoPosition();
      recorder.setTodoPosition(recorder.getPossibleTodoPosition(position));
      actualizeTree();
      }
    else if(command==upExercisePoint){
      recorder.decreaseTodoPosition();
      actualizeTree();
      }
    else if(command==downExercisePoint){
      recorder.increaseTodoPosition();
      actualizeTree();
      }
    else if(command==checkExercise){
      String result=exercise.isReadyToSave();
      // A failure panel appears only when the result is "OK" and the mode is 1. In every other
      // case the result string itself is shown, whether it is "OK" or a message.
      if(result.equals("OK") &&
	exercise.getMode()==1){

	// Only the failure at index 0 is described.
	Failure f = exercise.getOperationRecorder().
	                 getUnlimitedFailure(0);
	JPanel panel = new JPanel();
	panel.setLayout(new BorderLayout());
	JTextArea ta =
	     new JTextArea(f.getDescriptionString(),16,60);
	ta.setEditable(false);
	ta.setFont(new Font("Monospaced",Font.PLAIN,12));
	panel.add(new JLabel("FAILURE FOUND:"),
		  	 BorderLayout.NORTH);
	panel.add(new JScrollPane(ta),
			 BorderLayout.CENTER);
	panel.add(new JLabel("Exercise is ready for saving."),
		  	 BorderLayout.SOUTH);

	JOptionPane.showMessageDialog(
	  GALLATRA.getApplicationMainFrame(),panel);
       }
       else{
	JOptionPane.showMessageDialog(
	  GALLATRA.getApplicationMainFrame(),result);
	 }
      }
    else if(command==clearFollowing){
     Vector events = new Vector();
     ExerciseUpdateEvent event =
            new ExerciseUpdateEvent(exercise, // source
	                              12);
	// The selected tree index becomes a position relative to the current offset. For example,
	// index 2, getOffset 5 and current offset 9 give a delta of -2.
	int index=exercise.getTreeOperationView().getActionIndex();
	int delta = index + recorder.getOffset(0,-1)
		     - recorder.getCurrentOffset();
     	event.setValue(delta);
     	events.add(event);

     	// Event 12 carries the delta and event 3 follows it; both go to commit in one vector, in
     	// that order.
     	event = new ExerciseUpdateEvent(exercise, // source
	                              3);
     	events.add(event);
     	exercise.commit(events);
   }
   else if(command==showSubOperations){
    showSubOperations(exercise.getTreeOperationView().
		getActionIndex());

   }

   // Runs for every allowed command, but it only refreshes while the tab is visible.
   update();
  }


  private void actualizeTree(){
    exercise.getTreeOperationView().markTodoPosition();
  }

  private void showSubOperations(int index){
    OperationRecorder recorder=exercise.getOperationRecorder();
    // Uses the same index-to-recorder translation as the clear-following action; non-Operation
    // entries or null open nothing.
    Object op=recorder.getEntry(index + recorder.getOffset(0,-1));

    if(op!=null && op instanceof Operation){
      Vector items = new Vector();

      SubOperationQueue soq = ((Operation)op).getSubOperationQueue();
      for (int i=0;i<soq.length();i++){
	// Numbers below 10 get a leading space so that "1." through "9." line up with "10.".
	items.add(""+((i+1<10)?" ":"")+(i+1)+". "+soq.get(i));
      }

      JFrame frame= new JFrame();
      frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      Container contentPane = frame.getContentPane();
      contentPane.setLayout(new BorderLayout());

      JLabel opLabel = new JLabel(""+op);
      JList list = new JList();
      list.setListData(items);
      JButton okButton = new JButton("OK");
      okButton.addActionListener(new ActionListener() {
	 public void actionPerformed(ActionEvent e){
	   // Climbs from the OK button through its parents to the enclosing Window, so only this frame
	   // is disposed.
	   Object owner = e.getSource();
	   while(owner!=null && !(owner instanceof Window)){
		owner = ((Container)owner).getParent();
		}
	   if(owner!=null){
	     ((Window)owner).dispose();
	     }
	   else{
	     System.out.println("Window not found!");
	     }
	   }
	});
      contentPane.add(opLabel,"North");
      contentPane.add(new JScrollPane(list),"Center");
      contentPane.add(okButton,"South");

      frame.setTitle("SubOperations");
      frame.setBounds(GALLATRA.getRelativeBounds(200,250));
      frame.setVisible(true);
    }
  }
}
