package com.elneto.indexing;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binds this class through its fields, not its accessors. The empty propOrder leaves the
 * child elements unordered, and both children are marked required in the schema.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {

})
@XmlRootElement(name = "process_directory_configuration")
public class ProcessDirectoryConfiguration {

    // Shell and tool paths used when a directory is processed.
    @XmlElement(name = "shell_commands", required = true)
    protected ShellCommands shellCommands;
    @XmlElement(name = "exclude_directories", required = true)
    protected ExcludeDirectories excludeDirectories;

    /**
     * Gets the value of the shellCommands property.
     * 
     * @return
     *     possible object is
     *     {@link ShellCommands }
     *     
     */
    public ShellCommands getShellCommands() {
        return shellCommands;
    }

    /**
     * Sets the value of the shellCommands property.
     * 
     * @param value
     *     allowed object is
     *     {@link ShellCommands }
     *     
     */
    public void setShellCommands(ShellCommands value) {
        this.shellCommands = value;
    }

    /**
     * Gets the value of the excludeDirectories property.
     * 
     * @return
     *     possible object is
     *     {@link ExcludeDirectories }
     *     
     */
    public ExcludeDirectories getExcludeDirectories() {
        return excludeDirectories;
    }

    /**
     * Sets the value of the excludeDirectories property.
     * 
     * @param value
     *     allowed object is
     *     {@link ExcludeDirectories }
     *     
     */
    public void setExcludeDirectories(ExcludeDirectories value) {
        this.excludeDirectories = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{}directory"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "directory"
    })
    public static class ExcludeDirectories {

        // Filled by JAXB from repeated "directory" elements, one string per element.
        protected List<String> directory;

        /**
         * Gets the value of the directory property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the directory property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getDirectory().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link String }
         * 
         * 
         */
        public List<String> getDirectory() {
            // The list is created on first access, so this getter never returns null, even when
            // the XML held no directory elements.
            if (directory == null) {
                directory = new ArrayList<String>();
            }
            return this.directory;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {

    })
    public static class ShellCommands {

        // The Java field name differs from the XML element "iqb_root", which is the name that must
        // appear in the document.
        @XmlElement(name = "iqb_root", required = true)
        protected String ptdbRoot;
        @XmlElement(name = "nm_path", required = true)
        protected String nmPath;
        @XmlElement(name = "nm_command", required = true)
        protected String nmCommand;
        @XmlElement(name = "awk_path", required = true)
        protected String awkPath;
        @XmlElement(name = "awk_command", required = true)
        protected String awkCommand;
        @XmlElement(name = "python_path", required = true)
        protected String pythonPath;
        @XmlElement(name = "pdt_path", required = true)
        protected String pdtPath;
        // Every element in this class is marked required, and JAXB binds them from the XML in any
        // order.
        @XmlElement(name = "pdt_arch", required = true)
        protected String pdtArch;

        /**
         * Gets the value of the ptdbRoot property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getPtdbRoot() {
            return ptdbRoot;
        }

        /**
         * Sets the value of the ptdbRoot property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setPtdbRoot(String value) {
            this.ptdbRoot = value;
        }

        public String getNmPath() {
            return nmPath;
        }

        public void setNmPath(String value) {
            this.nmPath = value;
        }

        public String getNmCommand() {
            return nmCommand;
        }

        public void setNmCommand(String value) {
            this.nmCommand = value;
        }

        public String getAwkPath() {
            return awkPath;
        }

        public void setAwkPath(String value) {
            this.awkPath = value;
        }

        public String getAwkCommand() {
            return awkCommand;
        }

        public void setAwkCommand(String value) {
            this.awkCommand = value;
        }

        public String getPythonPath() {
            return pythonPath;
        }

        public void setPythonPath(String value) {
            this.pythonPath = value;
        }

        public String getPdtPath() {
            return pdtPath;
        }

        public void setPdtPath(String value) {
            this.pdtPath = value;
        }

        public String getPdtArch() {
            return pdtArch;
        }

        public void setPdtArch(String value) {
            this.pdtArch = value;
        }

    }

}
