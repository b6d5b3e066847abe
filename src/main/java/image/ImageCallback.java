/*
 * A marker interface with no members, so it asks nothing of the classes that implement it.
 */
package image;

public interface ImageCallback {
}
