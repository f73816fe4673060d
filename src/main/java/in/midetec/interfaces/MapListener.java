/*
 * Callback interface whose one method, setLock, receives a plate string.
 */
package in.midetec.interfaces;

public interface MapListener {
    public void setLock(String plate);
}
