package gallatra.plugin;

import gallatra.operation.Operation;
import gallatra.operation.SubOperation;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 * A Fibonacci heap state whose Operations (Insert, DeleteMin, DecreaseKey) are performed
 * as SubOperations (NewRoot, SetMin, RemoveMin, Link, Cut, Mark, Decrease). Keys are unique
 * and identify the nodes.
 */
public class FibHeap {
  /** A heap node. */
  static class Node {
    int key;
    boolean mark;
    Node parent;
    Vector children = new Vector();

    Node(int key) {
      this.key = key;
    }
  }

  private Vector roots = new Vector();
  private Node min;
  private Hashtable nodes = new Hashtable(); // Integer key to Node

  public FibHeap() {
  }

  /**
   * Deep copy.
   */
  public FibHeap copy() {
    FibHeap h = new FibHeap();
    for (int i = 0; i < roots.size(); i++) h.roots.add(h.copy((Node)roots.get(i), null));
    if (min != null) h.min = h.node(min.key);
    return h;
  }

  private Node copy(Node n, Node parent) {
    Node c = new Node(n.key);
    c.mark = n.mark;
    c.parent = parent;
    nodes.put(Integer.valueOf(c.key), c);
    for (int i = 0; i < n.children.size(); i++) c.children.add(copy((Node)n.children.get(i), c));
    return c;
  }

  private Node node(int key) {
    return (Node)nodes.get(Integer.valueOf(key));
  }

  private boolean isRoot(Node n) {
    return n != null && n.parent == null;
  }

  /** Moves n to the end of the root list, unmarked. */
  private void toRoots(Node n) {
    n.parent = null;
    n.mark = false;
    roots.add(n);
  }

  /**
   * Applies one SubOperation; one that does not apply is ignored. All arguments are read before
   * any change.
   */
  public void apply(SubOperation so) {
    String s = so.getName();
    Node n = node(so.getArg(0));
    if (s.equals("NewRoot")) {
      if (n == null) {
        n = new Node(so.getArg(0));
        nodes.put(Integer.valueOf(n.key), n);
        roots.add(n);
      }
    } else if (s.equals("SetMin")) {
      if (isRoot(n)) min = n;
    } else if (s.equals("RemoveMin")) {
      if (!isRoot(n)) return;
      roots.remove(n);
      nodes.remove(Integer.valueOf(n.key));
      for (int i = 0; i < n.children.size(); i++) toRoots((Node)n.children.get(i));
      min = null;
    } else if (s.equals("Link")) {
      Node c = node(so.getArg(1));
      if (!isRoot(n) || !isRoot(c) || n == c) return;
      roots.remove(c);
      if (min == c) min = null; // min must stay a root
      c.mark = false;
      c.parent = n;
      n.children.add(c);
    } else if (s.equals("Cut")) {
      if (n == null || isRoot(n)) return;
      n.parent.children.remove(n);
      toRoots(n);
    } else if (s.equals("Mark")) {
      if (n != null && !isRoot(n)) n.mark = true;
    } else if (s.equals("Decrease")) {
      Integer b = Integer.valueOf(so.getArg(1));
      if (n == null || nodes.containsKey(b)) return;
      nodes.remove(Integer.valueOf(n.key));
      n.key = b.intValue();
      nodes.put(b, n);
    }
  }

  /** Applies so to this heap and adds it to v. */
  private void emit(Vector v, SubOperation so) {
    apply(so);
    v.add(so);
  }

  /**
   * The correct SubOperations of op on this state, in order; this heap stays unchanged.
   */
  public Vector correctSubOperations(Operation op) {
    FibHeap h = copy();
    Vector v = new Vector();
    String s = op.getName();
    if (s.equals("Insert")) {
      int k = op.getArg(0);
      if (h.node(k) != null) return v;
      boolean newMin = h.min == null || k < h.min.key;
      h.emit(v, new SubOperation("NewRoot", k));
      if (newMin) h.emit(v, new SubOperation("SetMin", k));
    } else if (s.equals("DeleteMin")) {
      if (h.min == null) return v;
      h.emit(v, new SubOperation("RemoveMin", h.min.key));
      h.consolidate(v);
    } else if (s.equals("DecreaseKey")) {
      int a = op.getArg(0), b = op.getArg(1);
      Node n = h.node(a);
      if (n == null || h.node(b) != null) return v;
      h.emit(v, new SubOperation("Decrease", a, b));
      Node p = n.parent;
      if (p != null && b < p.key) {
        h.emit(v, new SubOperation("Cut", b));
        while (p.parent != null) { // cascading cut
          if (!p.mark) {
            h.emit(v, new SubOperation("Mark", p.key));
            break;
          }
          Node q = p.parent;
          h.emit(v, new SubOperation("Cut", p.key));
          p = q;
        }
      }
      if (h.min != null && b < h.min.key) h.emit(v, new SubOperation("SetMin", b));
    }
    return v;
  }

  /**
   * Links roots of equal degree, walking the root list in order, then sets the min.
   */
  private void consolidate(Vector v) {
    Hashtable table = new Hashtable(); // Integer degree to Node
    Vector walk = (Vector)roots.clone();
    for (int i = 0; i < walk.size(); i++) {
      Node x = (Node)walk.get(i);
      if (!isRoot(x)) continue; // already linked below another root
      int d = x.children.size();
      Node y;
      while ((y = (Node)table.get(Integer.valueOf(d))) != null) {
        Node p = x.key < y.key ? x : y, c = p == x ? y : x;
        emit(v, new SubOperation("Link", p.key, c.key));
        table.remove(Integer.valueOf(d));
        d++;
        x = p;
      }
      table.put(Integer.valueOf(d), x);
    }
    Node m = null;
    for (int i = 0; i < roots.size(); i++) {
      Node r = (Node)roots.get(i);
      if (m == null || r.key < m.key) m = r;
    }
    if (m != null) emit(v, new SubOperation("SetMin", m.key));
  }

  /** All nodes in preorder, tree by tree. */
  private Vector allNodes() {
    Vector v = new Vector();
    for (int i = 0; i < roots.size(); i++) preorder((Node)roots.get(i), v);
    return v;
  }

  private void preorder(Node n, Vector v) {
    v.add(n);
    for (int i = 0; i < n.children.size(); i++) preorder((Node)n.children.get(i), v);
  }

  /**
   * The SubOperations that apply now, correct and wrong ones; current may be null.
   */
  public Vector subOperations(Operation current) {
    Vector v = new Vector();
    if (current != null && current.getName().equals("Insert") && node(current.getArg(0)) == null)
      v.add(new SubOperation("NewRoot", current.getArg(0)));
    if (current != null && current.getName().equals("DecreaseKey") && node(current.getArg(0)) != null)
      v.add(new SubOperation("Decrease", current.getArg(0), current.getArg(1)));
    for (int i = 0; i < roots.size(); i++)
      if (roots.get(i) != min) v.add(new SubOperation("SetMin", ((Node)roots.get(i)).key));
    if (min != null) v.add(new SubOperation("RemoveMin", min.key));
    for (int i = 0; i < roots.size(); i++)
      for (int j = 0; j < roots.size(); j++) {
        int x = ((Node)roots.get(i)).key, y = ((Node)roots.get(j)).key;
        if (x != y) v.add(new SubOperation("Link", x, y)); // either may become the parent
      }
    Vector all = allNodes();
    for (int i = 0; i < all.size(); i++) {
      Node n = (Node)all.get(i);
      if (!isRoot(n)) v.add(new SubOperation("Cut", n.key));
    }
    for (int i = 0; i < all.size(); i++) {
      Node n = (Node)all.get(i);
      if (!isRoot(n) && !n.mark) v.add(new SubOperation("Mark", n.key));
    }
    return v;
  }

  /** Sorted keys in use. */
  private Vector keys() {
    Vector k = new Vector(nodes.keySet());
    Collections.sort(k);
    return k;
  }

  /**
   * The Operations an exercise author may record now.
   */
  public Vector operations() {
    Vector v = new Vector();
    for (int k = 1; k <= 20; k++) if (node(k) == null) v.add(new Operation("Insert", k));
    if (!nodes.isEmpty()) v.add(new Operation("DeleteMin"));
    Vector keys = keys();
    for (int i = 0; i < keys.size(); i++) {
      int a = ((Integer)keys.get(i)).intValue(), found = 0;
      for (int b = a-1; b >= 1 && found < 3; b--)
        if (node(b) == null) {
          v.add(new Operation("DecreaseKey", a, b));
          found++;
        }
    }
    return v;
  }

  /** Unused keys in lo..hi. */
  private Vector unused(int lo, int hi) {
    Vector v = new Vector();
    for (int k = lo; k <= hi; k++) if (node(k) == null) v.add(Integer.valueOf(k));
    return v;
  }

  private static int pick(Vector v, Random r) {
    return ((Integer)v.get(r.nextInt(v.size()))).intValue();
  }

  /**
   * A random Operation valid now: Insert (weight 2), DeleteMin (1), DecreaseKey (1).
   */
  public Operation randomOperation(Random r) {
    Vector free = unused(1, 99);
    if (nodes.isEmpty()) return new Operation("Insert", pick(free, r));
    Vector cand = new Vector(); // non-roots with a smaller unused key
    Vector all = allNodes();
    for (int i = 0; i < all.size(); i++) {
      Node n = (Node)all.get(i);
      if (!isRoot(n) && !unused(1, n.key-1).isEmpty()) cand.add(Integer.valueOf(n.key));
    }
    int t = r.nextInt(4);
    if (t == 3 && !cand.isEmpty()) {
      int a = pick(cand, r);
      return new Operation("DecreaseKey", a, pick(unused(1, a-1), r));
    }
    if (t == 3) t = r.nextInt(3);
    if (t < 2 && !free.isEmpty()) return new Operation("Insert", pick(free, r));
    return new Operation("DeleteMin");
  }

  /**
   * The state as text: "min: K", then the trees, two spaces per depth, marked nodes with "*".
   */
  public String draw() {
    if (roots.isEmpty()) return "(empty heap)";
    StringBuffer sb = new StringBuffer("min: " + (min == null ? "-" : "" + min.key));
    for (int i = 0; i < roots.size(); i++) draw((Node)roots.get(i), "", sb);
    return sb.toString();
  }

  private void draw(Node n, String indent, StringBuffer sb) {
    sb.append("\n").append(indent).append(n.key).append(n.mark ? "*" : "");
    for (int i = 0; i < n.children.size(); i++) draw((Node)n.children.get(i), indent + "  ", sb);
  }
}
