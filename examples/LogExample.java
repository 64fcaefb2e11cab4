/* Logs one run of a map, as a map does: run it against the built classes with
   java -cp target/classes examples/LogExample.java <folder> <map> */
import com.motive.api.XMLEntity;

import java.util.Enumeration;

public class LogExample {

    public static void main(String[] args){
        // The map name goes first and the folder second, the reverse of the command line order;
        // the last argument turns logging on.
        log mapLog = new log(args[1], args[0], "Checks the network adapter", true);
        mapLog.AddComment("Start checking the adapter");
        mapLog.AddCommand("Ping", "host=localhost", null, 0);

        XMLEntity data = XMLEntity.Create("Data");
        XMLEntity adapter = XMLEntity.Create("Adapter");
        adapter.AddAttribute("Id", "eth0");
        adapter.AddAttribute("Speed", "1000");
        data.AddEntity(adapter);
        mapLog.AddError("Link", "Link down on eth0", data);

        mapLog.AddResult("failed", "The adapter has no link", "Is the cable plugged in?");
        mapLog.FinalizeLog(false);

        System.out.println();
        // Prints the names of the entities the log put on runtime, such as UserLog and CommandLog.
        for (Enumeration e = mapLog.runtime.GetEntities(); e.hasMoreElements(); ){
            System.out.println(((XMLEntity)e.nextElement()).GetName());
        }
    }
}
