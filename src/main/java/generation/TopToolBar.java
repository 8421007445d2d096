package generation;

import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;

import gallatra.images.ImageHandler;
import gallatra.utils.Prop;

/**
 * The toolbar's buttons for file, dump, meta, automatic, undo/redo and help are grouped by
 * separators, and every button reports to the one listener given to the constructor.
 */
public class TopToolBar extends JToolBar  {
  private ActionListener  actionListener;


  public TopToolBar (ActionListener al)  {
    super();
    actionListener = al;
    createButton (ActionCommands.newFile);
    createButton (ActionCommands.openFile);
    createButton (ActionCommands.saveFile);
    createButton (ActionCommands.saveAsFile);
    createButton (ActionCommands.dump);
    createButton (ActionCommands.meta);
    addSeparator();
    createButton (ActionCommands.automatic);
    addSeparator();
    createButton (ActionCommands.undo);
    createButton (ActionCommands.redo);
    addSeparator();
    createButton (ActionCommands.showHelp);
   }

   /** Creates a toolbar button; uses an image with the text as tooltip,
    * or the text as label if no image is configured ("NONE"). */
   protected JButton createButton (String text)  {
     // The label's property key is the command itself, and the image key adds "Image", as in
     // "UndoImage".
     String buttonText=Prop.get(this,text);
     String imgfname = Prop.get (this,text+"Image");
     JButton button = null;

     // "NONE" yields a plain text button. Any other value loads an icon and moves the label into
     // the tooltip.
     if(imgfname.equals("NONE")){
      button=new JButton (buttonText);
       }
     else{
      ImageIcon ii = ImageHandler.createImageIcon(imgfname);
      button=new JButton (ii);
      // A small margin keeps icon buttons compact.
      button.setMargin(new Insets(2,2,2,2));
      button.setToolTipText(buttonText);
      }

     button.addActionListener(actionListener);
     button.setActionCommand (text);
     add(button);
     return button;
  }

}
