/*
 * Builds the editor toolbar: one button per command from ActionCommands, grouped by separators and
 * wired to the given listener with the command as action command. The reload button appears only
 * if ActionCommands.showReloadKBButton is true while this constructor runs.
 */
package work;

import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;

import gallatra.images.ImageHandler;
import gallatra.utils.Prop;

public class TopToolBar extends JToolBar {
  private ActionListener actionListener;

  public TopToolBar(ActionListener al) {
    actionListener = al;

    createButton(ActionCommands.newFile);
    createButton(ActionCommands.newAutoFile);
    createButton(ActionCommands.openFile);
    createButton(ActionCommands.saveFile);
    createButton(ActionCommands.saveAsFile);
    createButton(ActionCommands.meta);

    addSeparator();
    createButton(ActionCommands.switchFeedback);
    if (ActionCommands.showReloadKBButton) {
      addSeparator();
      createButton(ActionCommands.reloadKB);
    }

    addSeparator();
    createButton(ActionCommands.undo);
    createButton(ActionCommands.redo);

    addSeparator();
    createButton(ActionCommands.showHelp);
  }

  /**
   * Label and image name come from Prop under the command key and the key plus "Image"; NONE gives
   * a text button, and any other name gives an icon button with the label as tooltip.
   */
  protected JButton createButton(String text) {
    String buttonText = Prop.get(this, text);
    String imgfname = Prop.get(this, text + "Image");

    JButton button = null;

    if(imgfname.equals("NONE")) {
      button = new JButton(buttonText);
    }
    else {
      ImageIcon ii = ImageHandler.createImageIcon(imgfname);
      button = new JButton(ii);
      button.setMargin(new Insets(2, 2, 2, 2));
      button.setToolTipText(buttonText);
    }
    button.addActionListener(actionListener);
    button.setActionCommand(text);
    add(button);
    return button;
  }
}
