/* Stand-in for com.ms.xml.util.XMLOutputStream, from an XML object model that cannot be had
   here: writes a document's XML to an OutputStream in UTF-8. */
package com.ms.xml.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class XMLOutputStream {

    private Writer out;

    public XMLOutputStream(OutputStream out){
        this.out = new OutputStreamWriter(out, StandardCharsets.UTF_8);
    }

    public void write(String s) throws IOException {
        out.write(s);
    }

    public void close() throws IOException {
        out.close();
    }
}
