/*
 * Holds one member attribute value by attribute id, with a dirty flag that the id constructors and
 * every setValue set and clearDirty resets; the name is looked up on demand.
 */
package de.dordedor.inxmail;

public class MemberAttribute
	{
	private Integer attributeId;
	private String name;
	private String value;
	private boolean dirty;

	public MemberAttribute(Integer attributeId, String value)
		{
		this.attributeId = attributeId;
		this.value = value;
		dirty = true;
		}

	public MemberAttribute(Integer attributeId)
		{
		this(attributeId, null);
		}

	public MemberAttribute()
		{}

	public Integer getAttributeId()
		{
		return attributeId;
		}

	public void setAttributeId(Integer attributeId)
		{
		this.attributeId = attributeId;
		}

	public String getName()
		{
		// The name is fetched once from the AttributeManager stored under
		// "systemAttributeContainer" and cached; any failure becomes a RuntimeException.
		if (name == null)
			{
			try
				{
				name = ((AttributeManager) Messages.get("systemAttributeContainer")).getAttributeName(attributeId);
				}
			catch (Exception e)
				{
				throw new RuntimeException("Database error: " + e.getMessage());
				}
			}
		return name;
		}

	public String getValue()
		{
		return value;
		}

	public void setValue(String value)
		{
		this.value = value;
		dirty = true;
		}

	public boolean isDirty()
		{
		return dirty;
		}

	public void clearDirty()
		{
		dirty = false;
		}

	public String toString()
		{
		// May trigger the name lookup, and returns null if that fails.
		try
			{
			return new StringBuffer().append("[id=").append(attributeId).append(", name=").append(getName()).append(
				", value=").append(value).append("]").toString();
			}
		catch (Exception e)
			{
			return null;
			}
		}

	}
