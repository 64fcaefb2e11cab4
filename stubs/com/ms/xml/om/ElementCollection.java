/* Stand-in for com.ms.xml.om.ElementCollection, from an XML object model that cannot be had
   here: the children of an element, in order. */
package com.ms.xml.om;

import java.util.List;

public class ElementCollection {

    private List<Element> elements;

    ElementCollection(List<Element> elements){
        this.elements = elements;
    }

    public int getLength(){
        return elements.size();
    }

    public Element getChild(int index){
        return elements.get(index);
    }
}
