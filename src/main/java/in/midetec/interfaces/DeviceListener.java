/*
 * Callback interface whose single method, setLock, is handed an int position.
 */
package in.midetec.interfaces;

public interface DeviceListener {
    public void setLock(int position);
}
