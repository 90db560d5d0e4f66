package com.elneto.loaders.mappings;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Wrapper around the symbol list of one mapping.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Symbols", propOrder = {
    "symbol"
})
public class Symbols {

    protected List<Symbol> symbol;

    /**
     * Gets the value of the symbol property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the symbol property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getSymbol().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Symbol }
     * 
     * 
     */
    public List<Symbol> getSymbol() {
        // The list is created lazily, so this never returns null. With no symbols, a mapping is
        // kept only when its file is a ".h" or ".hpp" header.
        if (symbol == null) {
            symbol = new ArrayList<>();
        }
        return this.symbol;
    }
}
