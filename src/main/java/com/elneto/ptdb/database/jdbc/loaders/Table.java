package com.elneto.ptdb.database.jdbc.loaders;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Table complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;complexType name="Table">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="column" maxOccurs="unbounded"/>
 *         &lt;element name="foreign_key" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="index" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="name" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Table", propOrder = {"column", "foreignKey", "index"})
public class Table {

    // propOrder fixes the marshalled order as column, then foreign_key, then index. Reordering it
    // changes the output and the generated schema sequence.
    @XmlElement(required = true)
    protected List<String> column;
    // Each foreign_key and index element is read as its text content only. Any attributes or child
    // structure on those elements are not kept.
    @XmlElement(name = "foreign_key")
    protected List<String> foreignKey;
    @XmlElement(name = "index")
    protected List<String> index;
    // The table name comes from the name attribute and is null when the attribute is missing.
    @XmlAttribute
    protected String name;

    /**
     * Gets the value of the column property.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getColumn().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     */
    public List<String> getColumn() {
        // The list is created lazily, so this getter never returns null. A table with no column
        // elements gives an empty list, even though "required" is set.
        if (column == null) {
            column = new ArrayList<String>();
        }
        return this.column;
    }

    /**
     * Gets the value of the foreignKey property.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getForeignKey().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     */
    public List<String> getForeignKey() {
        // Both foreign_key and index are optional, so a table without them yields empty lists
        // here, not null. The returned lists are the live fields.
        if (foreignKey == null) {
            foreignKey = new ArrayList<String>();
        }
        return this.foreignKey;
    }

    /**
     * Gets the value of the index property.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getIndex().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     */
    public List<String> getIndex() {
        if (index == null) {
            index = new ArrayList<String>();
        }
        return this.index;
    }

    /**
     * Gets the value of the name property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setName(String value) {
        this.name = value;
    }

}
