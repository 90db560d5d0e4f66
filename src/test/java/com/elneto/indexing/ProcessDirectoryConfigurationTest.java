/*
 * Unmarshals a process_directory_configuration document through the JAXB context of the indexing
 * package and checks the shell commands and excluded directories it yields.
 */
package com.elneto.indexing;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.Arrays;

import javax.xml.bind.JAXBContext;

import org.junit.Test;

public class ProcessDirectoryConfigurationTest {

    @Test
    public void bindingReadsShellCommandsAndExcludes() throws Exception {
        // Every element is in the indexing namespace, the one the unmarshaller is given here.
        String xml = "<process_directory_configuration xmlns=\"http://www.elneto.com/indexing/iqb_indexing\">"
            + "<shell_commands><iqb_root>/opt/iqb</iqb_root><nm_path>/usr/bin</nm_path><nm_command>nm -D</nm_command>"
            + "<awk_path>/usr/bin</awk_path><awk_command>awk</awk_command><python_path>/usr/bin/python3</python_path>"
            + "<pdt_path>/opt/pdt</pdt_path><pdt_arch>x86_64</pdt_arch></shell_commands>"
            + "<exclude_directories><directory>/proc</directory><directory>/sys</directory></exclude_directories>"
            + "</process_directory_configuration>";
        ProcessDirectoryConfiguration configuration = (ProcessDirectoryConfiguration) JAXBContext
            .newInstance("com.elneto.indexing").createUnmarshaller().unmarshal(new StringReader(xml));
        ProcessDirectoryConfiguration.ShellCommands commands = configuration.getShellCommands();
        // The iqb_root element is read back through getPtdbRoot.
        assertEquals("/opt/iqb", commands.getPtdbRoot());
        assertEquals("nm -D", commands.getNmCommand());
        assertEquals("awk", commands.getAwkCommand());
        assertEquals("/usr/bin/python3", commands.getPythonPath());
        assertEquals("x86_64", commands.getPdtArch());
        // Excluded directories come back as a list in document order.
        assertEquals(Arrays.asList("/proc", "/sys"), configuration.getExcludeDirectories().getDirectory());
    }
}
