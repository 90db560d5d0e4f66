/*
 * JAXB registry that creates empty DBMS and PtdbConf instances for unmarshalling this package.
 */
package com.elneto.ptdb.database.configure;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public ObjectFactory() {
    }

    public DBMS createDBMS() {
        return new DBMS();
    }

    public PtdbConf createPtdbConf() {
        return new PtdbConf();
    }
}
