/*
 * Accepts a file when its canonical path, or its absolute path if resolving fails, ends in .a, .h,
 * .H or .hpp, or contains .so or .dylib anywhere, so libz.so.1 is accepted.
 */
package com.elneto.indexing;

import java.io.File;
import java.io.IOException;

/**
 * Filter accepting library and header files.
 *
 */
class AcceptedFilesFilter implements PtDBFileFilter {

	/**
	 * Implements the <code>accept</code> function.
	 */
	@Override
	public boolean accept(File file) {

		boolean rVal = false;
		String path = null;

		try {
			path = file.getCanonicalPath();
		} catch (IOException ex) {
			path = file.getAbsolutePath();
		}

		if (path != null) {
			if (( path.lastIndexOf(".a") == (path.length()-2) ) ||
					( path.indexOf(".so") != -1 ) ||
					( path.indexOf(".dylib") != -1 ) ||
					( path.lastIndexOf(".h") == (path.length()-2) ) ||
					( path.lastIndexOf(".H") == (path.length()-2) ) ||
					( path.lastIndexOf(".hpp") == (path.length()-4) )) {
				rVal = true;
			}
		}

		return rVal;
	}

}
