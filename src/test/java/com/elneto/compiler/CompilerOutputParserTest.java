/*
 * Checks that CompilerOutputParser sorts compiler and linker messages into four error types and
 * pulls the relevant name out of each.
 */
package com.elneto.compiler;

import static org.junit.Assert.assertEquals;

import com.elneto.TestSupport;

import org.junit.Test;

public class CompilerOutputParserTest {

    private String parse(String message) throws Exception {
        // The parser prints its verdict, so the helper captures standard output and trims the line
        // ending.
        return TestSupport.captureOut("", () -> CompilerOutputParser.parseCompilerOutput(message)).trim();
    }

    @Test
    public void eachKindOfMessageGetsItsErrType() throws Exception {
        // Types 0 to 2 take the name from a missing header, from between # marks and from between
        // % and @, and anything else falls to type 3.
        assertEquals("err_type:0:zlib.h", parse("a.c:3:10: fatal error: zlib.h: No such file or directory"));
        assertEquals("err_type:1:deflate", parse("a.c: In function main: a.c:5: error: #deflate# was not declared in this scope"));
        assertEquals("err_type:2:deflateInit", parse("a.o: In function main: a.c:(.text+0x1): undefined reference to %deflateInit@"));
        assertEquals("err_type:3:unknown error", parse("a.c:1: warning: something else"));
    }
}
