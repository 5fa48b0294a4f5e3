/*
 * Property keys that export wizard panels fire or look up, plus the two export format labels. The
 * labels are translated when the interface is initialised, so they follow the locale active at
 * that moment.
 */
package de.dordedor.inxmail.client.wizard.export;

import de.dordedor.inxmail.Messages;

public interface ExportConstants {
    String FORMAT_PROPERTY = "exportFormat";
    String FILE_NAME_PROPERTY = "exportFileName";
    String PROPERTY_CHANGE_SUPPORT = "exportPropertyChangeSupport";
    String BUTTON_PRESSED_PROPERTY = "buttonPressed";
    String EXPORT_READY_PROPERTY = "exportReadyProperty";
    String EXPORT_IN_PROGRESS_PROPERTY = "exportInProgressProperty";
    String XML_FORMAT = Messages.translate("XML");
    String CSV_FORMAT = Messages.translate("Comma-separated");
    String UPDATE_PROGRESS_BAR_PROPERTY = "updateProgressBar";
    String LAST_EXPORT_FILE_NAME_PROPERTY = "lastExportFileName";
}
