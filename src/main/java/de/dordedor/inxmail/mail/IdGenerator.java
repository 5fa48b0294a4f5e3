/*
 * Hands out increasing int ids from one shared static counter, starting at 1.
 */
package de.dordedor.inxmail.mail;

public class IdGenerator {

  protected static int counter = 0;

  public static int nextId() {
    return ++counter;
  }

}
