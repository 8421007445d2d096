/*
 * Checks KBFormulaEvaluator on formulas of TRUE, FALSE, NOT, AND, OR and parentheses, and on
 * formulas whose variables are filled from a Failure, an offset and the finish state. The cases
 * show NOT binding tighter than AND, and AND tighter than OR.
 */
package gallatra.plugin;

import static org.junit.Assert.*;

import org.junit.Test;

public class KBFormulaEvaluatorTest {
  KBFormulaEvaluator e = new KBFormulaEvaluator(null);

  @Test
  public void precedenceAndParentheses() {
    // Read as TRUE OR (FALSE AND FALSE), so true.
    assertTrue(e.evaluateFilledFormula("TRUE OR FALSE AND FALSE"));
    assertFalse(e.evaluateFilledFormula("(TRUE OR FALSE) AND FALSE"));
    assertTrue(e.evaluateFilledFormula("NOT (TRUE AND FALSE)"));
    // Read as (NOT TRUE) OR TRUE.
    assertTrue(e.evaluateFilledFormula("NOT TRUE OR TRUE"));
    assertFalse(e.evaluateFilledFormula("NOT NOT FALSE"));
  }

  @Test
  public void variablesAreFilledBeforeEvaluation() {
    gallatra.Failure missing = new gallatra.Failure(1, 4, 4, null, null, null);
    // FINISH is false until setFinishOperationState(true).
    assertFalse(e.evaluate("FINISH AND MISSING", missing, 4));
    e.setFinishOperationState(true);
    assertTrue(e.evaluate("FINISH AND MISSING", missing, 4));
    // Description 1 at offset 4 makes MISSING and ATOFFSET true.
    assertTrue(e.evaluate("MISSING AND ATOFFSET", missing, 4));
    assertFalse(e.evaluate("(DIFFERENT OR ADDITIONAL) AND ATOFFSET", missing, 3));
    // With no Failure, DIFFERENT is false.
    assertTrue(e.evaluate("NOT DIFFERENT", null, 3));
  }
}
