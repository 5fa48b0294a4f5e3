package de.dordedor.wizard;

/**
 * Condition attached to the link between a wizard panel and one of its
 * next panels. The first next panel whose condition is valid is shown.
 */
public interface Condition {

	/**
	 * @return true if the panel guarded by this condition may be shown next.
	 */
	public boolean isValid();
}
