package com.elneto.queries.mappings;

/**
 * A package-private holder with public mutable fields; nothing is copied or checked.
 */
class MappingMatch {
    /**
     * The defaults of null and -1 are always overwritten, because the only constructor assigns
     * every field.
     */
    public String		mFilename	= null;
    public int 				mUID		= -1;
    public int 				mGID		= -1;
    public int				mType 		= -1;
    public String			mSymbolName	= null;
    public String			mSymbolType	= null;
    public String			mSymbolKind	= null;

    /**
     * create a mapping match
     *
     * @param filename 	filename
     * @param symbolName symbol (symbol, function or callsite)
     * @param symbolType symbol type (symbol, function or callsite)
     * @param symbolKind symbol type as string (symbol, function or callsite)
     * @param type 		value type
     * @param uid		unique thread ID
     * @param gid		unique group ID
     */
    MappingMatch(String filename, String symbolName, String symbolType, String symbolKind, int type, int uid, int gid) {
        mFilename	= filename;
        mSymbolName	= symbolName;
        mSymbolType	= symbolType;
        mSymbolKind	= symbolKind;
        mType		= type;
        mUID 		= uid;
        mGID		= gid;
    }
}
