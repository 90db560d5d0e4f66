/*
 * Maps one database connection entry of the XML configuration onto a JAXB bean. Each field is
 * bound directly to a child element through FIELD access, and the getters and setters only read
 * and write those fields. DBConnector reads these values to build its JDBC URL, choose identifier
 * casing and form table names.
 */
package com.elneto.ptdb.database.configure;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DBMS", propOrder = {
    "dbmsType",
    "jdbcJar",
    "jdbcDriver",
    "databaseHostname",
    "databasePort",
    "databaseName",
    "databaseSchemaPrefix",
    "databaseTablePrefix",
    "databaseUsername",
    "databasePassword",
    "databaseSchemaFile",
    "active"
})

public class DBMS {

    // DBConnector compares this text exactly against postgresql, mysql, derby and h2 to build the
    // URL, and against oracle, derby, db2 and h2 to decide whether to upper-case table names.
    @XmlElement(name = "dbms_type", required = true, defaultValue = "postgres")
    protected String dbmsType;

    @XmlElement(name = "jdbc_jar", required = true, defaultValue = "postgresql.jar")
    protected String jdbcJar;

    @XmlElement(name = "jdbc_driver", required = true, defaultValue = "org.postgresql.Driver")
    protected String jdbcDriver;

    @XmlElement(name = "database_hostname", required = true, defaultValue = "localhost")
    protected String databaseHostname;

    @XmlElement(name = "database_port", required = true, defaultValue = "5432")
    protected String databasePort;

    // For derby and h2 no host or port is used, and this name alone forms the URL, e.g. h2 with
    // ptdb gives jdbc:h2:ptdb/ptdb where the file separator is a slash.
    @XmlElement(name = "database_name", required = true, defaultValue = "ptdb")
    protected String databaseName;

    @XmlElement(name = "database_schema_prefix", required = true)
    protected String databaseSchemaPrefix;

    // checkSchema joins this prefix, an underscore and each schema table name, e.g. iqb and users
    // give iqb_users.
    @XmlElement(name = "database_table_prefix", required = true, defaultValue = "iqb")
    protected String databaseTablePrefix;

    @XmlElement(name = "database_username", required = true)
    protected String databaseUsername;

    @XmlElement(name = "database_password", required = true)
    protected String databasePassword;

    @XmlElement(name = "database_schema_file", required = true, defaultValue = "dbschema.xml")
    protected String databaseSchemaFile;

    // Unlike the other fields this is a primitive, so it reads false when the element is absent.
    protected boolean active;

    public String getDbmsType() {
        return dbmsType;
    }

    public void setDbmsType(String value) {
        this.dbmsType = value;
    }

    public String getJdbcJar() {
        return jdbcJar;
    }

    public void setJdbcJar(String value) {
        this.jdbcJar = value;
    }

    public String getJdbcDriver() {
        return jdbcDriver;
    }

    public void setJdbcDriver(String value) {
        this.jdbcDriver = value;
    }

    public String getDatabaseHostname() {
        return databaseHostname;
    }

    public void setDatabaseHostname(String value) {
        this.databaseHostname = value;
    }

    public String getDatabasePort() {
        return databasePort;
    }

    public void setDatabasePort(String value) {
        this.databasePort = value;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String value) {
        this.databaseName = value;
    }

    public String getDatabaseSchemaPrefix() {
        return databaseSchemaPrefix;
    }

    public void setDatabaseSchemaPrefix(String value) {
        this.databaseSchemaPrefix = value;
    }

    public String getDatabaseTablePrefix() {
        return databaseTablePrefix;
    }

    public void setDatabaseTablePrefix(String value) {
        this.databaseTablePrefix = value;
    }

    public String getDatabaseUsername() {
        return databaseUsername;
    }

    public void setDatabaseUsername(String value) {
        this.databaseUsername = value;
    }

    public String getDatabasePassword() {
        return databasePassword;
    }

    public void setDatabasePassword(String value) {
        this.databasePassword = value;
    }

    public String getDatabaseSchemaFile() {
        return databaseSchemaFile;
    }

    public void setDatabaseSchemaFile(String value) {
        this.databaseSchemaFile = value;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean value) {
        this.active = value;
    }
}
