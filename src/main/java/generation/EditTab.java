package generation;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import gallatra.ExerciseMode;
import gallatra.ExerciseUpdateEvent;
import gallatra.ExerciseUpdateListener;
import gallatra.GALLATRA;
import gallatra.generation.GenExercise;
import gallatra.operation.Operation;
import gallatra.operation.OperationQueue;
import gallatra.operation.SimpleOperation;
import gallatra.operation.SubOperation;
import gallatra.utils.Prop;

public class EditTab extends JPanel
 implements ActionListener, ExerciseUpdateListener
  {
  protected String dataFilename = null;

  private   JPanel   buttonPanel;
  private   String   tabName="?";
  private   String   tabID;
  protected GenExercise exercise;

  public EditTab (GenExercise exercise)  {
   super();
   buttonPanel=new JPanel ();
   buttonPanel.setLayout(new GridLayout (0,2));

   this.setLayout(new BorderLayout ());
   add(buttonPanel,BorderLayout.SOUTH);
   this.exercise=exercise;
   }

   /** Sets the component to be displayed in the upper part of the
    * tab area
    */
  protected void setTopPanel (JComponent comp)  {
    this.add(comp,BorderLayout.CENTER);
    }

   /** Creates a new button, adds it to the internal buttonPanel, sets its label text
    */
  protected JButton createButton (String text)  {
     // The property key is tabID followed by the command, so setTabName must run before this.
     // Otherwise tabID is null and the key starts with "null".
     String buttonText=Prop.get(this,tabID+text);
     JButton button=new javax.swing.JButton(buttonText);
     button.addActionListener(this);
     // The action command is the untranslated key, not the label, so subclasses can compare it
     // against their constants.
     button.setActionCommand (text);
     buttonPanel.add(button);
     return button;
     }

   /** Returns the name/title of the tab
    */
  protected String getTabName ()  {
    return tabName;
    }

   /** Sets the tab name from the properties
    */
  protected void setTabName (String id)  {
    tabName=Prop.get (this,id+"TabName");
    tabID = id;
    }

   /** Converts the given OperationQueue into a list of Strings suitable for JList.
    */
  protected Vector prepareForList (OperationQueue oq, int initialCounter) {
     Vector vec = new Vector ();
     int counter=initialCounter;
     for (Enumeration elements = oq.toVector().elements();
		    elements.hasMoreElements() ;) {
       counter++;
       // Inserting at index 0 reverses the order, so the last element is listed first. With
       // initialCounter 5 and elements a, b, c, the list is "8. c", "7. b", "6. a".
       vec.add (0,counter+". "+elements.nextElement ());
       }
     return vec;
  }

   /** Produces a Vector of Strings suitable as ListData for JList
    */
  protected Vector prepareForList (Vector operations, int initialCounter) {
     Vector vec = new Vector ();
     int counter=initialCounter;
     int subCounter=0;
     SimpleOperation simpleOperation;
     for (Enumeration elements = operations.elements();
              elements.hasMoreElements() ;) {
       simpleOperation=(SimpleOperation)elements.nextElement();
       // Suboperation numbering restarts at 1 after each Operation. Because of the reversed
       // insertion, a suboperation appears above its Operation. Elements of any other type are
       // skipped.
       if (simpleOperation instanceof Operation){
         subCounter=0;
         counter++;
         vec.add (0, counter+". "+simpleOperation);
       } else if (simpleOperation instanceof SubOperation) {
           subCounter++;
           vec.add (0,"      "+subCounter+". "+simpleOperation);
       }
     }
   /* Emptiness of vec must be tested where it is used !! */
   return vec;
  }
  public void exerciseUpdate (ExerciseUpdateEvent e)  {
    if (e.dsChanged ()) update ();
    // This check is independent of dsChanged, so one event can trigger both a refresh and a
    // settings update.
    if (e.getID () == 11)  {
      updateSettings();
      }
    }

  protected void update ()  {
    // A hidden tab ignores data changes and is not redrawn.
    if (this.isVisible ()) doUpdate ();
    }

  protected void doUpdate ()  {}

  public void actionPerformed (ActionEvent e)  {}

   /** Shows a confirmation dialog for the given load/save operation. Returns true if yes
    */
  protected boolean dialog(String operation){

    String text=Prop.get (this,"EditTabDialogLoadSave");
    // replaceAll treats operation as a regex replacement, so "$" and "\" in it are special
    // characters.
    text=text.replaceAll("OPERATION",operation);
    int result=JOptionPane.showConfirmDialog(
                   GALLATRA.getApplicationMainFrame(),
                   text,
                   Prop.get(this,"EditTabDialogLoadSaveTitle"),
                   JOptionPane.YES_NO_CANCEL_OPTION,
                   JOptionPane.WARNING_MESSAGE);

    // Only YES returns true. NO, CANCEL and closing the dialog all return false.
    if(result == JOptionPane.YES_OPTION)return true;
    else return false;
    }

    protected void setDataFilename(String fileName){
       // The name is appended directly, so getDataDirectory must already end with a separator.
       dataFilename=exercise.getDataDirectory()+fileName;
       }
    protected void showNotSupportedDialog(){
       String msg="This operation is not supported for Mode:\n"+
		  ExerciseMode.getString(exercise.getMode());
       JOptionPane.showMessageDialog(GALLATRA.getApplicationMainFrame(),msg);

    }

    protected void updateSettings(){}

  }
