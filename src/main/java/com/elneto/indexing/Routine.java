/*
 * Holds one parsed routine record: its name, location identifier, type number and kind.
 * ParsePDBFile buffers these and keeps those whose location matches the wanted source.
 */
package com.elneto.indexing;

class Routine implements Comparable
{
    public String mName = null;
    public String mLoc = null;
    public int mTypeNumber = 0;
    public String mKind = "unknown";

    Routine(String iName, String iLoc, int iTypeNumber, String iKind)
    {
        mName = iName;
        mLoc = iLoc;
        mTypeNumber = iTypeNumber;
        mKind = iKind;
    }

    @Override
    public String toString()
    {
        return mName + " " + mLoc + " " + mTypeNumber + "" + mKind;
    }

    @Override
    public int compareTo(Object iOther)
    {
        int rVal = 0;
        // Orders routines only by type number, so two routines with equal numbers compare as 0
        // whatever their names. A non-Routine argument throws ClassCastException.
        Routine inRoutine = (Routine)iOther;
        if (mTypeNumber < inRoutine.mTypeNumber)
            rVal = -1;
        else if (mTypeNumber == inRoutine.mTypeNumber)
            rVal = 0;
        else if (mTypeNumber > inRoutine.mTypeNumber)
            rVal = 1;
        return rVal;
    }
}
