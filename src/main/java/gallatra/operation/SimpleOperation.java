package gallatra.operation;

import java.util.Arrays;

/**
 * An operation of a data structure: a name and its int arguments, e.g. "Link 3 7".
 */
public class SimpleOperation implements Cloneable {
  protected String name = "";
  protected int[] args = new int[0];

  public SimpleOperation() {
  }

  public SimpleOperation(String name, int... args) {
    this.name = name;
    this.args = args;
  }

  public String getName() {
    return name;
  }

  public int getArg(int i) {
    return args[i];
  }

  /**
   * Display text, e.g. "Insert 7".
   */
  public String out() {
    String s = name;
    for (int i = 0; i < args.length; i++) s += " " + args[i];
    return s;
  }

  /**
   * One-line form that load reads back.
   */
  public String save() {
    return out();
  }

  public void load(String s) {
    String[] p = s.trim().split(" +");
    name = p[0];
    args = new int[p.length-1];
    for (int i = 1; i < p.length; i++) args[i-1] = Integer.parseInt(p[i]);
  }

  public Object clone() {
    try {
      SimpleOperation so = (SimpleOperation)super.clone();
      so.args = args.clone();
      return so;
    } catch (CloneNotSupportedException e) {
      throw new InternalError(e);
    }
  }

  /**
   * Equal when class, name and arguments are equal.
   */
  public boolean equals(Object o) {
    if (o == null || o.getClass() != getClass()) return false;
    SimpleOperation so = (SimpleOperation)o;
    return name.equals(so.name) && Arrays.equals(args, so.args);
  }

  public int hashCode() {
    return name.hashCode() + Arrays.hashCode(args);
  }

  public String toString() {
    return out();
  }
}
