package in.midetec;

/**
 * One supported GPS model offered as a suggestion while a model name is typed.
 */
public class SuggestGetSet {

    private String device;

    public SuggestGetSet(String device) {
        this.device = device;
    }

    public String getDevice() {
        return device;
    }
}
