package com.elneto.ptdb.database.jdbc.loaders;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class anonymous complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="database_schema" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"databaseSchema"})
@XmlRootElement(name = "database_schemata")
public class DatabaseSchemata {

    // Maps the repeated database_schema elements to this list. The XML name differs from the field
    // name and must match the documents read.
    @XmlElement(name = "database_schema", required = true)
    protected List<DatabaseSchema> databaseSchema;

    /**
     * Gets the value of the databaseSchema property.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDatabaseSchema().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link DatabaseSchema }
     */
    public List<DatabaseSchema> getDatabaseSchema() {
        // The list is created lazily, so callers always get a non-null, possibly empty list. The
        // returned list is the live field, so changes to it persist.
        if (databaseSchema == null) {
            databaseSchema = new ArrayList<DatabaseSchema>();
        }
        return this.databaseSchema;
    }

}
