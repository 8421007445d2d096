/*
 * Builds the WorkEditor's AWT menu bar from three menus, File, Edit and Help, filled with the
 * ActionCommands constants. Each label is looked up through Prop with this class and the key,
 * while the item's action command stays the raw constant. All items share the one listener given
 * to the constructor, so a single actionPerformed handles every menu choice.
 */
package work;

import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ActionListener;

import gallatra.utils.Prop;

/**
 * The menu bar of the WorkEditor, with every command of ActionCommands.
 */
public class WorkMenu extends MenuBar {
  /**
   * Read by createItem, so it must be set before the first item is made.
   */
  private ActionListener actionListener;

  public WorkMenu(ActionListener al) {
    // Assigned first because the createItem calls below register this field on each item; if it
    // were still null, AWT would register no listener.
    actionListener = al;

    Menu file = createMenu("FileMenu");
    createItem(file, ActionCommands.newFile);
    createItem(file, ActionCommands.newAutoFile);
    createItem(file, ActionCommands.openFile);
    createItem(file, ActionCommands.saveFile);
    createItem(file, ActionCommands.saveAsFile);
    createItem(file, ActionCommands.meta);
    file.addSeparator();
    createItem(file, ActionCommands.exit);

    Menu edit = createMenu("EditMenu");
    createItem(edit, ActionCommands.switchFeedback);
    createItem(edit, ActionCommands.undo);
    createItem(edit, ActionCommands.redo);
    createItem(edit, ActionCommands.reloadKB);

    Menu help = createMenu("HelpMenu");
    createItem(help, ActionCommands.showHelp);
    createItem(help, ActionCommands.showAbout);
  }

  /**
   * The menu joins the bar at once, so the bar shows menus in the order of these calls.
   */
  private Menu createMenu(String key) {
    Menu menu = new Menu(Prop.get(this, key));
    add(menu);
    return menu;
  }

  /** The constant itself is the action command, matched by reference in the listener. */
  private void createItem(Menu menu, String command) {
    MenuItem item = new MenuItem(Prop.get(this, command));
    item.setActionCommand(command);
    item.addActionListener(actionListener);
    menu.add(item);
  }
}
