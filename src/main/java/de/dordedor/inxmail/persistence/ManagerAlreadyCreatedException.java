package de.dordedor.inxmail.persistence;

/**
 * This Exception warns, that an attempt to create a second instance of a PersistenceManager
 * has been made.
 * Calling the close() method will release all used resources. Afterwards, it will be save to create(),
 * if needed.
 */
public class ManagerAlreadyCreatedException extends Exception
{

}
