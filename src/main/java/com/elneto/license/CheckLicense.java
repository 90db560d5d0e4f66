/*
 * Reads the license file under the etc folder of the given installation directory and prints its
 * file name, product, licensee and expiry date to the error pipe. It then prints a status from the
 * license's check code. A read failure, code -1 (invalid) or code -2 (expired) ends the process
 * with status 1.
 */
package com.elneto.license;

import com.elneto.PTLicense;
import com.elneto.ptdb.PTDBOutput;

import java.io.File;
import java.io.IOException;

public class CheckLicense {

    /**
     * Checks the path to license.dat file to see if the license is valid or not.
     * @param path Path of the IQB installation directory.
     */
    public static void check(String path){
        // For example, the path /opt/app gives /opt/app/etc/license.dat on a Unix-like system.
        String fname = path + File.separator + "etc"
              + File.separator + "license.dat";
      PTLicense lic = new PTLicense();
      try {
          lic.ReadLicenseFile(fname);
      } catch (IOException ex) {
         System.err.printf ("Error: cannot read license file \"%s\"\n", fname);
         System.exit(1); //shut down
      }
      PTDBOutput.println(PTDBOutput.Pipe.ERR, "File:        " + fname);
      PTDBOutput.println(PTDBOutput.Pipe.ERR, "Product:     " + lic.getProdName());
      PTDBOutput.println(PTDBOutput.Pipe.ERR, "Licensed to: " + lic.getLicensee());
      PTDBOutput.println(PTDBOutput.Pipe.ERR, "Expires:     " + lic.getEndDate());
      // This uses print, not println, so the word chosen by the switch below lands on the same
      // line as the Status label.
      PTDBOutput.print(PTDBOutput.Pipe.ERR, "Status:      ");

      int code = lic.CheckLicense ();
       switch (code) {
          case 0:
             PTDBOutput.println(PTDBOutput.Pipe.ERR, "Valid");
             break;

          case -1:
             System.err.println("Invalid license file: " + fname);
             System.exit(1);
             break;

          case -2:
             System.err.println("License has expired:" + fname);
             System.exit(1);
             break;

          default:
             break;
       }
    }
}
