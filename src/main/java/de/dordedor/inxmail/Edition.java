/*
 * Keeps the edition and debug state in static fields, so the whole program shares one value and no
 * instance is needed. getEdition reports the demo edition while the demo flag is set and the Easy
 * edition otherwise.
 */
package de.dordedor.inxmail;

/**
 * A static interface to evaluate the current edition.
 */
public class Edition {

  public static final int editionDemo       = 0;
  public static final int editionStandard   = 1;
  public static final int editionProfessional = 2;
  public static final int editionEnterprise = 3;
  public static final int editionEasy       = 4;

  /**
   * Indexed by the edition constants 0 to 4, in step with editionNames.
   */
  private static final String[] editionCodes = { "DEMO", "SE", "PE", "EE", "EZ" };
  private static final String[] editionNames = { "Demo", "Standard",
                                                 "Pofessional", "Enterprise", "Easy" };


  private static boolean demo = false;


  private static boolean debugMode = false;


  public static int getEdition() {
    if (demo) {
      return editionDemo;
    }
    else {
      return editionEasy;
    }
  }


  public static int getMaxEdition() {
    return editionEasy;
  }

  public static void setDemo (boolean v) {
    demo = v;
  }

  public static boolean isDemo() {
    return demo;
  }

  /**
   * Reads index 4 through getMaxEdition, whatever the demo flag says.
   */
  public static String getEditionCode() {
    return editionCodes[getMaxEdition()];
  }

  public static String getEditionName() {
    return editionNames[getMaxEdition()];
  }

  public static void setDebugMode(boolean b) {
    Edition.debugMode = b;
  }

  public static boolean isDebugMode() {
    return debugMode;
  }


}
