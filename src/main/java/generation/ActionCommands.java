/*
 * Holds the action-command strings for the editor's menu and toolbar items. TopToolBar uses each
 * one as the command its button reports and as a property key for the button's label and image, so
 * renaming a value also changes which property entries are looked up.
 */
package generation;

/**
 * Defines all ActionCommands
 */

public class ActionCommands      {

  protected static final String newFile  = "NewFile";
  protected static final String openFile = "OpenFile";
  protected static final String saveFile = "SaveFile";
  protected static final String saveAsFile="SaveAsFile";
  protected static final String exit     ="Exit";
  protected static final String dump     ="Dump";
  protected static final String meta     ="Meta";
  protected static final String undo     = "Undo";
  protected static final String redo     = "Redo";
  protected static final String automatic= "Automatic";
  protected static final String subOperationEdit = "SubOperationEdit";
  protected static final String normalMode= "NormalMode";
  protected static final String faultMode = "FaultMode";
  /**
   * The three difficulty commands differ only in the trailing digit, 0 to 2.
   */
  protected static final String difficulty0 = "Difficulty-0";
  protected static final String difficulty1 = "Difficulty-1";
  protected static final String difficulty2 = "Difficulty-2";
  protected static final String showAbout="ShowAbout";
  protected static final String showHelp = "ShowHelp";

}
