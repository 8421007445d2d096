/*
 * Names the action commands shared by the toolbar and its listener: TopToolBar sets each constant
 * as a button's command and looks up its label and icon with it, and MenuToolBarListener
 * dispatches on it.
 */
package work;

public class ActionCommands {
  /**
   * Read only while a TopToolBar is constructed, so it must be set before that; WorkEditor sets it
   * to false first.
   */
  public static boolean showReloadKBButton = false;

  protected static final String newFile = "NewFile";
  protected static final String newAutoFile = "NewAutoFile";
  protected static final String openFile = "OpenFile";
  protected static final String saveFile = "SaveFile";
  protected static final String saveAsFile = "SaveAsFile";
  protected static final String exit = "Exit";
  protected static final String meta = "Meta";
  protected static final String switchFeedback = "SwitchFeedback";
  protected static final String undo = "Undo";
  protected static final String redo = "Redo";
  protected static final String reloadKB = "ReloadKB";
  protected static final String showAbout = "ShowAbout";
  protected static final String showHelp = "ShowHelp";

}
