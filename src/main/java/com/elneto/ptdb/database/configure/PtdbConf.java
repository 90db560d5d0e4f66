package com.elneto.ptdb.database.configure;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The root element iqb_conf holds any number of dbms entries, kept in document order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"dbms"})
@XmlRootElement(name = "iqb_conf")
public class PtdbConf {

    protected List<DBMS> dbms;

    /*
     * Gets the value of the dbms property.
     * 
     * <p> This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is no <CODE>set</CODE> method for the dbms property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDbms().add(newItem);
     * </pre>
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link DBMS}
     */
    public List<DBMS> getDbms() {
        // The list is created lazily, so callers never get null, even when the XML had no dbms
        // entries.
        if (dbms == null) {
            dbms = new ArrayList<DBMS>();
        }
        return this.dbms;
    }
}
