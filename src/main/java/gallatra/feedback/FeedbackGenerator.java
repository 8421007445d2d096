/*
 * Loads judgement rules from a semicolon-separated file and turns the first rule whose formula
 * holds at an entry into a FeedbackObject with two HTML messages. The constructor builds the
 * formula evaluator before calling loadKB, because genFeedback uses both. genFeedback walks the
 * rules in file order and hands each formula to the evaluator with the current failure and offset.
 * It then fills in placeholders from the operation recorder and wraps each text in an icon table
 * built by genMessage.
 */
package gallatra.feedback;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.URL;
import java.util.Vector;

import gallatra.Exercise;
import gallatra.Failure;
import gallatra.OperationRecorder;
import gallatra.images.ImageHandler;
import gallatra.operation.SimpleOperation;
import gallatra.plugin.KBFormulaEvaluator;

/**
 * Makes the feedback messages: html with icons, and the judgements of the knowledge base
 * kb/FibHeap.kb, whose first matching rule wins.
 */
public class FeedbackGenerator {
  private static final String kbFile = "kb/FibHeap.kb";
  private Exercise exercise;
  private KBFormulaEvaluator evaluator;
  /** Rules: {formula, correctness, message, more detailed message}. */
  private Vector rules = new Vector();

  public FeedbackGenerator(Exercise exercise) {
    this.exercise = exercise;
    evaluator = new KBFormulaEvaluator(exercise);
    loadKB();
  }

  /** Reads the knowledge base again. */
  public void loadKB() {
    // Clearing first keeps a reload from adding the same rules twice.
    rules.removeAllElements();
    try {
      BufferedReader in = new BufferedReader(new FileReader(kbFile));
      for (String line = in.readLine(); line != null; line = in.readLine()) {
        String[] rule = line.split(";");
        for (int i = 0; i < rule.length; i++) rule[i] = rule[i].trim();
        // The '#' test runs on the untrimmed line, and only lines with exactly four fields are
        // kept, so a message that contains ';' drops its whole rule.
        if (!line.startsWith("#") && rule.length == 4) rules.add(rule);
      }
      in.close();
    } catch (java.io.IOException e) {
      // If the file cannot be read, the rules read so far stay; with none, genFeedback returns its
      // default.
      System.err.println("Can't read " + kbFile);
    }
  }

  public KBFormulaEvaluator getKBFormulaEvaluator() {
    return evaluator;
  }

  public String genMessage(String icon, String text) {
    return genMessage(icon, text, null, null);
  }

  public String genMessage(String icon, String text, String icon2, String text2) {
    String msg = "<table>" + row(icon, text);
    // The second row is added only when text2 is not null; a null icon2 leaves its cell empty.
    if (text2 != null) msg += row(icon2, text2);
    return msg + "</table>";
  }

  private String row(String icon, String text) {
    // An icon that is null or not found as a resource gives an empty cell instead of an image.
    URL url = icon == null ? null : ImageHandler.getURL(icon);
    return "<tr><td valign='top'>" + (url == null ? "" : "<img src='" + url + "'>") +
           "</td><td>" + text + "</td></tr>";
  }

  /** The judgement of the entry at offset in the current Operation. */
  public FeedbackObject genFeedback(int offset) {
    OperationRecorder or = exercise.getOperationRecorder();
    Failure f = evaluator.getFailure();
    for (int i = 0; i < rules.size(); i++) {
      String[] rule = (String[])rules.elementAt(i);
      // Because the first matching rule wins, the order of rules in the file decides which message
      // is shown.
      if (!evaluator.evaluate(rule[0], f, offset)) continue;
      int opnr = or.getCurrentOperationNr();
      // The index within the current Operation is the failure offset minus or.getOffset(opnr, -1)
      // minus 1, e.g. 13 - 10 - 1 = 2.
      Object correct = f == null ? null : or.getCorrectSubOperation(opnr, f.getOffset()-or.getOffset(opnr, -1)-1);
      String[] msgs = new String[2];
      for (int j = 0; j < 2; j++)
        msgs[j] = rule[2+j].replace("%OPERATION%", text(or.getOperation(opnr)))
          .replace("%CURRENT%", text(or.getEntry(offset)))
          .replace("%FAILED%", f == null ? "" : text(or.getEntry(f.getOffset())))
          .replace("%CORRECT%", correct == null ? "none" : text(correct));
      // Throws NumberFormatException if the field is not an integer; 1 picks the check icon and
      // any other value the cross icon.
      int correctness = Integer.parseInt(rule[1]);
      return new FeedbackObject(correctness, new String[] {
        genMessage(correctness == 1 ? "correct_v.gif" : "incorrect_x.gif", msgs[0]),
        genMessage("lamp.gif", msgs[1])});
    }
    // When no rule matches, the result counts as correct and has one empty message.
    return new FeedbackObject(1, new String[] {""});
  }

  private String text(Object so) {
    return so == null ? "" : ((SimpleOperation)so).out();
  }
}
