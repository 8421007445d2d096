package gallatra.feedback;

/**
 * A judgement of the knowledge base: its correctness (1 correct, 2 incorrect) and messages, each
 * more detailed than the one before.
 */
public class FeedbackObject {
  private int correctness;
  private String[] messages = {""};
  private int position;

  public FeedbackObject() {
  }

  public FeedbackObject(int correctness, String[] messages) {
    this.correctness = correctness;
    this.messages = messages;
  }

  public int getCorrectness() {
    return correctness;
  }

  public void setCorrectness(int correctness) {
    this.correctness = correctness;
  }

  /** The next message; stays on the last one. */
  public String getNextMessage() {
    String msg = messages[position];
    if (position < messages.length-1) position++;
    return msg;
  }

  public String[] getMessages() {
    return messages;
  }

  public void setMessages(String[] messages) {
    this.messages = messages;
  }

  public int getPosition() {
    return position;
  }

  public void setPosition(int position) {
    this.position = position;
  }
}
