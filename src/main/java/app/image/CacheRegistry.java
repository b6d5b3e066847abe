/*
 * Exposes one process-wide Hashtable through a static field; Hashtable synchronizes each
 * individual call.
 */
package app.image;

import java.util.Hashtable;

public abstract class CacheRegistry
{
    public static final Hashtable cache = new Hashtable<>();

}
