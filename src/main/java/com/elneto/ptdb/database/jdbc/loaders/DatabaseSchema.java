package com.elneto.ptdb.database.jdbc.loaders;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Database_Schema complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;complexType name="Database_Schema">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="table" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *       &lt;attribute name="version" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="dbms" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="schema_prefix" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="table_prefix" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Database_Schema", propOrder = {"table"})
public class DatabaseSchema {

    // Bound directly to the field because of FIELD access, so JAXB fills it without calling
    // getTable. "required" only marks the element mandatory in the schema. The field can still be
    // null, for example on a newly constructed object.
    @XmlElement(required = true)
    protected List<Table> table;
    // Each attribute maps to the XML attribute of the same name. An attribute absent from the
    // document leaves its field null.
    @XmlAttribute
    protected String version;
    @XmlAttribute
    protected String dbms;
    // The XML name uses an underscore, which differs from the Java field name. Renaming the field
    // is harmless; changing this name breaks reading existing files.
    @XmlAttribute(name = "schema_prefix")
    protected String schemaPrefix;
    @XmlAttribute(name = "table_prefix")
    protected String tablePrefix;

    /**
     * Gets the value of the table property.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getTable().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link Table }
     */
    public List<Table> getTable() {
        // The list is created lazily, so this getter never returns null. A schema with no table
        // elements yields an empty list.
        if (table == null) {
            table = new ArrayList<Table>();
        }
        // Returns the live list, not a copy. Adding to or removing from it changes this object,
        // and there is no setter for the list.
        return this.table;
    }

    /**
     * Gets the value of the version property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getVersion() {
        return version;
    }

    /**
     * Sets the value of the version property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setVersion(String value) {
        this.version = value;
    }

    /**
     * Gets the value of the dbms property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getDbms() {
        return dbms;
    }

    /**
     * Sets the value of the dbms property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setDbms(String value) {
        this.dbms = value;
    }

    /**
     * Gets the value of the schemaPrefix property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSchemaPrefix() {
        return schemaPrefix;
    }

    /**
     * Sets the value of the schemaPrefix property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setSchemaPrefix(String value) {
        this.schemaPrefix = value;
    }

    /**
     * Gets the value of the tablePrefix property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getTablePrefix() {
        return tablePrefix;
    }

    /**
     * Sets the value of the tablePrefix property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setTablePrefix(String value) {
        this.tablePrefix = value;
    }

}
