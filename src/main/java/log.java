/*
 * Records each run of a named map into two XML files and mirrors the same events into an in-memory
 * XMLEntity tree held in runtime. The constructor loads or creates a summary file named after the
 * map, reads and bumps its MapIndex to choose a numbered per-run data file, and writes header
 * fields into both. The AddError, AddComment, AddCommand and AddResult methods then append entries
 * or update header fields and save the affected file right away, so each call leaves the disk copy
 * current. All of this depends on newJVMVersion: while it is false, every public method returns at
 * once without touching a document.
 */
import com.motive.api.RegexpApi;
import com.motive.api.XMLEntity;
import com.ms.xml.om.Document;
import com.ms.xml.om.Element;
import com.ms.xml.om.ElementCollection;
import com.ms.xml.util.XMLOutputStream;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.Enumeration;

/**
 * An instance made with the no-argument constructor keeps newJVMVersion false and runtime null, so
 * it acts as a logger that records nothing.
 */
public class log {


    /**
     * Creates an element with the given tag and appends it under Parent, or directly under the
     * document when Parent is null.
     */
    private Element createEntity(Document doc, Element Parent, String EntityName){
                Element Entity;
                Entity = doc.createElement( Element.ELEMENT, EntityName);
                if (Parent != null){
                  Parent.addChild(Entity, null);
                } else {
                  doc.addChild(Entity, null);
                }
                return Entity;
    }

    /* Internal variables */
    public Document mainDoc;
    /**
     * Per-run document, written to dataFileName; it holds a MapHeader block followed by the
     * UserLog and CommandLog entries.
     */
    public Document dataDoc;
    public String mainFileName;
    public String dataFileName;
    /**
     * Gate for all file work; the constructor also clears it when the summary or data file cannot
     * be loaded after being created.
     */
    public boolean newJVMVersion = false;
    /**
     * Counter whose last four digits are appended to each timestamp, so stamps taken within one
     * millisecond still differ.
     */
    public int incrementor = 0;
	/**
	 * In-memory copy of the log, filled in parallel with the files.
	 */
	public XMLEntity runtime;

    /* Called from within function to get the TDS */
    private String getTDS(){
        // Zero-pads the counter and keeps its last four digits: counter 7 gives "00007" and then
        // "0007"; counter 12345 gives "2345".
        String sIncrementor = "0000";
        sIncrementor += String.valueOf(incrementor++);
        sIncrementor = sIncrementor.substring(sIncrementor.length() - 4, sIncrementor.length());
        // The result is the epoch milliseconds followed by those four digits, and the counter
        // advances on every call.
        return String.valueOf(new Date().getTime()) + sIncrementor;
    }

    /* Called from constructor...sets additional fields */
    private void InitializeMain(Document doc){
        String MapRunCount;
        int MapCount;
        // A single stamp is taken so that the summary file and runtime record the same Started
        // value.
        String TDS = getTDS();
        
		setValue(doc, "Started", TDS );
        setValue(doc, "Completed", "0");
        setValue(doc, "ResolutionStatus", "not-complete");
        MapRunCount = getValue(doc, "MapRunCount");
        // A missing MapRunCount element counts as zero, so the first run stores 1.
        if (MapRunCount == null) MapRunCount = "0";
        MapCount = Integer.parseInt(MapRunCount) + 1;
        setValue(doc, "MapRunCount", MapCount + "");

		runtime.AddAttribute("Started", TDS );
		runtime.AddAttribute("MapCount", MapCount + "" );
    }


    /* Prep work... */
    public log(){
    }

    /**
     * mapName and logPath form the file paths; when goodJVMVersion is false, only runtime and
     * mainFileName are set.
     */
    public log(String mapName, String logPath, String mapDesc, boolean goodJVMVersion){
        int mapIndex = 0;
        this.newJVMVersion = goodJVMVersion;

		runtime = XMLEntity.Create( "Runtime" );
		runtime.AddAttribute("MapName", mapName );
		runtime.AddAttribute("MapDescription", mapDesc );
		runtime.AddAttribute("MapPath", logPath );

        // The path is joined with the platform's separator, so the files go inside the folder.
        mainFileName = logPath + java.io.File.separator + mapName + ".xml";
        if(newJVMVersion != true) {
            return;
        }
        System.out.print("before");
        mainDoc = getDocument(mainFileName);
        System.out.print("after");
        // A missing or unreadable summary file is replaced by a skeleton whose fields all read
        // "0", then loaded again.
        if (mainDoc == null){
           createMainFile(mainFileName);
           System.out.print("Inside null");
           mainDoc = getDocument(mainFileName);
           // A folder or file that cannot be written or read turns logging off, as false does.
           if (mainDoc == null){
             newJVMVersion = false;
             return;
           }
           setValue(mainDoc, "MapName", mapName);
           setValue(mainDoc, "MapDescription", mapDesc );
           setValue(mainDoc, "MapPath", logPath);
           // A new summary file starts at index 1, so the first data file is numbered 01.
           setValue(mainDoc, "MapIndex", "1");           
        }
        System.out.print("mainDoc");
        mapIndex = getIndexNo(mainDoc);
        // Indexes below 10 get a leading zero: index 3 with map "Scan" gives "Scan03.xml", and
        // index 12 gives "Scan12.xml".
        if (mapIndex < 10){
          dataFileName = logPath + java.io.File.separator + mapName + "0" + mapIndex + ".xml";
        } else {
          dataFileName = logPath + java.io.File.separator + mapName + mapIndex + ".xml";
        }
        // Any existing file with this name is overwritten by a fresh skeleton.
        createDataFile(dataFileName);
        dataDoc = getDocument(dataFileName);
        if (dataDoc == null){
          newJVMVersion = false;
          return;
        }
        // Stores the next index so the following run writes a new data file; for example, index 3
        // is stored as 4.
        setValue(mainDoc, "MapIndex", mapIndex + 1 + "");
        InitializeMain(mainDoc);

        setValue(dataDoc, "MapName", mapName);
        setValue(dataDoc, "MapDescription", mapDesc );
        setValue(dataDoc, "MapPath", logPath);
        // Started is copied from the summary file after InitializeMain, so both files carry the
        // same stamp.
        setValue(dataDoc, "Started", getValue(mainDoc,"Started"));


        saveDocument(dataDoc, dataFileName);
        saveDocument(mainDoc, mainFileName);
    }

    /* Housekeeping routines */
     private Element createAttribute(Document doc, Element Parent, String AttributeName, String AttributeValue){
        // Stores a named value as a child element holding one escaped text node; Parent must be
        // non-null.
        Element Attribute = doc.createElement( Element.ELEMENT, AttributeName);
        Element Value = doc.createElement( Element.PCDATA, "");
        AttributeValue = escapeXML(AttributeValue);
        Value.setText(AttributeValue);
        Attribute.addChild(Value, null);
        Parent.addChild(Attribute, null);
        return Attribute;
    }
    

    /**
     * Serializes the whole document, replacing the file's contents; failures are only printed, so
     * callers cannot tell that a save failed.
     */
    private void saveDocument(Document doc, String sFile){
        try (FileOutputStream fOut = new FileOutputStream(sFile)) {
          XMLOutputStream xOut = new XMLOutputStream(fOut);
          doc.save(xOut);
          xOut.close();
        }
        catch(Exception e){
          System.out.print("function save " + e.toString());
        }
    }

    /**
     * Returns null on any failure, including a missing file or a parse error, and callers treat
     * null as "cannot log".
     */
    private Document getDocument(String sFile){
       try (FileInputStream fin = new FileInputStream(sFile)) {
         Document doc = new Document();

         // With the flag set, the document is configured for short end tags and case-sensitive
         // names before loading.
         if(newJVMVersion ==true){
	    
           if(doc.shortEndTags() != true){ 
             doc.setShortEndTags(true);
           } 

           if(doc.isCaseInsensitive()){
             doc.setCaseInsensitive(false);
           }
         }
	    
         doc.load(fin);
         return doc;
        }
        catch(Exception e){
          System.out.print("function getDocument" + e.toString());
          return null;
        }
    }

    private void createDataFile(String sFile){
        Document doc = new Document();
        // Nine header fields, each initialized to "0", placed under MapLog/MapHeader.
        String[] sAttributes = {"UUID", "MapName", "MapDescription", "MapPath", "Started", "Completed", "ResolutionStatus", "ResolutionDescription", "ValidationQuestion"};        
        Element Root = doc.createElement( Element.PI, "xml");
        Root.setAttribute("version", "1.0");
        doc.addChild(Root, null);
        Root = doc.createElement( Element.ELEMENT, "MapLog");
        Element Entity = doc.createElement( Element.ELEMENT, "MapHeader");
        int i;
        for (i = 0; i < sAttributes.length; i++){
          Element Attribute = doc.createElement( Element.ELEMENT, sAttributes[i]);
          Element Value = doc.createElement( Element.PCDATA, "");
          Value.setText("0");
          Attribute.addChild(Value, null);
          Entity.addChild(Attribute, null);
        }
        Root.addChild(Entity, null);
        doc.addChild(Root, null);
        saveDocument(doc, sFile);
    }

    /**
     * Writes the summary skeleton: nine fields, each "0", directly under MapLog, with no header
     * block.
     */
    private void createMainFile(String sFile){
        Document doc = new Document();
        String[] sAttributes = {"UUID", "MapName", "MapDescription", "MapPath", "MapRunCount", "MapIndex", "Started", "Completed", "ResolutionStatus"};
        Element Root = doc.createElement( Element.PI, "xml");
        Root.setAttribute("version", "1.0");
        doc.addChild(Root, null);
        Root = doc.createElement( Element.ELEMENT, "MapLog");
        int i;
        for (i = 0; i < sAttributes.length; i++){
          Element Attribute = doc.createElement( Element.ELEMENT, sAttributes[i]);
          Element Value = doc.createElement( Element.PCDATA, "");          
          Value.setText("0");
          Attribute.addChild(Value, null);
          Root.addChild(Attribute, null);
        }
        doc.addChild(Root, null);
        saveDocument(doc, sFile);
    }

    private String escapeXML(String xmlString){                
		String sRetString = xmlString;
		RegexpApi motExp = new RegexpApi();        	 
		// Turns "&", "<" and ">" into entity references; "&" is handled first, so the
		// "&amp;" written for it is not escaped again.
		sRetString = motExp.SubstituteAllMatches(sRetString, "&", "&amp;", 0);
		sRetString = motExp.SubstituteAllMatches(sRetString, "<", "&lt;", 0);
		sRetString = motExp.SubstituteAllMatches(sRetString, ">", "&gt;", 0);
		return sRetString;    	
    }

    
    /* Data get/set routines */
     private String getValue(Document doc, String AttributeName){
        String retString = null;
        // Searches from the root's parent, so the root element itself can match; returns the text
        // of the first match's first child, or null when no element has that tag.
        Element Attribute = walkChildren( doc.getRoot().getParent(), AttributeName );
        if (Attribute != null){
            retString = Attribute.getChild(0).getText();
        }
    	return retString;
    }

    private int getIndexNo(Document doc){
        String index;
        // A missing MapIndex is treated as 1; a non-numeric value makes Integer.parseInt throw
        // NumberFormatException.
        index = getValue(doc, "MapIndex");
        if(index == null) index = "1";
        return Integer.parseInt(index);
    }

    private boolean setValue(Document doc, String AttributeName, String AttributeValue){
        boolean bSuccess = false;
        // Updates only the first element with this tag in depth-first order; when there is no
        // match, the document is left unchanged.
        Element Attribute = walkChildren( doc.getRoot().getParent(), AttributeName );
        if (Attribute != null){
            Element parent = Attribute.getParent();
            // The element is detached, its text replaced with the escaped value, and then added
            // back to the same parent.
            parent.removeChild(Attribute);
            AttributeValue = escapeXML(AttributeValue);
            Attribute.getChild(0).setText(AttributeValue);
            parent.addChild(Attribute, null);            
        }
        return bSuccess;    	
    }    



    /* MethodName - AddError
        Description - logs the error under the given name
        Return - Element New Element
     */
    public Element AddError(String name, String Error ){
		// When logging is off, this returns null, so callers must not dereference the result in
		// that case.
		if(newJVMVersion != true) return null;

        System.out.print( dataDoc.getRoot().getTagName() );
        // Each error becomes a UserLog element under the data document's root, holding Name and
        // Error children.
        Element e = createEntity( dataDoc, dataDoc.getRoot(), "UserLog");
        createAttribute(dataDoc, e, "Name", name );
        createAttribute(dataDoc, e, "Error", Error);
        saveDocument(dataDoc, dataFileName);
		XMLEntity newEntity = XMLEntity.Create( "UserLog" );
		newEntity.AddAttribute("Name", name );
		newEntity.AddAttribute("Error", Error);
		runtime.AddEntity( newEntity );
        
        return e;
    }

    /* MethodName - AddError
        Description - logs the error with the name as the first part of the text before the space
        Return - Element New Element
     */
    public Element AddError(String Error){
		// Uses the text before the first space as the name: "Timeout on port 5" is logged under
		// "Timeout".
		return this.AddError(getFirstWord(Error), Error);
	}

    /* MethodName - AddError
        Description - logs the error under the given name, along with the entities of data
        Return - boolean
     */
    public boolean AddError(String name, String Error, XMLEntity data ){

		// Returns true even when logging is off, unlike the two-argument form.
		if(newJVMVersion != true) return true;

        Element e = AddError( name, Error );
        // Each child entity of data is added to runtime at top level and also written as a child
        // element of the new UserLog, with one sub-element per attribute.
        for(Enumeration j = data.GetEntities(); j.hasMoreElements(); ) {
            XMLEntity temp = (XMLEntity)j.nextElement();
			runtime.AddEntity( temp );
            Element dataTag = createEntity( dataDoc, e, temp.GetName());

            for(Enumeration i = temp.GetAttributeNames();i.hasMoreElements();) {
                String attributeName = i.nextElement().toString();
                String attributeValue = temp.GetAttribute(attributeName);
                createAttribute(dataDoc, dataTag, attributeName, attributeValue);
            }
        }
        // The file is saved twice per call: once inside the two-argument AddError and again here
        // after the data elements are added.
        saveDocument(dataDoc, dataFileName);
        return true;
    }

	public boolean AddError(String Error, XMLEntity data ){
		// The name is again the first word of the message.
		return AddError( this.getFirstWord(Error), Error, data );
    }
    
    /* MethodName - AddComment
        Description - logs the comment under the given name
        Return - Element New Element
     */
    public Element AddComment(String name, String comment ){
		// Same as AddError, except the UserLog entry holds a Comment child instead of an Error
		// child.
		if(newJVMVersion != true) return null;

        System.out.print( dataDoc.getRoot().getTagName() );
        Element e = createEntity( dataDoc, dataDoc.getRoot(), "UserLog");
        createAttribute(dataDoc, e, "Name", name );
        createAttribute(dataDoc, e, "Comment", comment);
        saveDocument(dataDoc, dataFileName);
		XMLEntity newEntity = XMLEntity.Create( "UserLog" );
		newEntity.AddAttribute("Name", name );
		newEntity.AddAttribute("Comment", comment);
		runtime.AddEntity( newEntity );
        return e;
    }

    public Element AddComment(String comment){
		// Names the comment by its first word, or by the whole text when it contains no space.
		return this.AddComment(getFirstWord(comment), comment);
	}

	public boolean AddComment(String name, String comment, XMLEntity data ){

		if(newJVMVersion != true) return true;

		// Child entities of data are attached to both runtime and the new UserLog element, as in
		// the three-argument AddError.
		Element e = this.AddComment( name, comment );
        for(Enumeration j = data.GetEntities(); j.hasMoreElements(); ) {
            XMLEntity temp = (XMLEntity)j.nextElement();
			runtime.AddEntity( temp );
            Element dataTag = createEntity( dataDoc, e, temp.GetName());

            for(Enumeration i = temp.GetAttributeNames();i.hasMoreElements();) {
                String attributeName = i.nextElement().toString();
                String attributeValue = temp.GetAttribute(attributeName);
                createAttribute(dataDoc, dataTag, attributeName, attributeValue);
            }
        }
        saveDocument(dataDoc, dataFileName);
        return true;
    }

	public boolean AddComment(String comment, XMLEntity data ){
		// Delegates with the first word as the name.
		return AddComment( this.getFirstWord(comment), comment, data );
	}

    /* MethodName - LogCommand
        Description - Logs the Command
        Return - Element New Element
     */
	 
	 public Element LogCommand(String name, String paramList, String Error, Object objVal, String retType){
		// Writes only to the data file; runtime receives only the child entities of an XMLEntity
		// return value.
		if(newJVMVersion != true) return null;
        System.out.print(dataDoc.getRoot().getTagName());
        Element e = createEntity(dataDoc, dataDoc.getRoot(), "CommandLog");
        createAttribute(dataDoc, e, "Name", name);
        // A null Error omits the Error element entirely rather than writing an empty one.
        if (Error != null) createAttribute(dataDoc, e, "Error", Error);
        Element param = createEntity(dataDoc, e, "Parameters");
        createAttribute(dataDoc, param, "Value", paramList);

        // When retType is "XMLEntity" (matched case-insensitively), objVal must be an XMLEntity,
        // and its children become elements under CommandLog; any other retType writes objVal's
        // text as a Return element.
        if(retType.equalsIgnoreCase("XMLEntity")){
            XMLEntity retVal = (XMLEntity)objVal;
            for(Enumeration j = retVal.GetEntities();j.hasMoreElements();) {
                XMLEntity temp = (XMLEntity)j.nextElement();
				runtime.AddEntity( temp );
                Element dataTag = createEntity(dataDoc, e, temp.GetName());

                for(Enumeration i = temp.GetAttributeNames();i.hasMoreElements();) {
                    String attributeName = i.nextElement().toString();
                    String attributeValue = temp.GetAttribute(attributeName);
                    createAttribute(dataDoc, dataTag, attributeName, attributeValue);
                }
            }
        }

        else {
            createAttribute(dataDoc, e, "Return", objVal.toString());
        }
        saveDocument(dataDoc, dataFileName);
        return e;
    }

    /* MethodName - AddCommand
        Description - Logs the Command
        Return - boolean
     */
    public boolean AddCommand(String name, String parmList, String Error, XMLEntity retVal){
		// Builds the runtime record first, nests retVal inside it, and then writes the file entry;
		// LogCommand also adds retVal's children to runtime at top level.
		if(newJVMVersion != true) return true;
        XMLEntity cmdLog = CreateCommandEntity( name, parmList, Error );
		cmdLog.AddEntity( retVal );

		runtime.AddEntity( cmdLog );
        LogCommand( name, parmList, Error, retVal, "XMLEntity" );
        return true;
    }

    /**
     * The int is turned into text for both the runtime attribute and the file's Return element.
     */
    public boolean AddCommand(String name, String parmList, String Error, int retVal){
		if(newJVMVersion != true) return true;
        XMLEntity cmdLog = CreateCommandEntity( name, parmList, Error );
		cmdLog.AddAttribute("Return", String.valueOf(retVal) );
		runtime.AddEntity( cmdLog );

		LogCommand( name, parmList, Error, String.valueOf(retVal), "int" );

		return true;
    }

    public boolean AddCommand(String name, String parmList, String Error, Object retVal){
		if(newJVMVersion != true) return true;
        XMLEntity cmdLog = CreateCommandEntity( name, parmList, Error );
		// retVal.toString() runs before anything is logged, so a null retVal throws here; the file
		// copy goes through String.valueOf.
		cmdLog.AddAttribute("Return", retVal.toString() );

		LogCommand( name, parmList, Error, String.valueOf(retVal), "Object" );
		runtime.AddEntity( cmdLog );
		return true;
    }

    /**
     * Unlike the int and String forms, this adds the runtime record after the file entry is
     * written.
     */
    public boolean AddCommand(String name, String parmList, String Error, boolean retVal){
		if(newJVMVersion != true) return true;
        XMLEntity cmdLog = CreateCommandEntity( name, parmList, Error );
		cmdLog.AddAttribute("Return", String.valueOf(retVal) );

		LogCommand( name, parmList, Error, String.valueOf(retVal), "boolean" );
		runtime.AddEntity( cmdLog );
		return true;
    }

    /**
     * A String argument selects this overload over the Object one.
     */
    public boolean AddCommand(String name, String parmList, String Error, String retVal){
		if(newJVMVersion != true) return true;
		XMLEntity cmdLog = CreateCommandEntity( name, parmList, Error );
		cmdLog.AddAttribute("Return", retVal );
		runtime.AddEntity( cmdLog );
		LogCommand( name, parmList, Error, String.valueOf(retVal), "String" );
		return true;
    }

    public boolean AddCommand(String name, String parmList, String Error){
		if(newJVMVersion != true) return true;
		XMLEntity cmdLog = CreateCommandEntity( name, parmList, Error );
		runtime.AddEntity( cmdLog );
		// Writes an empty Return element to the file, while the runtime record has no Return
		// attribute.
		LogCommand( name, parmList, Error, "", "String" );
		return true;
    }



    /* MethodName - FinalizeLog
        Description - Completes the log
        Return - boolean
     */
    public boolean FinalizeLog(boolean success){
		// Stamps Completed with one value in both files and in runtime, and leaves
		// ResolutionStatus as it is.
		if(newJVMVersion != true) return true;
		System.out.println("FinalizeLog(" + success + ")");
		System.out.println("Depricated.  Use Finalize()");
		String TDS = getTDS();
		setValue(mainDoc, "Completed", TDS );
		saveDocument(mainDoc, mainFileName );

		System.out.print( "========================\n" );
		setValue(dataDoc, "Completed", TDS );
		System.out.println( "Here" );
		saveDocument(dataDoc, dataFileName );
		runtime.AddAttribute("Completed", TDS );
		return true;
    }


    /* Helper functions... */
    private String getFirstWord(String source){
    	int firstSpace;
		// Returns the whole string when it has no space, and an empty string when it starts with a
		// space; a null source throws NullPointerException.
		if( -1 == (firstSpace = source.indexOf(" ")) ) return source;
		return source.substring(0,firstSpace);
    }

    /**
     * Builds the runtime record for a command; only a non-null Error is added and passed to
     * SetInteresting, and each record gets its own stamp from getTDS.
     */
    private XMLEntity CreateCommandEntity(String name, String parmList, String Error){
    	//Create the command log.
		XMLEntity CmdEnt = new XMLEntity("CommandLog");
		CmdEnt.AddAttribute("Name", name );
		CmdEnt.AddAttribute("Parameters", parmList );
		if(null != Error){ CmdEnt.AddAttribute("Error", Error);
			CmdEnt.SetInteresting( Error );
		}
		CmdEnt.AddAttribute("TDS", getTDS() );

		return CmdEnt;
    }

    /* MethodName - walkChildren
        Description - recurses downward until it finds a match
        to the string passed in.
        Return - Element
     */
    private Element walkChildren(Element startNode, String searchString){
        Element temp;
        Element retElement=null;
        String s = null;

        // Searches depth-first in document order: each child is checked, then its subtree, before
        // moving on to the next sibling.
        ElementCollection children = startNode.getChildren();
        int numItems = children.getLength();

            for (int i = 0; i<numItems; i++){
                temp = children.getChild(i);
                s = temp.getTagName();

                // Tag names are compared exactly and case-sensitively; the first match ends the
                // search.
                if (s.equals(searchString)){
                    retElement = temp;
                    break;
                }else {
                    retElement = walkChildren(temp, searchString);
                    if (retElement != null){
                        break;
                    }
                }
            }

            return retElement;
    }

	/* AddResult
	abstracts the setting of data into the two log files

	*/
	public boolean AddResult(String mapResult, String resultDesc, String validationQ ){
		// Returns true even when logging is off, and never sets Completed in runtime.
		if(newJVMVersion != true) return true;

		// Each getTDS call advances the counter, so the two files get different Completed stamps,
		// for example ending "0004" and "0005".
		setValue(mainDoc, "Completed", getTDS());
		setValue(mainDoc, "ResolutionStatus", mapResult);
		saveDocument(mainDoc, mainFileName);

		setValue(dataDoc, "Completed", getTDS());
		setValue(dataDoc, "ResolutionStatus", mapResult);
		// The summary skeleton has no description or question fields, so these two values are
		// written only to the data file.
		setValue(dataDoc, "ResolutionDescription", resultDesc);
		setValue(dataDoc, "ValidationQuestion", validationQ);
		saveDocument(dataDoc, dataFileName);

		XMLEntity newEntity = XMLEntity.Create("MapResult");
		newEntity.AddAttribute("ResolutionStatus", mapResult );
		newEntity.AddAttribute("ResolutionDescription", resultDesc);
		newEntity.AddAttribute("ValidationQuestion", validationQ);
		runtime.AddEntity( newEntity );
		return true;
	}

}
