package com.elneto.loaders.mappings;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binding for one mapping element. With field access, the field annotations set the element
 * names (note the requesting_process_* names), and propOrder fixes the order the elements must
 * appear in.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Mapping", propOrder = {
    "file",
    "type",
    "date",
    "requestingProcessUserId",
    "requestingProcessUsername",
    "uid",
    "owner",
    "gid",
    "group",
    "symbols"
})
public class Mapping {

    // LoadMappings matches this string exactly against the filename column of the _file table.
    @XmlElement(required = true)
    protected String file;
    // The file type is read as an int when the row is written. Unlike date, uid and gid, it has no
    // positiveInteger restriction.
    @XmlElement(required = true)
    protected BigInteger type;
    // date is read with longValue, and uid and gid with intValue. BigInteger narrowing keeps only
    // the low-order bits, so a uid of 4294967301 is stored as 5.
    @XmlElement(required = true)
    @XmlSchemaType(name = "positiveInteger")
    protected BigInteger date;
    @XmlElement(name = "requesting_process_user_id", required = true)
    @XmlSchemaType(name = "positiveInteger")
    protected BigInteger requestingProcessUserId;
    @XmlElement(name = "requesting_process_username", required = true)
    protected String requestingProcessUsername;
    @XmlElement(required = true)
    @XmlSchemaType(name = "positiveInteger")
    protected BigInteger uid;
    @XmlElement(required = true)
    protected String owner;
    @XmlElement(required = true)
    @XmlSchemaType(name = "positiveInteger")
    protected BigInteger gid;
    @XmlElement(required = true)
    protected String group;
    // Required, and read without a null check when mappings are stored. An empty symbols element
    // yields an empty list.
    @XmlElement(required = true)
    protected Symbols symbols;

    /**
     * Gets the value of the file property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFile() {
        return file;
    }

    /**
     * Sets the value of the file property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFile(String value) {
        this.file = value;
    }

    /**
     * Gets the value of the type property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setType(BigInteger value) {
        this.type = value;
    }

    /**
     * Gets the value of the date property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getDate() {
        return date;
    }

    /**
     * Sets the value of the date property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setDate(BigInteger value) {
        this.date = value;
    }

    /**
     * Gets the value of the requestingProcessUserId property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getRequestingProcessUserId() {
        return requestingProcessUserId;
    }

    /**
     * Sets the value of the requestingProcessUserId property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setRequestingProcessUserId(BigInteger value) {
        this.requestingProcessUserId = value;
    }

    /**
     * Gets the value of the requestingProcessUsername property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRequestingProcessUsername() {
        return requestingProcessUsername;
    }

    /**
     * Sets the value of the requestingProcessUsername property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRequestingProcessUsername(String value) {
        this.requestingProcessUsername = value;
    }

    /**
     * Gets the value of the uid property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getUid() {
        return uid;
    }

    /**
     * Sets the value of the uid property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setUid(BigInteger value) {
        this.uid = value;
    }

    /**
     * Gets the value of the owner property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOwner() {
        return owner;
    }

    /**
     * Sets the value of the owner property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOwner(String value) {
        this.owner = value;
    }

    /**
     * Gets the value of the gid property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getGid() {
        return gid;
    }

    /**
     * Sets the value of the gid property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setGid(BigInteger value) {
        this.gid = value;
    }

    /**
     * Gets the value of the group property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGroup() {
        return group;
    }

    /**
     * Sets the value of the group property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGroup(String value) {
        this.group = value;
    }

    /**
     * Gets the value of the symbols property.
     * 
     * @return
     *     possible object is
     *     {@link Symbols }
     *     
     */
    public Symbols getSymbols() {
        return symbols;
    }

    /**
     * Sets the value of the symbols property.
     * 
     * @param value
     *     allowed object is
     *     {@link Symbols }
     *     
     */
    public void setSymbols(Symbols value) {
        this.symbols = value;
    }
}
