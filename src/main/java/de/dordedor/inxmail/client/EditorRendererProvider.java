/*
 * Lets callers look up an editor and a renderer by value class.
 */
package de.dordedor.inxmail.client;

public interface EditorRendererProvider {
  public Object getEditor(Class valueClass);
  public Object getRenderer(Class valueClass);
}
