package in.midetec.interfaces;

public interface CategoryListener {

    /**
     * Callback that passes a category index together with the count shown for it.
     */
    public void setOption(int index, int count);
}
