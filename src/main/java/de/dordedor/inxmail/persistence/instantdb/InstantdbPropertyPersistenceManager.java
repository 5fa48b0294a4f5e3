/*
 * Loads the properties set for one mailing list by joining property with list_property on
 * property_id, filtered by the list's id. Each row becomes a Property built from the property's
 * name, class name, default, the list's own value and its editable flag, with the property id set
 * afterwards. The results go into a map sorted by property name. The connection, statement and
 * buffer are all given back in finally.
 */
package de.dordedor.inxmail.persistence.instantdb;

import de.dordedor.business.BusinessObject;
import de.dordedor.business.ChainableException;
import de.dordedor.business.DefaultBusinessObject;
import de.dordedor.inxmail.ListContext;
import de.dordedor.inxmail.Property;
import de.dordedor.inxmail.persistence.ListPropertyPersistence;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.SortedMap;
import java.util.TreeMap;

public final class InstantdbPropertyPersistenceManager extends ListPropertyPersistence {
       public InstantdbPropertyPersistenceManager() throws ChainableException {
               super(InstantdbConstants.INSTANTDB);
       }

       /**
        * This manager needs no setup.
        */
       public void init() {}

       public SortedMap getListProperties(ListContext list)
       throws ChainableException {
               // Keys are property names, so the map iterates alphabetically. If two rows share a
               // name, the later row replaces the earlier one. A list with no rows yields an empty
               // map.
               TreeMap properties = new TreeMap();
               Connection connection = null;
               Statement statement = null;
               ResultSet restore = null;
               StringBuffer sb = stringBufferPool.acquire();

               try {
                       sb
                                       .append("SELECT property.property_name, property.property_UIFactory_class, property.property_default, list_property.property_value, property.property_editable, property.property_id FROM property, list_property WHERE list_property.list_id = ");
                       // The list must also be a BusinessObject, since its int id is taken through
                       // that cast.
                       sb.append(((BusinessObject) list).getIntId());
                       sb
                                       .append(" AND list_property.property_id = property.property_id ORDER BY property.property_name");
                       connection = getConnection();
                       statement = connection.createStatement();
                       restore = statement.executeQuery(sb.substring(0));

                       while (restore.next()) {
                               String propertyName = restore.getString(1);
                               String factoryClass = restore.getString(2);
                               String defaultValue = restore.getString(3);
                               String value = restore.getString(4);
                               // A property is editable only when the fifth column reads as
                               // exactly 1.
                               boolean editable = restore.getInt(5) == 1;
                               // Argument order is name, value, default, factory class, owning
                               // list, editable. The value comes from list_property and the
                               // default from property.
                               DefaultBusinessObject property = new Property(
                                               propertyName, value, defaultValue,
                                               factoryClass, list, editable);
                               // The id is set after construction from the sixth column,
                               // property.property_id.
                               property.setIntId(restore.getInt(6));
                               properties.put(propertyName, property);
                       }
               } catch (SQLException sqle) {
                       System.out.println("sqle in getListProperties: "
                                       + sqle.getMessage());
                       // Any SQLException is printed and wrapped. The map is not returned in that
                       // case.
                       throw new ChainableException(
                                       "Error retreiving list properties", sqle);
               } finally {
                       closeResultSetAndStatement(restore, statement);
                       returnConnection(connection);
                       stringBufferPool.release(sb);
               }

               return properties;
       }
}
