/**
 * Puts every element of the mappings XML classes in one namespace, as qualified elements.
 */
@XmlSchema(namespace = "http://www.elneto.com/loaders/mappings", elementFormDefault = XmlNsForm.QUALIFIED)
package com.elneto.loaders.mappings;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
