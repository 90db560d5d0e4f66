package com.elneto.ptdb.database.jdbc.loaders;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java element interface generated in the
 * com.elneto.ptdb.database.jdbc.loaders package.
 * <p/>
 * An ObjectFactory allows you to programatically construct new instances of the Java representation for XML content.
 * The Java representation of XML content can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups.  Factory methods for each of these are provided in
 * this class.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes
     * for package: com.elneto.ptdb.database.jdbc.loaders
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link DatabaseSchema }
     */
    public DatabaseSchema createDatabaseSchema() {
        // Each factory method only calls the no-arg constructor. @XmlRegistry lets a JAXB context
        // built from this package find these classes. New objects have null attributes and lazily
        // created lists.
        return new DatabaseSchema();
    }

    /**
     * Create an instance of {@link Table }
     */
    public Table createTable() {
        return new Table();
    }

    /**
     * Create an instance of {@link DatabaseSchemata }
     */
    public DatabaseSchemata createDatabaseSchemata() {
        return new DatabaseSchemata();
    }

}
