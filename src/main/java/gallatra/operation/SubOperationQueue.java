package gallatra.operation;

/**
 * The SubOperations of one Operation.
 */
public class SubOperationQueue extends OperationQueue {
}
