/* Stand-in for com.motive.api.XMLEntity, from the host runtime's API, which cannot be had
   here: a named entity with attributes and child entities, both kept in the order added. */
package com.motive.api;

import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public class XMLEntity {

    private String name;
    private Map<String, String> attributes = new LinkedHashMap<String, String>();
    private Vector<XMLEntity> entities = new Vector<XMLEntity>();
    private String interesting;

    public XMLEntity(String name){
        this.name = name;
    }

    public static XMLEntity Create(String name){
        return new XMLEntity(name);
    }

    public String GetName(){
        return name;
    }

    /* A null value is kept as it is. */
    public void AddAttribute(String name, String value){
        attributes.put(name, value);
    }

    public String GetAttribute(String name){
        return attributes.get(name);
    }

    public Enumeration<String> GetAttributeNames(){
        return new Vector<String>(attributes.keySet()).elements();
    }

    public void AddEntity(XMLEntity entity){
        entities.add(entity);
    }

    public Enumeration<XMLEntity> GetEntities(){
        return entities.elements();
    }

    /* Marks the entity for the host's attention, keeping the reason. */
    public void SetInteresting(String reason){
        interesting = reason;
    }
}
