package de.dordedor.inxmail.agent.textmodule;

import de.dordedor.business.DefaultBusinessObject;

/**
 * A named text module. Its id is its name; two modules are equal if their
 * names are equal.
 */
public class TextModule extends DefaultBusinessObject
{

  private String text;

  public TextModule(String name, String text)
  {
    super();
    setId(name);
    this.text = text;
  }

  public String getText()
  {
    return text;
  }

  public void setText(String text)
  {
    this.text = text;
  }

  public boolean equals(Object o)
  {
    if (!(o instanceof TextModule))
      return false;
    Object id = getId();
    return id == null ? ((TextModule) o).getId() == null : id.equals(((TextModule) o).getId());
  }

  public int hashCode()
  {
    return getId() == null ? 0 : getId().hashCode();
  }
}
