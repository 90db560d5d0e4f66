/*
 * Pairs a type's display text with its number so that ParsePDBFile can sort types and index them
 * by number.
 */
package com.elneto.indexing;

class Type implements Comparable
{
    public String mType = null;
    public int mTypeNumber = 0;

    Type(String iType, int iTypeNumber)
    {
        mType = iType;
        mTypeNumber = iTypeNumber;
    }

    @Override
    public String toString()
    {
        return mType + " " + mTypeNumber;
    }

    @Override
    public int compareTo(Object iOther)
    {
        int rVal = 0;
        // Ordering by number alone is what lets Collections.sort make list positions follow type
        // numbers. A non-Type argument throws ClassCastException.
        Type inType = (Type)iOther;
        if (mTypeNumber < inType.mTypeNumber)
            rVal = -1;
        else if (mTypeNumber == inType.mTypeNumber)
            rVal = 0;
        else if (mTypeNumber > inType.mTypeNumber)
            rVal = 1;
        return rVal;
    }
}
