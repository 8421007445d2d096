package help;

import java.awt.BorderLayout;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * This class handles the mechanism for browing trough the help system. Working
 * on it's own with own JPanel returned by getPanel()
 *
 */
public class HelpTree implements TreeSelectionListener {
    private static boolean DEBUG = false; // if true additional info will be 
                                          // written to the system out stream
    // some integers to identify the different views related to the respective
    // EA Live component
    public static final int COMPLETE_VIEW = 0;
    public static final int GENEDITOR_VIEW = 1;
    public static final int WORKEDITOR_VIEW = 2;
    public static final int EVALEDITOR_VIEW = 3;
    public static final int EVALPLAYER_VIEW = 4;
    // variables used fro views; true means shown in view, false means not shown
    private static boolean SHOW_GENEDITOR = true;
    private static boolean SHOW_WORKEDITOR = true;
    private static boolean SHOW_EVALEDITOR = true;
    private static boolean SHOW_EVALPLAYER = true;
    // box containing the JTree
    private JPanel panel;
    // JTree containing the help information
    private JTree tree;
    // JEditorPane showing HTML code
    private JEditorPane htmlPane;
    // should the next change open in HTML pane be counted for going back and
    // forth? this is used to stop undo/redo from writing to the history:
    // undo called -> back to entry x => nextNoHistoryEntry is set to true,
    // so the selection change caused by setSelectionPath is not recorded
    // again by urlClicked.
    private boolean nextNoHistoryEntry;
    // position inside history (0 first entry)
    private int position;
    // history of HTML pages
    private Vector history;

    /**
     * Creation of all componenets and setting presets
     *
     * @param editorPane Is the HTML pane where the HTML code will be loaded
     */
    public HelpTree(JEditorPane editorPane) {
        htmlPane = editorPane;

        // create the JPanel which contains the tree
        panel = new JPanel();
        panel.setLayout(new BorderLayout());

        // create tree
        tree = new JTree(createTree());

        // allow selection of only one node (the last one)
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.
                SINGLE_TREE_SELECTION);

        // listen to selections of nodes;
        // i.e. load the respective page, add that page to history, ...
        tree.addTreeSelectionListener(this);
        panel.add(tree, BorderLayout.CENTER);

        // create history and set position to default
        history = new Vector();
        // -1 means an empty history; urlClicked increments position before adding, so the first
        // page lands at index 0.
        position = -1;
        // The history, position and this flag must be set up before the first row is selected,
        // because that selection already runs valueChanged and urlClicked. The flag must be false
        // so that this first page is recorded.
        nextNoHistoryEntry = false;

        // select the first element, i.e. MA & DA help home page
        tree.setSelectionRow(0);
    }

    /**
     * Triggered every time the selection in the tree changes
     *
     * @param e not used, the selection is read from the tree itself
     */
    public void valueChanged(TreeSelectionEvent e) {
        // Returns the last path element of the selection, since this is the item
        // which actually need to be loaded
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.
                getLastSelectedPathComponent();
        nodeClicked(node);
    }

    /**
     * Displays the page belonging to the selected node in the JEditorPane and
     * records it in the history. The page is taken from the URL held by the
     * node's NodeInfo (HelpInfo).
     *
     * @param node currently selected node
     */
    private void nodeClicked(DefaultMutableTreeNode node) {
        // this the case when the nodes change or when the selection is cleared
        if (node == null)
            return;

        Object nodeInfo = node.getUserObject(); // info on used HTML page
        // Every node built by createTree holds a HelpInfo; a node with any other user object would
        // fail this cast.
        HelpInfo helpInfo = (HelpInfo) nodeInfo;

        // A null URL still displays a placeholder text, and the selection is recorded either way,
        // since urlClicked stores the tree path rather than the URL.
        displayURL(helpInfo.getURL());
        urlClicked(helpInfo.getURL());
        if (DEBUG)
            System.out.print(new StringBuffer().append(helpInfo.getURL()).
                    append(":  \n    ").toString());
        if (DEBUG)
            System.out.println(nodeInfo.toString());
    }

    /**
     * This method tries to display the HTML file given by a URL
     *
     * @param url to the desired help file
     */
    private void displayURL(URL url) {
        try {
            if (url != null) {
                // an URL pointing to file could be created and may be loaded
                htmlPane.setPage(url);
            } else {
                // there is no file to be loaded and thus a nice message is
                // displayed
                htmlPane.setText("File Not Found");
                if (DEBUG)
                    System.out.println("Attempted to display a null URL.");
            }
        } catch (IOException e) {
            // A page that cannot be read is only reported on stderr; no exception leaves this
            // method.
            System.err.println(new StringBuffer(
                    "Attempted to read a bad URL: ").append(url).toString());
        }
    }

    /**
     * Returns the JPanel containg the tree
     */
    public JPanel getPanel() {
        return panel;
    }

    /**
     * Tells whether the stepping backwards into history is possible.
     *
     * @return true if yes
     */
    public boolean canUndo() {
        // Index 0 is the oldest page, so stepping back needs a position of at least 1.
        if (position > 0)
            return true;
        return false;
    }

    /**
     * Tells whether the stepping forwards into history is possible.
     *
     * @return true if yes
     */
    public boolean canRedo() {
        // This is only true after undo moved position back; a normal selection truncates the
        // history at position, which makes it false again.
        if (position < history.size() - 1)
            return true;
        return false;
    }

    /**
     * Records the current selection in the history; called by nodeClicked()
     * i.e. when selecting a new entry in JTree or undo/redo
     */
    private void urlClicked(URL url) {
        // Undo and redo set this flag just before they change the selection. The selection event
        // they trigger then neither appends a duplicate entry nor drops the forward entries. The
        // flag is consumed by exactly one call.
        if (nextNoHistoryEntry) {
            // check whether to add to history or not. this is required to get
            // rid of ping-pong smashs
            nextNoHistoryEntry = false;
            return;
        }
        // Entries after the current position are dropped before appending, like browser history.
        // For example, with history [A,B,C] at position 1 (B), selecting D makes position 2,
        // removes C and gives [A,B,D].
        position++;
        while (history.size() > position)
            history.removeElementAt(position);
        // The tree path is stored, not the URL, so undo and redo can reselect the node itself.
        history.add(tree.getSelectionPath());
    }

    /**
     * Method to step backwards into history.
     */
    public void undo() {
        if (!canUndo())
            return;
        position--;
        // The flag is set before setSelectionPath, because the selection listener runs during that
        // call and would otherwise record this step again.
        nextNoHistoryEntry = true;
        TreePath tp = (TreePath) history.elementAt(position);
        tree.setSelectionPath(tp);
        tree.scrollPathToVisible(tp);
    }

    /**
     * Method to step forwards into history.
     */
    public void redo() {
        if (!canRedo())
            return;
        position++;
        // The flag is set before setSelectionPath for the same reason as in undo().
        nextNoHistoryEntry = true;
        TreePath tp = (TreePath) history.elementAt(position);
        tree.setSelectionPath(tp);
        tree.scrollPathToVisible(tp);
    }

    /**
     * jump to the previous node (JTree) going up
     */
    public void back() {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.
                getLastSelectedPathComponent();
        if (node == null)
            return;
        // getPreviousNode walks in preorder. From a first child it returns the parent; otherwise
        // it returns the last descendant of the preceding sibling. It returns null at the root.
        node = node.getPreviousNode();
        if (node == null)
            return;
        TreePath tp = new TreePath(((DefaultTreeModel) tree.getModel()).
                getPathToRoot(node));
        // The selection goes through the normal listener, so back and forward steps are recorded
        // in the history like clicks.
        tree.setSelectionPath(tp);
        tree.scrollPathToVisible(tp);
    }

    /**
     * jump forward to the next node (JTree) going down
     */
    public void forward() {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.
                getLastSelectedPathComponent();
        if (node == null)
            return;
        // The preorder successor is the first child if there is one, otherwise the next sibling or
        // an ancestor's next sibling. It is null after the last node.
        node = node.getNextNode();
        if (node == null)
            return;
        TreePath tp = new TreePath(((DefaultTreeModel) tree.getModel()).
                getPathToRoot(node));
        tree.setSelectionPath(tp);
        tree.scrollPathToVisible(tp);
    }

    /**
     * Selects which components' help sections are shown in trees created
     * afterwards
     *
     * @param id one of the *_VIEW constants
     */
    public static void setView(int id) {
        // The flags are static and read only by createTree, so a view change affects trees created
        // afterwards, not existing ones.
        if (id == COMPLETE_VIEW) {
            SHOW_GENEDITOR = true;
            SHOW_WORKEDITOR = true;
            SHOW_EVALEDITOR = true;
            SHOW_EVALPLAYER = true;
            return;
        }
        // All sections are cleared first so that exactly one stays visible. An unknown id leaves
        // all of them false, and only the introduction remains.
        SHOW_GENEDITOR = false;
        SHOW_WORKEDITOR = false;
        SHOW_EVALEDITOR = false;
        SHOW_EVALPLAYER = false;

        switch (id) {
            case GENEDITOR_VIEW:
                SHOW_GENEDITOR = true;
                break;
            case WORKEDITOR_VIEW:
                SHOW_WORKEDITOR = true;
                break;
            case EVALEDITOR_VIEW:
                SHOW_EVALEDITOR = true;
                break;
            case EVALPLAYER_VIEW:
                SHOW_EVALPLAYER = true;
                break;
            default:
        }
    }

    /**
     * Creates the JTree containing the help content
     *
     * @return the root node of the tree
     */
    private DefaultMutableTreeNode createTree() {
        DefaultMutableTreeNode top = null;
        DefaultMutableTreeNode cat1 = null;
        DefaultMutableTreeNode cat2 = null;
        DefaultMutableTreeNode cat3 = null;

        // The root is row 0, which the constructor selects as the start page. The insertion order
        // below is the display order and also the order back and forward step through.
        top = new DefaultMutableTreeNode(new HelpInfo("MA & DA", "main.html"));

        // The introduction section is added regardless of the view.
        cat1 = new DefaultMutableTreeNode(new HelpInfo("Einführung",
                "introduction/main.html"));
        top.add(cat1);
        {
            // cat1, cat2 and cat3 are reused. Each one is reassigned only after its node has been
            // added, so later children attach to the most recently assigned parent.
            cat2 = new DefaultMutableTreeNode(new HelpInfo(
                    "Operationen & Teiloperationen",
                    "introduction/opasubop/main.html"));
            cat1.add(cat2);
            cat3 = new DefaultMutableTreeNode(new HelpInfo("Fibonacci-Heap",
                    "introduction/opasubop/fibheap.html"));
            cat2.add(cat3);
            cat3 = new DefaultMutableTreeNode(new HelpInfo("Binomial-Queue",
                    "introduction/opasubop/binqueue.html"));
            cat2.add(cat3);
        }

        cat2 = new DefaultMutableTreeNode(new HelpInfo("Interaktion",
                "introduction/interaction.html"));
        cat1.add(cat2);

        if (SHOW_GENEDITOR) {
            cat1 = new DefaultMutableTreeNode(new HelpInfo("GenEditor",
                    "geneditor/main.html"));
            top.add(cat1);
            {
                cat2 = new DefaultMutableTreeNode(new HelpInfo("Interaktion",
                        "geneditor/interaction/main.html"));
                cat1.add(cat2);
                {
                    cat3 = new DefaultMutableTreeNode(new HelpInfo(
                            "Fibonacci-Heap",
                            "geneditor/interaction/fibheap.html"));
                    cat2.add(cat3);
                    cat3 = new DefaultMutableTreeNode(new HelpInfo(
                            "Binomial-Queue",
                            "geneditor/interaction/binqueue.html"));
                    cat2.add(cat3);
                }

                cat2 = new DefaultMutableTreeNode(new HelpInfo("Die Reiter",
                        "geneditor/tabs/main.html"));
                cat1.add(cat2);
                {
                    cat3 = new DefaultMutableTreeNode(new HelpInfo("Exercise",
                            "geneditor/tabs/exercise.html"));
                    cat2.add(cat3);
                    cat3 = new DefaultMutableTreeNode(new HelpInfo(
                            "Operations", "geneditor/tabs/operations.html"));
                    cat2.add(cat3);
                    cat3 = new DefaultMutableTreeNode(new HelpInfo("Ratings",
                            "geneditor/tabs/ratings.html"));
                    cat2.add(cat3);
                    cat3 = new DefaultMutableTreeNode(new HelpInfo("1st Init",
                            "geneditor/tabs/1stinit.html"));
                    cat2.add(cat3);
                    cat3 = new DefaultMutableTreeNode(new HelpInfo(
                            "2nd Scramble",
                            "geneditor/tabs/2ndscramble.html"));
                    cat2.add(cat3);
                    cat3 = new DefaultMutableTreeNode(new HelpInfo(
                            "3rd AutoGen",
                            "geneditor/tabs/3rdautogen.html"));
                    cat2.add(cat3);
                }

                cat2 = new DefaultMutableTreeNode(new HelpInfo(
                        "Aufgabenerstellung", "geneditor/exercisecreation/main.html"));
                cat1.add(cat2);
                {
                    cat3 = new DefaultMutableTreeNode(new HelpInfo("Normal-Mode",
                            "geneditor/exercisecreation/normalmode.html"));
                    cat2.add(cat3);
                    cat3 = new DefaultMutableTreeNode(new HelpInfo("Fault-Mode",
                            "geneditor/exercisecreation/faultmode.html"));
                    cat2.add(cat3);
                    cat3 = new DefaultMutableTreeNode(new HelpInfo(
                            "Automatische Generierung", "geneditor/exercisecreation/automatic.html"));
                    cat2.add(cat3);
                }

                cat2 = new DefaultMutableTreeNode(new HelpInfo(
                        "Wechseln des PlugIns",
                        "geneditor/changeplugin.html"));
                cat1.add(cat2);

                cat2 = new DefaultMutableTreeNode(new HelpInfo(
                        "Speichern von Aufgaben",
                        "geneditor/saveexercise.html"));
                cat1.add(cat2);
            }
        }

        // AutoGenerator shares the GenEditor flag; no view constant exists for it alone.
        if (SHOW_GENEDITOR) {
            cat1 = new DefaultMutableTreeNode(new HelpInfo("AutoGenerator",
                    "autogenerator/main.html"));
            top.add(cat1);
            {
                cat2 = new DefaultMutableTreeNode(new HelpInfo("Parameter",
                        "autogenerator/parameter.html"));
                cat1.add(cat2);

                cat2 = new DefaultMutableTreeNode(new HelpInfo(
                        "Automatische Speicherung",
                        "autogenerator/autosave.html"));
                cat1.add(cat2);
            }
        }

        if (SHOW_WORKEDITOR) {
            cat1 = new DefaultMutableTreeNode(new HelpInfo("WorkEditor",
                    "workeditor/main.html"));
            top.add(cat1);
            {
                cat2 = new DefaultMutableTreeNode(new HelpInfo("Interaktion",
                        "workeditor/interaction/main.html"));
                cat1.add(cat2);
                {
                    cat3 = new DefaultMutableTreeNode(new HelpInfo(
                            "Fibonacci-Heap",
                            "workeditor/interaction/fibheap.html"));
                    cat2.add(cat3);
                    cat3 = new DefaultMutableTreeNode(new HelpInfo(
                            "Binomial-Queue",
                            "workeditor/interaction/binqueue.html"));
                    cat2.add(cat3);
                }

                cat2 = new DefaultMutableTreeNode(new HelpInfo(
                        "Aufgabentypen", "workeditor/extypes/main.html"));
                cat1.add(cat2);
                {
                    cat3 = new DefaultMutableTreeNode(new HelpInfo("Normal-Mode",
                            "workeditor/extypes/normalmode.html"));
                    cat2.add(cat3);
                    cat3 = new DefaultMutableTreeNode(new HelpInfo("Fault-Mode",
                            "workeditor/extypes/faultmode.html"));
                    cat2.add(cat3);
                }

                cat2 = new DefaultMutableTreeNode(new HelpInfo("Task-Bereich",
                        "workeditor/taskpanel.html"));
                cat1.add(cat2);

                cat2 = new DefaultMutableTreeNode(new HelpInfo("Feedback-Bereich",
                        "workeditor/feedbackpanel.html"));
                cat1.add(cat2);

                cat2 = new DefaultMutableTreeNode(new HelpInfo(
                        "Anzeige durchgeführter Operationen",
                        "workeditor/executedoperations.html"));
                cat1.add(cat2);

                cat2 = new DefaultMutableTreeNode(new HelpInfo(
                        "Anfordern von Aufgaben",
                        "workeditor/requestexercise.html"));
                cat1.add(cat2);

                cat2 = new DefaultMutableTreeNode(new HelpInfo(
                        "Aufgabe bearbeiten", "workeditor/workonexercise/main.html"));
                cat1.add(cat2);
                {
                    cat3 = new DefaultMutableTreeNode(new HelpInfo("Normal-Mode",
                            "workeditor/workonexercise/normalmode.html"));
                    cat2.add(cat3);
                    cat3 = new DefaultMutableTreeNode(new HelpInfo("Fault-Mode",
                            "workeditor/workonexercise/faultmode.html"));
                    cat2.add(cat3);
                }

                cat2 = new DefaultMutableTreeNode(new HelpInfo(
                        "Feedback-Typen", "workeditor/feedback/main.html"));
                cat1.add(cat2);
                {
                    cat3 = new DefaultMutableTreeNode(new HelpInfo(
                            "Immediate Feedback & Error Correction",
                            "workeditor/feedback/ifaec.html"));
                    cat2.add(cat3);
                    cat3 = new DefaultMutableTreeNode(new HelpInfo(
                            "Error Flagging",
                            "workeditor/feedback/errorflagging.html"));
                    cat2.add(cat3);
                    cat3 = new DefaultMutableTreeNode(new HelpInfo(
                            "Demand-Feedback",
                            "workeditor/feedback/demandfeedback.html"));
                    cat2.add(cat3);
                    cat3 = new DefaultMutableTreeNode(new HelpInfo(
                            "NoTutor",
                            "workeditor/feedback/notutor.html"));
                    cat2.add(cat3);
                    cat3 = new DefaultMutableTreeNode(new HelpInfo(
                            "Fault-Feedback",
                            "workeditor/feedback/faultfeedback.html"));
                    cat2.add(cat3);
                }

                cat2 = new DefaultMutableTreeNode(new HelpInfo(
                        "Speichern/Laden von Aufgaben",
                        "workeditor/loadsaveexercise.html"));
                cat1.add(cat2);
            }
        }

        if (SHOW_EVALEDITOR) {
            cat1 = new DefaultMutableTreeNode(new HelpInfo("EvalEditor",
                    "evaleditor/main.html"));
            top.add(cat1);
            {
                cat2 = new DefaultMutableTreeNode(new HelpInfo(
                        "Anzeige der durchgeführten Operationen",
                        "evaleditor/executedoperations.html"));
                cat1.add(cat2);

                cat2 = new DefaultMutableTreeNode(new HelpInfo(
                        "Operationskommentar", "evaleditor/operationcomment.html"));
                cat1.add(cat2);

                cat2 = new DefaultMutableTreeNode(new HelpInfo(
                        "JEDAS-Annotationen",
                        "evaleditor/jedasannotation/main.html"));
                cat1.add(cat2);
                {
                    cat3 = new DefaultMutableTreeNode(new HelpInfo("Notes-Fenster",
                            "evaleditor/jedasannotation/noteswindow.html"));
                    cat2.add(cat3);
                    cat3 = new DefaultMutableTreeNode(new HelpInfo("Record-Fenster",
                            "evaleditor/jedasannotation/recordwindow.html"));
                    cat2.add(cat3);
                }

                cat2 = new DefaultMutableTreeNode(new HelpInfo(
                        "Aufgaben tutoriell evaluieren", "evaleditor/tutorevaluation.html"));
                cat1.add(cat2);
            }
        }

        if (SHOW_EVALPLAYER) {
            cat1 = new DefaultMutableTreeNode(new HelpInfo("EvalPlayer",
                    "evalplayer/main.html"));
            top.add(cat1);
            {
                cat2 = new DefaultMutableTreeNode(new HelpInfo(
                        "Durchgeführte Operationen",
                        "evalplayer/executedoperations.html"));
                cat1.add(cat2);

                cat2 = new DefaultMutableTreeNode(new HelpInfo(
                        "Operationskommentar", "evalplayer/operationcomment.html"));
                cat1.add(cat2);

                cat2 = new DefaultMutableTreeNode(new HelpInfo(
                        "Geschwindigkeits-Regler",
                        "evalplayer/speedslider.html"));
                cat1.add(cat2);

                cat2 = new DefaultMutableTreeNode(new HelpInfo("Zeit-Regler",
                        "evalplayer/timeslider.html"));
                cat1.add(cat2);

                cat2 = new DefaultMutableTreeNode(new HelpInfo(
                        "Abspielen einer Aufgabe", "evalplayer/playexercise.html"));
                cat1.add(cat2);
            }
        }

        return top;
    }
}
