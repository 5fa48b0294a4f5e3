package de.dordedor.inxmail.persistence;

/**
 * This Exception warns, that an attempt to retrieve a PersistenceManager has been
 * made before a PersistenceManager of the specific class was created.
 */
public class ManagerNotCreatedException extends Exception
{

}
