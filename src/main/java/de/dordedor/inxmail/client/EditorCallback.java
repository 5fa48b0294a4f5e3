package de.dordedor.inxmail.client;

public interface EditorCallback {
    public void onSizeChanged(int width, int height);

    /*
     * Called if the editor is removed from its parent
     */
    public void onRemoved();
}
