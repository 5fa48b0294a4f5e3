/*
 * Declares what an export wizard page must provide: the formats it offers, with their file
 * extensions and descriptions, a target file name, the export itself, progress figures, a way to
 * abort and the exported object's name.
 */
package de.dordedor.inxmail;

import de.dordedor.business.ChainableException;
import de.dordedor.inxmail.client.wizard.export.ExportConstants;

/**
 * Interface for the ExportWizardPage implementation
 *
 */

public interface ExportWizardPage extends ExportConstants {

String[] getSupportedExportFormats();

void setExportFileName(String fileName);

void doExport(String formatId) throws ChainableException;


void doExport(String exportFileName,String formatId)  throws ChainableException;

String[] getExportFormatExtensions(String formatId);


String getExportFormatDescription(String formatId);


int getMaxProgressValue();


int getProgressIncrement();

void abortExport();	
	
String getExportObjectName();

}
