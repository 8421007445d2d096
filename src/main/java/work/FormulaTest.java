package work;

import gallatra.plugin.KBFormulaEvaluator;

/*
This class implements a test on the evaluation of existing formulas. 

*/

public class FormulaTest {

  public static void main (String[] args) {
    // Evaluates one fixed formula and prints the boolean result.
    KBFormulaEvaluator e = new KBFormulaEvaluator(null);
    String f = "TRUE AND FALSE";
    boolean r = e.evaluateFilledFormula(f);
    System.out.println("RESULT: "+r);
  }
}
