/*
 * Callback contract that decides whether a given File should be processed.
 */
package com.elneto.indexing;

import java.io.File;

public interface PtDBFileFilter
{
    public boolean accept(File iFile);
}
