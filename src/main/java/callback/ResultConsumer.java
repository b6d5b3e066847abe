/*
 * A callback that receives one result as an untyped Object.
 */
package callback;

public interface ResultConsumer {
    void accept(Object result);
}
