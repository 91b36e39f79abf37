/*
 * Callback contract that ActionRegistry stores by key, checked for enablement and run on trigger.
 */
package app.bridge;

public interface ActionListener {
    public boolean isEnabled();
    public void onAction();
}
