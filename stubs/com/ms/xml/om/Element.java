/* Stand-in for com.ms.xml.om.Element, from an XML object model that cannot be had here.
   A node of a document tree: an element, a text (PCDATA) or a processing instruction (PI),
   with its parent, children, text and attributes. Only the members that log.java calls. */
package com.ms.xml.om;

import com.ms.xml.util.XMLOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Element {

    public static final int ELEMENT = 0;
    public static final int PCDATA = 1;
    public static final int PI = 2;

    int type;
    String tagName;
    String text = "";
    Element parent;
    List<Element> children = new ArrayList<Element>();
    Map<String, String> attributes = new LinkedHashMap<String, String>();

    Element(int type, String tagName){
        this.type = type;
        this.tagName = tagName;
    }

    public String getTagName(){
        return tagName;
    }

    public Element getParent(){
        return parent;
    }

    public ElementCollection getChildren(){
        return new ElementCollection(children);
    }

    public Element getChild(int index){
        return children.get(index);
    }

    /* Adds the child before the given one, or at the end when before is null. */
    public void addChild(Element child, Element before){
        int index = children.indexOf(before);
        children.add(index < 0 ? children.size() : index, child);
        child.parent = this;
    }

    public void removeChild(Element child){
        children.remove(child);
        child.parent = null;
    }

    public String getText(){
        return text;
    }

    public void setText(String text){
        this.text = text;
    }

    public void setAttribute(String name, String value){
        attributes.put(name, value);
    }

    /* Writes the node and its children as XML; a text is written as it stands. */
    void write(XMLOutputStream out, boolean shortEndTags) throws IOException {
        if (type == PCDATA){
            out.write(text);
            return;
        }
        out.write((type == PI ? "<?" : "<") + tagName);
        for (Map.Entry<String, String> attribute : attributes.entrySet()){
            out.write(" " + attribute.getKey() + "=\"" + attribute.getValue() + "\"");
        }
        if (type == PI){
            out.write("?>");
        } else if (children.isEmpty() && shortEndTags){
            out.write("/>");
        } else {
            out.write(">");
            for (Element child : children){
                child.write(out, shortEndTags);
            }
            out.write("</" + tagName + ">");
        }
    }
}
