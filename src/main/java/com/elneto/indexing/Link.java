/*
 * Loads link.dylib from the working directory before any native isLink call, then prints isLink's
 * result for each argument to the ERR pipe.
 */
package com.elneto.indexing;

import com.elneto.ptdb.PTDBOutput;

import java.io.File;

public class Link {
	public static native int isLink(String filename);

    public static void main(String[] args) throws Exception {
			System.load(new File("link.dylib").getAbsolutePath());

        for (int i = 0; i < args.length; i++) {
					PTDBOutput.println(PTDBOutput.Pipe.ERR, "Is link (" + args[i] + "): " + isLink(args[i]));
        }
    }
}
