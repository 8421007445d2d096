package gallatra;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import jedas.JedasPanel;

import gallatra.operation.Operation;
import gallatra.operation.SimpleOperation;
import gallatra.operation.SubOperation;
import gallatra.plugin.FibHeap;
import gallatra.plugin.PlugInHandler;
import gallatra.treeoperationview.TreeOperationView;

/**
 * An exercise on a plug-in's data structure: the recorded operations, the data structure at the
 * current entry, and its listeners. Commits and steps are played through one queue, item after
 * item, on the Swing event thread after the calling handler returns.
 */
public class Exercise {
  public JedasPanel jedasPanel = new JedasPanel();
  protected OperationRecorder recorder;
  private String plugInName;
  private FibHeap ds;
  private UndoRedo undoRedo;
  private PlugInHandler plugInHandler = new PlugInHandler();
  private TreeOperationView treeOperationView;
  private Vector listeners = new Vector();
  private Vector queue = new Vector();
  private boolean scheduled;
  /** 0 Operations, 1 SubOperations, 2 both (Operations not executed), 3 none may be performed. */
  private int interactiveMode;
  private String filename = getDefaultFilename();
  private boolean modified;
  private MetaData metaData = new MetaData();

  public Exercise(String plugInName) {
    this.plugInName = plugInName;
    FibHeap empty = plugInHandler.createPlugIn(plugInName);
    recorder = new OperationRecorder(empty);
    undoRedo = new UndoRedo(empty);
    restore();
    treeOperationView = new TreeOperationView(this);
    addExerciseUpdateListener(treeOperationView);
    jedasPanel.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)) showMenu(e);
      }
    });
  }

  /**
   * The plug-in's menu of what may be performed in the current interactive mode; no SubOperations
   * in the init part.
   */
  private void showMenu(MouseEvent e) {
    if (!actionsAllowed() ||
        interactiveMode == 1 && recorder.getCurrentOffset() < recorder.getOffset(0, -1)) return;
    Vector items = new Vector();
    if (interactiveMode == 0 || interactiveMode == 2) items.addAll(ds.operations());
    if (interactiveMode == 1 || interactiveMode == 2)
      items.addAll(ds.subOperations(recorder.getOperation(recorder.getCurrentOperationNr())));
    JPopupMenu menu = new JPopupMenu();
    HashMap submenus = new HashMap();
    for (int i = 0; i < items.size(); i++) {
      final SimpleOperation so = (SimpleOperation)items.elementAt(i);
      if (so instanceof Operation) ((Operation)so).setExecution(interactiveMode == 0);
      JMenu sub = (JMenu)submenus.get(so.getName());
      if (sub == null) {
        sub = new JMenu(so.getName());
        submenus.put(so.getName(), sub);
        menu.add(sub);
      }
      JMenuItem item = sub.add(so.out());
      item.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent a) {
          commit(so);
        }
      });
    }
    if (!items.isEmpty()) menu.show(jedasPanel, e.getX(), e.getY());
  }

  /** Queues an operation, an event, or a Vector of them. */
  public void commit(Object o) {
    if (o instanceof Vector) queue.addAll((Vector)o);
    else queue.add(o);
    schedule();
  }

  private void schedule() {
    if (scheduled || queue.isEmpty()) return;
    scheduled = true;
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        playNext();
      }
    });
  }

  private void playNext() {
    scheduled = false;
    if (queue.isEmpty()) return;
    Object o = queue.remove(0);
    if (o instanceof ExerciseUpdateEvent) handle((ExerciseUpdateEvent)o);
    else perform((SimpleOperation)o);
    schedule();
  }

  /**
   * Records so at the next offset and changes the data structure; an executed Operation queues its
   * correct SubOperations first.
   */
  private void perform(SimpleOperation so) {
    ExerciseUpdateEvent e = new ExerciseUpdateEvent(this, ExerciseUpdateEvent.INTERACTIVE);
    e.setValue(recorder.record(so) ? 1 : 0);
    if (so instanceof SubOperation) ds.apply((SubOperation)so);
    else if (((Operation)so).isExecuted()) queue.addAll(0, ds.correctSubOperations((Operation)so));
    jedasPanel.setMessage(ds.draw());
    sendExerciseUpdateMessages(e);
  }

  private void handle(ExerciseUpdateEvent e) {
    int id = e.getID();
    if (id >= ExerciseUpdateEvent.BACK && id <= ExerciseUpdateEvent.JUMP) {
      int to = recorder.getCurrentOffset()+e.getValue();
      if (to < undoRedo.getOffset() || to >= recorder.size()) return;
      recorder.setCurrentOffset(to);
    }
    else if (id == 12) recorder.cut(recorder.getCurrentOffset()+e.getValue());
    else if (id == 6) undoRedo.setStart(ds, recorder.getCurrentOffset());
    else if (id == -1 && "GO_IN_TODO-MODE".equals(e.getMessage())) recorder.goInTodoMode();
    if (e.dsChanged()) restore();
    sendExerciseUpdateMessages(e);
  }

  /** Moves the cursor to offset without an event. */
  protected void setCursor(int offset) {
    recorder.setCurrentOffset(offset);
    restore();
  }

  /** The data structure at the cursor: the start of the history and the entries after it. */
  private void restore() {
    setDSObject(recorder.replay((FibHeap)undoRedo.getDSObject(), undoRedo.getOffset()+1,
                                recorder.getCurrentOffset()+1));
    jedasPanel.setMessage(ds.draw());
  }

  private void step(int id, int delta) {
    ExerciseUpdateEvent e = new ExerciseUpdateEvent(this, id);
    e.setValue(delta);
    commit(e);
  }

  public void back() {
    step(ExerciseUpdateEvent.BACK, -1);
  }

  public void forward() {
    step(ExerciseUpdateEvent.FORWARD, 1);
  }

  public void jump(int delta) {
    step(ExerciseUpdateEvent.JUMP, delta);
  }

  public void undo() {
    back();
  }

  public void redo() {
    forward();
  }

  /** Drops what is queued. */
  public void stopPlaying() {
    queue.removeAllElements();
  }

  public boolean actionsAllowed() {
    return queue.isEmpty();
  }

  public void setInteractiveMode(int mode) {
    interactiveMode = mode;
  }

  public int getInteractiveMode() {
    return interactiveMode;
  }

  public void addExerciseUpdateListener(ExerciseUpdateListener l) {
    listeners.add(l);
  }

  public void removeExerciseUpdateListener(ExerciseUpdateListener l) {
    listeners.remove(l);
  }

  public void sendExerciseUpdateMessages(ExerciseUpdateEvent e) {
    Vector v = (Vector)listeners.clone();
    for (int i = 0; i < v.size(); i++) ((ExerciseUpdateListener)v.elementAt(i)).exerciseUpdate(e);
  }

  public OperationRecorder getOperationRecorder() {
    return recorder;
  }

  public TreeOperationView getTreeOperationView() {
    return treeOperationView;
  }

  public PlugInHandler getPlugInHandler() {
    return plugInHandler;
  }

  public UndoRedo getUndoRedo() {
    return undoRedo;
  }

  public void setDSObject(Object ds) {
    this.ds = (FibHeap)ds;
  }

  /** Up to which offset the operation tree may show correctness. */
  public int getFeedbackBound() {
    return Integer.MAX_VALUE;
  }

  public String getFilename() {
    return filename;
  }

  public void setFilename(String filename) {
    this.filename = filename;
    sendExerciseUpdateMessages(new ExerciseUpdateEvent(this, 1));
  }

  public String getDefaultFilename() {
    return "untitled.xml";
  }

  public void setDefaultFilename() {
    setFilename(getDefaultFilename());
  }

  public boolean isModified() {
    return modified;
  }

  public void setModified(boolean modified) {
    this.modified = modified;
  }

  public MetaData getMetaData() {
    return metaData;
  }

  /** An empty exercise. */
  public void reset() {
    stopPlaying();
    recorder.clear();
    undoRedo.clear();
    metaData = new MetaData();
    setModified(false);
    setDefaultFilename();
    restore();
    sendExerciseUpdateMessages(new ExerciseUpdateEvent(this, 2));
    sendExerciseUpdateMessages(new ExerciseUpdateEvent(this, 3));
  }

  /** Reads an exercise file and takes its configuration; null when it can't be read. */
  public HashMap load(String filename) {
    try {
      XMLDecoder d = new XMLDecoder(new BufferedInputStream(new FileInputStream(filename)));
      HashMap hm = (HashMap)d.readObject();
      d.close();
      return loadConfig(hm) ? hm : null;
    } catch (Exception e) {
      GALLATRA.message("Can't read " + filename);
      return null;
    }
  }

  /** Checks the plug-in of an exercise map and takes its meta data. */
  public boolean loadConfig(HashMap hm) {
    if (!plugInName.equals(hm.get("plugin"))) {
      GALLATRA.message("Unknown plug-in: " + hm.get("plugin"));
      return false;
    }
    metaData = new MetaData((HashMap)hm.get("metadata"));
    return true;
  }

  /** Restores the recorded operations of an exercise map; an event 2 then shows them. */
  public void load(HashMap hm) {
    recorder.clear();
    recorder.addOperations(OperationRecorder.load((Vector)hm.get("entries")));
    recorder.setTodoPosition(((Integer)hm.get("todoPosition")).intValue());
    undoRedo.clear();
    setDSObject(recorder.getState(recorder.size()));
  }

  /** The exercise map: plug-in, meta data, entries and todo position. */
  public static HashMap save(String plugInName, MetaData metaData, OperationRecorder recorder) {
    HashMap hm = new HashMap();
    hm.put("plugin", plugInName);
    hm.put("metadata", metaData.save());
    hm.put("entries", recorder.save());
    hm.put("todoPosition", Integer.valueOf(recorder.getTodoPosition()));
    return hm;
  }

  protected HashMap save() {
    return save(plugInName, metaData, recorder);
  }

  /** Writes an exercise map with XMLEncoder. */
  public static boolean write(HashMap hm, String filename) {
    try {
      XMLEncoder e = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(filename)));
      e.writeObject(hm);
      e.close();
      return true;
    } catch (Exception e) {
      GALLATRA.message("Can't write " + filename);
      return false;
    }
  }
}
