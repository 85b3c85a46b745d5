/*
 * Stand-in for the Facebook SDK's exception.
 */
package unnamed;

public class jn extends RuntimeException {
    public jn(String message) {
        super(message);
    }
}
