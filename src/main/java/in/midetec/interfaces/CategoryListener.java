package in.midetec.interfaces;

public interface CategoryListener {

    /**
     * Callback that passes a list position together with an integer option value.
     */
    public void setOption(int position, int option);
}
