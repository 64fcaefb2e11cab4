/*
 * Tests the log class against a temporary folder: each test opens a log named demo there, calls
 * its Add or Finalize methods, then parses the written files with the JDK's DOM parser and checks
 * element text. demo.xml holds the counters and description kept across runs, while the numbered
 * files demo01.xml and demo02.xml each hold one run. Objects the log hands to the runtime are
 * checked through its runtime field.
 */
import com.motive.api.XMLEntity;

import java.io.File;
import java.nio.file.Files;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.NodeList;

import static org.junit.Assert.*;

public class LogTest {

    /**
     * A fresh empty folder for each test, so run counts and numbered files never carry over from
     * another test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private log open(){
        return new log("demo", tmp.getRoot().getPath(), "checks <a> & <b>", true);
    }

    /* Reads a log file with the JDK's own parser: the elements of one tag name. */
    private NodeList read(String file, String tag) throws Exception {
        File f = new File(tmp.getRoot(), file);
        // Parsing throws on a file that is not well-formed XML, so every read also checks that the
        // log wrote valid XML.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getElementsByTagName(tag);
    }

    private String text(String file, String tag) throws Exception {
        // item(0) is the first element of that tag in document order; a tag that is absent gives
        // null, and the test fails with a NullPointerException.
        return read(file, tag).item(0).getTextContent();
    }

    @Test
    public void openingTwiceCountsRunsAndWritesNumberedDataFiles() throws Exception {
        open();
        open();
        // After two opens the test expects a run count of 2 and a MapIndex of 3, one more than the
        // number of the last data file, demo02.xml.
        assertEquals("2", text("demo.xml", "MapRunCount"));
        assertEquals("3", text("demo.xml", "MapIndex"));
        assertEquals("checks <a> & <b>", text("demo.xml", "MapDescription"));
        assertEquals("demo", text("demo01.xml", "MapName"));
        assertEquals("demo", text("demo02.xml", "MapName"));
    }

    @Test
    public void mainFileThatIsNotXmlIsRebuilt() throws Exception {
        // A main file that does not parse is expected to start over as on a first run: a count of
        // 1 and an index of 2.
        Files.write(new File(tmp.getRoot(), "demo.xml").toPath(), "not xml".getBytes());
        open();
        assertEquals("1", text("demo.xml", "MapRunCount"));
        assertEquals("2", text("demo.xml", "MapIndex"));
    }

    @Test
    public void loggingOffOrFilesThatCannotBeHadWriteNothing() throws Exception {
        log l = new log("demo", tmp.getRoot().getPath(), "d", false);
        assertNull(l.AddError("Parse failed"));
        // With logging off, AddCommand still returns true, while AddError and LogCommand return
        // null.
        assertTrue(l.AddCommand("Ping", "host", null, 5));
        assertNull(l.LogCommand("Ping", "host", null, "5", "int"));
        // A missing folder, or a data file that cannot be read, turns logging off as well.
        assertNull(new log("demo", new File(tmp.getRoot(), "none").getPath(), "d", true).AddError("Parse failed"));
        // The log opened on a missing folder must have left the temporary folder empty.
        assertEquals(0, tmp.getRoot().list().length);
        // A directory takes the first data file's name, so that file cannot be used as a file.
        new File(tmp.getRoot(), "demo01.xml").mkdir();
        assertNull(open().AddError("Parse failed"));
    }

    @Test
    public void addErrorNamesByFirstWordAndWritesDataEntities() throws Exception {
        log l = open();
        l.AddError("Parse expected <tag> & got none");
        XMLEntity data = XMLEntity.Create("Data");
        data.AddAttribute("Id", "outer");
        XMLEntity adapter = XMLEntity.Create("Adapter");
        adapter.AddAttribute("Id", "eth0");
        adapter.AddAttribute("Speed", "1000");
        XMLEntity link = XMLEntity.Create("Link");
        link.AddAttribute("State", "down");
        data.AddEntity(adapter);
        data.AddEntity(link);
        l.AddError("Links", "link down", data);

        assertEquals("Parse", text("demo01.xml", "Name"));
        assertEquals("Parse expected <tag> & got none", text("demo01.xml", "Error"));
        // The second Name comes from the explicit name passed with the data entities.
        assertEquals("Links", read("demo01.xml", "Name").item(1).getTextContent());
        // The first Id element holds eth0, so the test expects child attributes written as
        // elements and no Id element for the outer Data's own attribute.
        assertEquals("eth0", text("demo01.xml", "Id"));
        assertEquals("1000", text("demo01.xml", "Speed"));
        assertEquals("down", text("demo01.xml", "State"));
        XMLEntity first = (XMLEntity)l.runtime.GetEntities().nextElement();
        assertEquals("UserLog", first.GetName());
        assertEquals("Parse", first.GetAttribute("Name"));
    }

    @Test
    public void addCommentWritesNameCommentAndDataEntities() throws Exception {
        log l = open();
        l.AddComment("Check", "adapter found");
        XMLEntity data = XMLEntity.Create("Data");
        XMLEntity adapter = XMLEntity.Create("Adapter");
        adapter.AddAttribute("Id", "eth0");
        data.AddEntity(adapter);
        l.AddComment("Adapter listed", data);

        assertEquals("Check", text("demo01.xml", "Name"));
        assertEquals("adapter found", text("demo01.xml", "Comment"));
        assertEquals("Adapter", read("demo01.xml", "Name").item(1).getTextContent());
        assertEquals("eth0", text("demo01.xml", "Id"));
        assertEquals("UserLog", ((XMLEntity)l.runtime.GetEntities().nextElement()).GetName());
    }

    @Test
    public void addCommandWritesReturnErrorAndReturnedEntities() throws Exception {
        log l = open();
        l.AddCommand("Ping", "host=a", null, 5);
        l.AddCommand("Reset", "force", "timed out", "none");
        XMLEntity retVal = XMLEntity.Create("Result");
        XMLEntity adapter = XMLEntity.Create("Adapter");
        adapter.AddAttribute("Id", "eth0");
        retVal.AddEntity(adapter);
        l.AddCommand("List", "all", null, retVal);

        NodeList commands = read("demo01.xml", "CommandLog");
        assertEquals(3, commands.getLength());
        assertEquals("Ping", text("demo01.xml", "Name"));
        assertEquals("host=a", text("demo01.xml", "Value"));
        assertEquals("5", text("demo01.xml", "Return"));
        // Only one Error element exists, so a null error is expected to write none.
        assertEquals(1, read("demo01.xml", "Error").getLength());
        assertEquals("timed out", text("demo01.xml", "Error"));
        assertEquals("eth0", text("demo01.xml", "Id"));
        assertEquals("CommandLog", ((XMLEntity)l.runtime.GetEntities().nextElement()).GetName());
    }

    @Test
    public void addResultRecordsResolutionInBothFiles() throws Exception {
        log l = open();
        l.AddResult("passed", "link is up", "Is the light on?");
        assertEquals("passed", text("demo01.xml", "ResolutionStatus"));
        assertEquals("link is up", text("demo01.xml", "ResolutionDescription"));
        assertEquals("Is the light on?", text("demo01.xml", "ValidationQuestion"));
        assertEquals("passed", text("demo.xml", "ResolutionStatus"));
    }

    @Test
    public void finalizeLogRecordsCompletionInBothFiles() throws Exception {
        log l = open();
        // Before FinalizeLog the main file records Completed as 0; afterwards one non-zero value
        // must match across both files and the runtime attribute.
        assertEquals("0", text("demo.xml", "Completed"));
        l.FinalizeLog(true);
        String completed = text("demo.xml", "Completed");
        assertNotEquals("0", completed);
        assertEquals(completed, text("demo01.xml", "Completed"));
        assertEquals(completed, l.runtime.GetAttribute("Completed"));
    }
}
