package listener;

/**
 * Implemented by the activity that hosts a bottom action dialog.
 */
public interface ActionListener {

    void onDismissed();
}
