/*
 * Holds two transport-wide options, a polling interval and an auto-scan flag, as plain mutable
 * fields with no validation.
 */
package de.dordedor.inxmail.mail;

/**
 *  General transport settings such as polling interval and
 *  auto scan
 *
 */
public class GeneralSettings {

	protected int pollingInterval;
	protected boolean autoScan;

	public int getPollingInterval() {
		return pollingInterval;
	}

	public void setPollingInterval(int pollingInterval) {
		this.pollingInterval = pollingInterval;
	}

	public boolean isAutoScan() {
		return autoScan;
	}

	public void setAutoScan(boolean autoScan) {
		this.autoScan = autoScan;
	}

	public String toString() {
		// Produces a one-line summary, for example general settings[ pollingInterval=60,
		// autoScan=true].
		StringBuffer sb = new StringBuffer("general settings[ pollingInterval=").append(pollingInterval);
		sb.append(", autoScan=").append(autoScan).append("]");
		return sb.toString();
	}

}
