package de.dordedor.inxmail.persistence.instantdb;

/**
 * This interface defines those properties specific to building
 * InxMail on InstantDB.
 */
public interface InstantdbConstants {
       /**
        * Provider key passed to each InstantDB persistence superclass constructor.
        */
       public final static String INSTANTDB = "instantdb";
}
