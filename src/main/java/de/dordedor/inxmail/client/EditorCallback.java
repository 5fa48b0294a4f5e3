package de.dordedor.inxmail.client;

/**
 * Editor notifications; AbstractMailEditor calls onRemoved from removeNotify.
 */
public interface EditorCallback {
    public void onPositionChanged(int width, int height);

    /*
     * Called if the editor is removed from its parent
     */
    public void onRemoved();
}
