/**
 * Places every JAXB-mapped class in this package in one XML namespace, with namespace-qualified
 * elements.
 */
@XmlSchema(namespace = "http://www.elneto.com/iqb_dbschema", elementFormDefault = XmlNsForm.QUALIFIED)
package com.elneto.ptdb.database.jdbc.loaders;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
