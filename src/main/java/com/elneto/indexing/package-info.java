/**
 * Puts this package's JAXB elements in one namespace, with elements namespace-qualified.
 */
@XmlSchema(namespace = "http://www.elneto.com/indexing/iqb_indexing", elementFormDefault = XmlNsForm.QUALIFIED)
package com.elneto.indexing;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
