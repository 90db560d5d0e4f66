/**
 * Places every element mapped in this package in one namespace, with qualified element names.
 */
@XmlSchema(namespace = "http://www.elneto.com/iqb", elementFormDefault = XmlNsForm.QUALIFIED)
package com.elneto.ptdb.database.configure;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
