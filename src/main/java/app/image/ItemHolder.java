/*
 * Holds a mutable label and a kind number fixed at construction.
 */
package app.image;

public final class ItemHolder {
    public String label;
    public final int kind;

    public ItemHolder(int n) {
        kind = n;
    }
}
