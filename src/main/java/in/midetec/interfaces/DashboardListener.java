/*
 * Callback interface whose one method, setLock, receives an int position.
 */
package in.midetec.interfaces;

public interface DashboardListener {
    public void setLock(int position);
}
