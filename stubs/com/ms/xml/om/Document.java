/* Stand-in for com.ms.xml.om.Document, from an XML object model that cannot be had here.
   The node above the root element: it creates elements, saves the tree as XML and loads it
   back with the JDK's StAX parser. Only the members that log.java calls. */
package com.ms.xml.om;

import com.ms.xml.util.XMLOutputStream;

import java.io.IOException;
import java.io.InputStream;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class Document extends Element {

    private boolean shortEndTags = false;
    private boolean caseInsensitive = false;

    public Document(){
        super(ELEMENT, "");
    }

    public Element createElement(int type, String tagName){
        return new Element(type, tagName);
    }

    /* The root is the first element among the document's children. */
    public Element getRoot(){
        for (Element child : children){
            if (child.type == ELEMENT) return child;
        }
        return null;
    }

    public boolean shortEndTags(){
        return shortEndTags;
    }

    /* When on, an element with no children is written as <X/>. */
    public void setShortEndTags(boolean shortEndTags){
        this.shortEndTags = shortEndTags;
    }

    /* Kept for the caller: this model looks nothing up by name, so it changes nothing here. */
    public boolean isCaseInsensitive(){
        return caseInsensitive;
    }

    public void setCaseInsensitive(boolean caseInsensitive){
        this.caseInsensitive = caseInsensitive;
    }

    public void save(XMLOutputStream out) throws IOException {
        for (Element child : children){
            child.write(out, shortEndTags);
        }
    }

    /* Reads the XML declaration as the xml PI, the elements, and each text as a PCDATA
       holding the escaped form that save writes, so that a loaded file saves unchanged. */
    public void load(InputStream in) throws XMLStreamException {
        XMLInputFactory factory = XMLInputFactory.newInstance();
        factory.setProperty(XMLInputFactory.IS_COALESCING, Boolean.TRUE);
        XMLStreamReader reader = factory.createXMLStreamReader(in);
        if (reader.getVersion() != null){
            Element declaration = createElement(PI, "xml");
            declaration.setAttribute("version", reader.getVersion());
            addChild(declaration, null);
        }
        Element current = this;
        while (reader.hasNext()){
            int event = reader.next();
            if (event == XMLStreamConstants.START_ELEMENT){
                Element element = createElement(ELEMENT, reader.getLocalName());
                current.addChild(element, null);
                current = element;
            } else if (event == XMLStreamConstants.END_ELEMENT){
                current = current.getParent();
            } else if (reader.isCharacters()){
                Element value = createElement(PCDATA, "");
                value.setText(reader.getText().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
                current.addChild(value, null);
            }
        }
        reader.close();
    }
}
