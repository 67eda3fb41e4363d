package com.ibm.websphere.advance.tivoli;

import static com.ibm.tivoli.monitoring.websphere.GetMetrics.log;

import com.ibm.log.Level;
import com.ibm.websphere.pmi.PmiConstants;
import com.ibm.websphere.pmi.client.CpdCollection;
import com.ibm.websphere.pmi.client.CpdData;
import com.ibm.websphere.pmi.client.CpdValue;
import com.ibm.websphere.pmi.client.PerfDescriptor;
import com.ibm.websphere.pmi.client.PerfDescriptorList;
import com.ibm.websphere.pmi.client.PmiClient;

import java.util.Vector;

/**
 * Singleton wrapper around the WebSphere PmiClient. It keeps every module-level descriptor
 * requested so far, refreshes them together, and answers lookups from a cached collection tree.
 * The public data methods are synchronized on the single instance.
 */
public class TISPmiClient implements PmiConstants  {

    private static final String    COPYRIGHT    = "Licensed Materials - Property of IBM, 5724-C01 (C)Copyright IBM Corp. 2001, 2002 All Rights Reserved., US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
    private static final String    className    = TISPmiClient.class.getName();

    /**
     * Created lazily by getInstance under the class lock.
     */
    private static TISPmiClient    singleton    = null;
    private static PmiClient       pmiClient    = null;
    private boolean                initialized  = false;
    /**
     * Holds each distinct module-level descriptor ever requested. Nothing in this class removes
     * entries.
     */
    private PerfDescriptorList pdList = new PerfDescriptorList();
    private CpdCollection          rootPMICollection = null;

    /**
     * Time of the last collect that returned the requested descriptor. The initial value of 0
     * makes the first shouldRefresh call true.
     */
    private long    timeStamp = 0;
    /**
     * timeStamp is a long, so reads and writes go through this lock to avoid seeing a half-written
     * value.
     */
    private Object  timeStampLock = new Object();

    /**
     * Milliseconds between the last two repeat requests, or 0 right after a descriptor is added.
     */
    private long pollInterval;
    private long lastTimePolled;

    /**
     * The value is in milliseconds, as Thread.sleep expects: 15000 means 15 seconds.
     */
    private final static int    SLEEPTIME_MILLIS = 15000;

    private final static String    CONNECTION_LOST = "It is likely the connection to Administration Server is lost.";
    private final static String    UNABLE_TO_INIT = "Unable to initialize the PmiClient. WebSphere Administration may not be started.";
    private final static String    NULL_SERVER_COLLECTION = "Unable to find server subCollection. This is likely one of three conditions: "
                                                                    +"The name space (counter) is not correct, the Administration Server is down, or"
                                                                    +"the application server specified by the server name is not running.";

    private final static String    UNABLE_TO_CREATE_PERFDESCRIPTOR = "PMI unable to create the perfDescriptor. This is likely as a result of an invalid name space.";


    /**
     * Construction runs init once. Failures inside init are logged rather than thrown, so an
     * instance may exist while still uninitialized.
     */
    private TISPmiClient() throws ConnectionLostException {
        super();

        if (log.isLoggable(Level.DEBUG_MID)) {
            Object[] parms = {new String("TISPmiClient()")};
            log.entry(Level.DEBUG_MID, className, "TISPmiClient", parms);
        }

        init();

        log.exit(Level.DEBUG_MID, className, "TISPmiClient", "TISPmiClient()");
    }

    /*
        Name:         init()
        Description:  This sets up a connection to the WebSphere PMI client.
        Externals:  I/P parm:  None
                O/P parm:  None
                  Returns:  None
                    Input:  None
                   Output:  None
            Uses Methods:  None
         Uses Attributes:  initialized

        Comments
        1. If the client is successfully initialized, initialized is set to true.  If it
        is unsuccessful, initialized is set false.

        2. Occasionally the Attribute initialized  may be false while the pmiClient
        is actually up and running.

    */
    private void init() throws ConnectionLostException {

        String host= null;
        String port= null;

        if (log.isLoggable(Level.DEBUG_MID)) {
            Object[] parms = {new String("init()")};
            log.entry(Level.DEBUG_MID, className, "init", parms);
        }

        // After one success, init is a no-op. A dropped connection is detected only through the
        // error code checks in the data methods.
        if (initialized) {
            if (log.isLoggable(Level.DEBUG_MID)) {
                log.text(Level.DEBUG_MID, className, "init", "Connection to WebSphere PMI is initialized.  ");
            }
            log.exit(Level.DEBUG_MID, className, "init", "init()");
            return;
        }

        try {

            port = System.getProperty("TIS.BootstrapPort");
            host= System.getProperty("TIS.BootstrapHost");

            // Defaults are used only when both bootstrap properties are absent. If just one is
            // set, the other is passed as null.
            if ((port == null) && (host== null)) {
                if (log.isLoggable(Level.DEBUG_MID)) {
                    log.text(Level.DEBUG_MID, className, "init", "Call constructor for PMIClient using PMI defaults.");
                }
                pmiClient = new PmiClient();
            }
            else {
                if (log.isLoggable(Level.DEBUG_MID)) {
                    log.text(Level.DEBUG_MID, className, "init", "Call constructor for PMIClient using host: " + host + " and port: " + port);
                }

                // The three-argument constructor is chosen only when the wasver property begins
                // with "3.5". wasver must be set whenever either bootstrap property is set.
                if(System.getProperty("wasver").startsWith("3.5")){
                pmiClient = new PmiClient(host, port, "EPM");
                }else{
                pmiClient = new PmiClient(host, port);
                }
            }

            // Give the Administration Server time to come up before checking the client's error code.
            if (log.isLoggable(Level.DEBUG_MID)) {
                log.text(Level.DEBUG_MID, className, "init", "Sleeping - AdminServer may not be up completely.  ");
            }

            // Every uninitialized call to init pays this 15-second sleep while the caller holds a
            // monitor: the class lock when called from getInstance, and this object's lock when
            // init is retried from getCpdValue or getObjectArray.
            try {
                Thread.sleep(SLEEPTIME_MILLIS);
            }
            catch (Exception x) {
                if (log.isLoggable(Level.DEBUG_MID)) {
                    log.text(Level.DEBUG_MID, className, "init", "Thread.sleep exception caught");
                }
            }
            // end sleep

            if (pmiClient.getErrorCode() > 0) {
                // Failed to initialize
                if (log.isLoggable(Level.DEBUG_MID)) {
                    log.text(Level.DEBUG_MID, className, "init", "WebSphere PMI client initialization failed.  Error code: " + pmiClient.getErrorCode() + " Error messagee: " + pmiClient.getErrorMessage());
                }
                if (log.isLoggable(Level.DEBUG_MID)) {
                    log.text(Level.DEBUG_MID, className, "init", "WebSphere PMI client initialization failed.  Error code: " + pmiClient.getErrorCode() + " Error messagee: " + pmiClient.getErrorMessage());
                }
                // Clearing pmiClient makes the next init build a fresh client instead of reusing
                // the failed one.
                initialized = false;
                pmiClient = null;
            }
            else {
                // Initialize was successful
                // Create PMI BCP collection tree and retrieve data
                rootPMICollection = PmiClient.createRootCollection();

                initialized = true;

                if (log.isLoggable(Level.DEBUG_MID)) {
                    log.text(Level.DEBUG_MID, className, "init", "Connection to WebSphere PMI has been initialized.");
                }
            }
        }
        catch (Exception x) {
            // WebSphere Adminstration may not be running
            if (log.isLoggable(Level.DEBUG_MID)) {
                log.text(Level.DEBUG_MID, className, "init", "Exception caught - Unable to initialize the PmiClient. ");
            }
            log.exception(Level.ERROR, className, "init", x);
        }

        log.exit(Level.DEBUG_MID, className, "init", "init()");

    }

    /*
        Name:         getInstance()
        Description:  Singleton pattern.  Static call to get instance of this class and
                      thereby ensures class can only be instantied once.
        Externals:  I/P parm:  None
                O/P parm:  None
                  Returns:  TISPmiClient
                    Input:  None
                   Output:  None
            Uses Methods:  None
         Uses Attributes:  singleton
    */
    public synchronized static TISPmiClient getInstance() throws ConnectionLostException {
        // The class-level lock ensures that only one instance is ever created.
        if (singleton == null) {
            singleton = new TISPmiClient();
        }
        return singleton;
    }

    /*
        Name:         getCpdValue(String[] dataPath, String dataMember)
        Description:  Returns the value of a single data member.  The dataMember will exist in the last collection
                      in the path.  For example, if the path is
                      { "[k]", "server1", "connectionPoolModule", "connectionPool", "[jdbc/SOLAR1]" },
                      the dataMember will exist in the connectionPool collection.
        Externals:  I/P parm:  String[] dataPath
                               String dataMember
                O/P parm:  None
                  Returns:  CpdValue
                    Input:  None
                   Output:  None
            Uses Methods:  None
         Uses Attributes:  initialized
                            (and sub classes, see below)
        Comments:   If the PMIClient connection not active, ConnectionLostException will be
                    thrown.  However, ConnectionLostException may not be returned when
                    the PMIClient is not active.

    */
    public synchronized CpdValue getCpdValue(String[] dataPath, String dataMember)
            throws PerfMonUsageException, ConnectionLostException, NullServerGroupException {

        PerfDescriptor pd     = null;
        CpdCollection  dataCol = null;
        PerfDescriptor fullDescPath = null;

        if (log.isLoggable(Level.DEBUG_MID)) {
            Object[] parms = {new String("getCpdValue()")};
            log.entry(Level.DEBUG_MID, className, "getCpdValue", parms);
        }

        // Initialization is retried on every call, so a client that failed at construction can
        // still connect later.
        init();

        if (!initialized) {
            if (log.isLoggable(Level.DEBUG_MID)) {
                log.text(Level.DEBUG_MID, className, "getCpdValue", "Pmi Client connection not initialized. Throwing ConnectionLostException. ");
            }
            throw new ConnectionLostException(CONNECTION_LOST);
        }

        CpdValue cpdValue = null;
        pd = null;
        dataCol = null;
        // Only the first three path elements, for example { "[k]", "server1",
        // "connectionPoolModule" }, form the descriptor that is registered and collected. dataPath
        // must hold at least three entries.
        pd = createDescriptor(new String[]{dataPath[0],dataPath[1],dataPath[2]});
        addDescriptor(pd);

        // Data counts as stale after half the measured poll interval. For example, a caller
        // repeating every 60000 ms gives pollInterval 60000, so cached data older than 30000 ms is
        // fetched again. Adding a new descriptor clears timeStamp, so its data is always fetched
        // right after it is added.
        if ( shouldRefresh(pollInterval / 2) == true ) {
            collectData(pd);
        }

        // The lookup always reads the cached root tree, whether or not collectData ran on this
        // call.
        dataCol = findModuleCollection(pd);
        // Deeper path elements are used only to locate the target collection inside the module's
        // subtree, never to collect data.
        if ((dataPath.length) > 3)
          fullDescPath = createDescriptor(dataPath);
        else
          fullDescPath = pd;
        // Null is returned when the member is not found, rather than an exception.
        cpdValue = findDataMember(dataCol,fullDescPath,dataMember);


        log.exit(Level.DEBUG_MID, className, "getCpdValue", "getCpdValue()");
        return cpdValue;
    }

    public synchronized String[] getObjectArray(String[] dataPath, String dataMember)
            throws PerfMonUsageException, ConnectionLostException, NullServerGroupException {

        PerfDescriptor pd     = null;
        CpdCollection  dataCol = null;
        PerfDescriptor fullDescPath = null;

        if (log.isLoggable(Level.DEBUG_MID)) {
            Object[] parms = {dataMember};
            log.entry(Level.DEBUG_MID, className, "getObjectArray", parms);
        }

        init();

        if (!initialized) {
            if (log.isLoggable(Level.DEBUG_MID)) {
                log.text(Level.DEBUG_MID, className, "getObjectArray", "Pmi Client connection not initialized. Throwing ConnectionLostException. ");
            }
            throw new ConnectionLostException(CONNECTION_LOST);
        }

        String [] objectArray = null;
        pd = null;
        dataCol = null;
        // As in getCpdValue, only the first three path elements are registered and collected.
        pd = createDescriptor(new String[]{dataPath[0],dataPath[1],dataPath[2]});
        addDescriptor(pd);

        if ( shouldRefresh(pollInterval / 2) == true ) {
            collectData(pd);
        }

        dataCol = findModuleCollection(pd);
        if ((dataPath.length) > 3)
          fullDescPath = createDescriptor(dataPath);
        else
          fullDescPath = pd;
        // The result may be null or may contain null slots; see findDataObjects.
        objectArray = findDataObjects(dataCol,fullDescPath,dataMember);

        if (log.isLoggable(Level.DEBUG_MID)) {
          if (objectArray != null) {
            log.text(Level.DEBUG_MID, className, "getObjectArray", "Value: " + objectArray[0]);
          }
        }


        log.exit(Level.DEBUG_MID, className, "getObjectArray", objectArray);
        return objectArray;
    }

    /*
    * Name:        createDescriptor(String[] fullDescPath)
    * Description:  This creates and returns the PerfDescriptor which is the PMI
    * encompassed representation of the full desc path.
    */
    private PerfDescriptor createDescriptor(String[] fullDescPath) throws PerfMonUsageException{

        PerfDescriptor pd = null;

        if (log.isLoggable(Level.DEBUG_MID)) {
            Object[] parms = {new String("createDescriptor()")};
            log.entry(Level.DEBUG_MID, className, "createDescriptor", parms);
        }

        for (int i = 0; i< fullDescPath.length; i++) {
            if (log.isLoggable(Level.DEBUG_MID)) {
                log.text(Level.DEBUG_MID, className, "createDescriptor", "dataPath[" + i + "]: " + fullDescPath[i]);
            }
        }
        pd = null;

        try {
            if (log.isLoggable(Level.DEBUG_MID)) {
                log.text(Level.DEBUG_MID, className, "createDescriptor", "Call WebSphere PMI client createPerfDescriptor.");
            }
            pd = PmiClient.createPerfDescriptor(fullDescPath);

            if (log.isLoggable(Level.DEBUG_MID)) {
                log.text(Level.DEBUG_MID, className, "createDescriptor", "WebSphere PMI client createPerfDescriptor(...) returned. ");
            }

            // A positive error code is only logged here. A non-null descriptor is still returned.
            if (pmiClient.getErrorCode() > 0) {
                if (log.isLoggable(Level.DEBUG_MID)) {
                    log.text(Level.DEBUG_MID, className, "createDescriptor",
                            "WebSphere PMI client createPerfDescriptor(...) failed. Error message: "
                            + pmiClient.getErrorMessage());
                }
            }

            if (pd == null) {
                if (log.isLoggable(Level.DEBUG_MID)) {
                    log.text(Level.DEBUG_MID, className, "createDescriptor", "perfDescriptor returned by PMI is null.");
                }

                if (log.isLoggable(Level.DEBUG_MID)) {
                    log.text(Level.DEBUG_MID, className, "createDescriptor", "Throwing PerfMonUsageException.");
                }
                // This throw is caught just below and replaced by a PerfMonUsageException with the
                // same message, so every failure here reaches the caller as that one type.
                throw new PerfMonUsageException(UNABLE_TO_CREATE_PERFDESCRIPTOR);
            }
        }catch (Exception x) {

            if (log.isLoggable(Level.DEBUG_MID)) {
              log.text(Level.DEBUG_MID, className, "createDescriptor", "Exception caught " + x.toString()+ x.getLocalizedMessage());
            }

            log.exception(Level.ERROR, className, "createDescriptor", x);
            throw new PerfMonUsageException(UNABLE_TO_CREATE_PERFDESCRIPTOR);
        }

        log.exit(Level.DEBUG_MID, className, "createDescriptor", pd.getFullName());
        return pd;
    }

    /*
    * Name:        addDescriptor(PerfDescriptor perfDescriptor)
    * Description:  This adds the descriptor to the Performance Descriptor List
    *                that will be given to the pmiClient.  If the descriptor is already
    *                in the list we also take the opportunity to reset the poll interval.
    *
    * Returns:  addToList indicates wether a descriptor has been added to the list
    */
    private boolean addDescriptor(PerfDescriptor perfDescriptor){

        PerfDescriptor[] pdListItems = null;
        boolean addToList = true;

        if (log.isLoggable(Level.DEBUG_MID)) {
            Object[] parms = {new String("addDescriptor()")};
            log.entry(Level.DEBUG_MID, className, "addDescriptor", parms);
        }

        // Don't add this to the list if its in the list already
        pdListItems =  pdList.getDescriptors();
        // Duplicates are found by a linear scan using PerfDescriptor.equals, so each request costs
        // time proportional to the list size.
        for (int i = 0; i< pdListItems.length; i++) {
            if (pdListItems[i].equals(perfDescriptor)) {
                addToList = false;
                if (log.isLoggable(Level.DEBUG_MID)) {
                    log.text(Level.DEBUG_MID, className, "addDescriptor", pdListItems[i].getFullName()
                            + " already in list. "
                            + "addToList: " + addToList);
                }
                // The interval is measured between repeat requests for any already-listed
                // descriptor, not per descriptor, so interleaved callers shorten it.
                setPollInterval();
                break;
            }
        }// end for

        if (addToList) {
            if (log.isLoggable(Level.DEBUG_MID)) {
                log.text(Level.DEBUG_MID, className, "addDescriptor", "Calling PMI to addDescriptor: " + perfDescriptor.getFullName());
            }
            pdList.addDescriptor(perfDescriptor);
            // Initialize before using.
            pollInterval = 0;
            lastTimePolled = System.currentTimeMillis();
            // The cached tree holds nothing for the new descriptor yet, so force a refresh.
            synchronized (timeStampLock) {
                timeStamp = 0;
            }
        }

        log.exit(Level.DEBUG_MID, className, "addDescriptor", "addDescriptor()");
        return addToList;
    }

    /*
    * Name:        collectData(PerfDescriptor pd)

    * Description:  This causes data to be collected.
    *
    * Comments:
    * When findModuleCollection is called it is possible that the call will fail
    * even though collectData did not generate an ConnectionLostException.
    */
    private void collectData(PerfDescriptor pd) throws ConnectionLostException{
        CpdCollection[] dataCol = null;

        log.text(Level.DEBUG_MID, className, "collectData", "Got in collectData");

        if (log.isLoggable(Level.DEBUG_MID)) {
            Object[] parms = {pd.getFullName()};
            log.entry(Level.DEBUG_MID, className, "collectData", parms);
        }
        dataCol = null;

        try {
          if (log.isLoggable(Level.DEBUG_MID)) {
              log.text(Level.DEBUG_MID, className, "collectData", "Calling WebSphere PMI Client gets().");
          }
          // Data is fetched for every descriptor registered in pdList, not only pd, so the cost
          // grows with each distinct descriptor requested.
          dataCol = pmiClient.gets(pdList, true);

          if (log.isLoggable(Level.DEBUG_MID)) {
              log.text(Level.DEBUG_MID, className, "collectData", "Returned WebSphere PMI client gets(). Error code: "
                  + pmiClient.getErrorCode() + " TimeStamp: " + timeStamp);
          }

          // A positive error code after gets counts as a lost connection.
          if (pmiClient.getErrorCode() > 0) {
              if (log.isLoggable(Level.DEBUG_MID)) {
                  log.text(Level.DEBUG_MID, className, "collectData", "WebSphere PMI client gets(...) failed. Error message: "+ pmiClient.getErrorMessage());
              }
              if (log.isLoggable(Level.DEBUG_MID)) {
                  log.text(Level.DEBUG_MID, className, "collectData", "Throwing ConnectionLostException. ");
              }
              throw new ConnectionLostException(CONNECTION_LOST);
          }

          boolean isUpdate = false;

          if ((dataCol != null) && (dataCol.length > 0)){

              if (log.isLoggable(Level.DEBUG_MID)) {
                  log.text(Level.DEBUG_MID, className, "collectData", "dataCol returned from PmiClient.gets() not null. Number of Collections: "
                          + dataCol.length);
                  if (dataCol[0] != null) {
                      log.text(Level.DEBUG_MID, className, "collectData", "dataCol[0]= " + dataCol[0].getDescriptor().getFullName());
                  }else {
                      log.text(Level.DEBUG_MID, className, "collectData", "dataCol[0]= null");
                  }
                  log.text(Level.DEBUG_MID, className, "collectData", "test");
              }

              // ensure Cpd values were updated
              for (int i = 0; i<dataCol.length; i++){
                  // Each returned collection is merged into the root tree that the find methods
                  // walk.
                  rootPMICollection.update(dataCol[i]);
                  if (dataCol[i] != null) {
                    log.text(Level.DEBUG_MID, className, "collectData", "updated - dataCol " + i + ": " + dataCol[i].getDescriptor().getFullName() );
                    // Only a returned collection whose full name equals pd's counts as fresh data.
                    // Every returned collection is merged, since the timestamp covers them all.
                    if (pd.getFullName().equals(dataCol[i].getDescriptor().getFullName())){

                      synchronized (timeStampLock) {
                          timeStamp = System.currentTimeMillis();
                      }

                      isUpdate = true;
                      log.text(Level.DEBUG_MID, className, "collectData", "Found valid data.  Timestamp reset.");
                    }
                  }
                  else {
                    log.text(Level.DEBUG_MID, className, "collectData", "updated - dataCol " + i + ": null" );
                  }
              }

              // If pd's own collection did not come back, the timestamp is left alone and the call
              // fails as a lost connection, even when other descriptors returned data.
              if (!isUpdate){
                  throw new ConnectionLostException(CONNECTION_LOST);
              }

              // A null entry among the first collection's subcollections is also treated as a lost
              // connection.
              if ((dataCol[0] != null) && (dataCol[0].subcollections() != null)){
                 CpdCollection[] subCol = dataCol[0].subcollections();
                 for (int i =0;i < subCol.length;i++){
                   if (subCol[i] == null) {
                     log.text(Level.DEBUG_MID, className, "collectData", "dataCol subcollection " + i + ": null" );
                     throw new ConnectionLostException(CONNECTION_LOST);
                   }
                   else
                     log.text(Level.DEBUG_MID, className, "collectData", "dataCol subcollection " + i + ": " + subCol[i].getDescriptor().getFullName() );
                 }

              }
              else
                 log.text(Level.DEBUG_MID, className, "collectData", "dataCol subcollection  stuff in all null");
          }
          else { // Data returned is null or zero length
              if (log.isLoggable(Level.DEBUG_MID)) {
                  log.text(Level.DEBUG_MID, className, "collectData", "No data returned from PmiClient.get(). Possible invalid perfDescriptor");
              }
              if (dataCol.length == 0) {
                  if (log.isLoggable(Level.DEBUG_MID)) {
                      log.text(Level.DEBUG_MID, className, "collectData", "No data collections returned. WebSphere Admin Server may be down.");
                  }
                  if (log.isLoggable(Level.DEBUG_MID)) {
                      log.text(Level.DEBUG_MID, className, "collectData", "Throwing ConnectionLostException. ");
                  }
                  throw new ConnectionLostException(CONNECTION_LOST);
              }
          }

        }
        catch (Exception x) {

            if (log.isLoggable(Level.DEBUG_MID)) {
              log.text(Level.DEBUG_MID, className, "collectData", "Exception caught " + x.toString()+ x.getLocalizedMessage());
            }

            log.exception(Level.ERROR, className, "collectData", x);

            // Every failure in the try block, including the ConnectionLostExceptions thrown above,
            // ends up here. Callers therefore always see a ConnectionLostException that wraps the
            // original cause.
            throw new ConnectionLostException(CONNECTION_LOST, x);

        }

        log.exit(Level.DEBUG_MID, className, "collectData", "collectData()");
    }

    /*
        Name:         findModuleCollection(PerfDescriptor pd)
        Description:  This finds the next Module collection after a server collection in the PMI
                      tree.  The server subCollection name is found in the field pd.getServerName().
                      The module subCollection name is found in the field pd.getModuleName().
        Externals:  I/P parm:  pd   The performance descriptor object
                O/P parm:  None
                  Returns:  CpdCollection subCollection
                    Input:  None
                   Output:  None
            Uses Methods:  None
         Uses Attributes:  None (referenced via other methods)
    */
    private CpdCollection findModuleCollection(PerfDescriptor pd)
                           throws PerfMonUsageException, NullServerGroupException {

        CpdCollection subCollection = null;

        if (log.isLoggable(Level.DEBUG_MID)) {
            Object[] parms = {pd.getFullName()};
            log.entry(Level.DEBUG_MID, className, "findModuleCollection", parms);
        }

        subCollection = null;
        CpdCollection subCol[] = rootPMICollection.subcollections();
        if (log.isLoggable(Level.DEBUG_MID) && subCol != null) {
            log.text(Level.DEBUG_MID, className, "findModuleCollection", "Number of Server subCollections: " + subCol.length);
        }
        // There can be more than one ServerCol subCol in subCol list.  Find the requested ServerCol subCol.
        if (subCol != null) {
            for (int i = 0; i < subCol.length; i++) {
                if (log.isLoggable(Level.DEBUG_MID)) {
                    log.text(Level.DEBUG_MID, className, "findModuleCollection", "serverCol subCollection: "
                            +  subCol[i].getDescriptor().getServerName() + " Pd Server: " + pd.getServerName());
                }

                // Servers are matched by name, then modules by module name within the first
                // matching server only.
                if (subCol[i].getDescriptor().getServerName().equals(pd.getServerName())){

                    CpdCollection moduleCol[] = subCol[i].subcollections();
                    if (log.isLoggable(Level.DEBUG_MID)) {
                        log.text(Level.DEBUG_MID, className, "findModuleCollection", "Number of Module subCollections: " + moduleCol.length);
                    }
                    // find requested ModuleCol subCol
                    for (int j = 0; j < moduleCol.length; j++){
                        if (log.isLoggable(Level.DEBUG_MID)) {
                            log.text(Level.DEBUG_MID, className, "findModuleCollection",
                                    "moduleCol: " + moduleCol[j].getDescriptor().getModuleName()
                                    +"\n pd Module: " + pd.getModuleName());

                        }

                        if (log.isLoggable(Level.DEBUG_MID)) {
                          log.text(Level.DEBUG_MID, className, "findModuleCollection", "Test" + moduleCol[j].getDescriptor().getModuleName());
                        }

                        if (moduleCol[j].getDescriptor().getModuleName().equals(pd.getModuleName())){
                            subCollection = moduleCol[j];
                            break;
                        }
                    }// end of looking for ModuleCol subCol
                    break;// only the first matching ServerCol is searched
                }
            }// end for - Go through list of ServerCol subCol

            if (subCollection == null) {
                if (log.isLoggable(Level.DEBUG_MID)) {
                    log.text(Level.DEBUG_MID, className, "findModuleCollection","Module collection not found.");
                }
                // This is also thrown when no server with pd's server name exists at all, not only
                // when the module is missing.
                throw new PerfMonUsageException("PerfDescriptor is null. PMI unable to create.");
            }
        }
        else {
            // rootPMICollection.subcollections() returned null
            if (log.isLoggable(Level.DEBUG_MID)) {
                log.text(Level.DEBUG_MID, className, "findModuleCollection","Server SubCollection is null.");
            }
            // A null server list is reported separately from a missing module, as
            // NullServerGroupException.
            throw new NullServerGroupException(NULL_SERVER_COLLECTION);
        }

        log.exit(Level.DEBUG_MID, className, "findModuleCollection", subCollection.getDescriptor().getFullName());
        return subCollection;

    }


    /*
        Name:         findModuleCollectionString(PerfDescriptor pd)
        Description:  This finds the server collection named by pd.getServerName() in the PMI
                      tree and lists the full names of its module collections.
        Externals:  I/P parm:  pd   The performance descriptor object
                O/P parm:  None
                  Returns:  String[] full names of the module collections
                    Input:  None
                   Output:  None
            Uses Methods:  None
         Uses Attributes:  None (referenced via other methods)
    */
    private String[] findModuleCollectionString(PerfDescriptor pd)
                           throws PerfMonUsageException, NullServerGroupException {

        CpdCollection subCollection = null;
        String[] temp = null;

        if (log.isLoggable(Level.DEBUG_MID)) {
            Object[] parms = {pd.getFullName()};
            log.entry(Level.DEBUG_MID, className, "findModuleCollectionString", parms);
        }

        subCollection = null;
        CpdCollection subCol[] = rootPMICollection.subcollections();
        if (log.isLoggable(Level.DEBUG_MID) && subCol != null) {
            log.text(Level.DEBUG_MID, className, "findModuleCollectionString", "Number of Server subCollections: " + subCol.length);
        }
        // There can be more than one ServerCol subCol in subCol list.  Find the requested ServerCol subCol.
        if (subCol != null) {
            for (int i = 0; i < subCol.length; i++) {
                if (log.isLoggable(Level.DEBUG_MID)) {
                    log.text(Level.DEBUG_MID, className, "findModuleCollectionString", "serverCol subCollection: " + subCol[i].getDescriptor().getServerName() + " Pd Server: " + pd.getServerName() );
                }

                if (subCol[i].getDescriptor().getServerName().equals(pd.getServerName())){

                    // Every module's full name is listed; pd's module name takes no part in the
                    // selection. The result is null if no server name matches.
                    CpdCollection moduleCol[] = subCol[i].subcollections();
                    if (log.isLoggable(Level.DEBUG_MID)) {
                        log.text(Level.DEBUG_MID, className, "findModuleCollectionString", "Number of Module subCollections: " + moduleCol.length);
                    }
                    // collect the names of all ModuleCol subCols
                    temp = new String[moduleCol.length];
                    int j;
                    for (j = 0; j < moduleCol.length; j++){
                        if (log.isLoggable(Level.DEBUG_MID)) {
                            log.text(Level.DEBUG_MID, className, "findModuleCollectionString", "findModuleCollectionString()",
                                    "moduleCol: " + moduleCol[j].getDescriptor().getModuleName()
                                    +"\n pd Module: " + pd.getModuleName());

                        }
                        temp[j] = moduleCol[j].getDescriptor().getFullName();

                        if (log.isLoggable(Level.DEBUG_MID)) {
                          log.text(Level.DEBUG_MID, className, "findModuleCollectionString", "temp[j] = " + temp[j]);
                        }

                    }// end of looking for ModuleCol subCol
                    break;// only the first matching ServerCol is searched
                }
            }// end for - Go through list of ServerCol subCol
        }
        else {
            // rootPMICollection.subcollections() returned null
            if (log.isLoggable(Level.DEBUG_MID)) {
                log.text(Level.DEBUG_MID, className, "findModuleCollectionString","Server SubCollection is null.");
            }
            throw new NullServerGroupException(NULL_SERVER_COLLECTION);
        }

        log.exit(Level.DEBUG_MID, className, "findModuleCollectionString", subCollection.getDescriptor().getFullName());
        return temp;

    }




    /*
        Name:         findDataMember(CpdCollection moduleCol, PerfDescriptor pd, String dataMember)
        Description:  This finds the value for a specific data member.  To determine if the
                      dataMember is found in the proper collection, the collection's full name must match
                      the full name in the path.
        Externals:  I/P parm:  moduleCol
                               pd
                               dataMember
                O/P parm:  None
                  Returns:  CpdValue cpdValue
                    Input:  None
                   Output:  None
            Uses Methods:  None
         Uses Attributes:  None
    */
    private CpdValue findDataMember(CpdCollection moduleCol, PerfDescriptor pd, String dataMember){

        CpdValue cpdValue = null;

        if (log.isLoggable(Level.DEBUG_MID)) {
            Object[] parms = {moduleCol.getDescriptor().getFullName(),pd.getFullName(),dataMember};
            log.entry(Level.DEBUG_MID, className, "findDataMember", parms);
        }

        // A data member is matched only inside the collection whose full name equals pd's. The
        // result is null if that collection lacks the member or is never reached.
        if (moduleCol.getDescriptor().getFullName().equals(pd.getFullName())) {
            if (log.isLoggable(Level.DEBUG_MID)) {
                log.text(Level.DEBUG_MID, className, "findDataMember", "Found collection: " + moduleCol.getDescriptor().getFullName());
            }
            CpdData cpdData[] = moduleCol.dataMembers();
            if (log.isLoggable(Level.DEBUG_MID)) {
                log.text(Level.DEBUG_MID, className, "findDataMember","Number of dataMembers returned: " + cpdData.length);
            }
            // find the requested cpdData
            for(int i=0; i<cpdData.length; i++){

                // Members are matched by short name, and the first match wins.
                if (cpdData[i].getDescriptor().getName().equals(dataMember)) {
                    cpdValue = cpdData[i].getValue();
                    if (log.isLoggable(Level.DEBUG_MID)) log.text(Level.DEBUG_MID, className, "findDataMember",
                                cpdData[i].getDescriptor().getName() + "  type(): " + cpdValue.getType() +
                                "  toString(): " + cpdValue.toString());
                    break;
                }
            }

        }
        else {
            CpdCollection[] subCol = moduleCol.subcollections();
            if (log.isLoggable(Level.DEBUG_MID) && subCol != null) {
                log.text(Level.DEBUG_MID, className, "findDataMember", moduleCol.getDescriptor().getName() +
                        " has " + subCol.length + " sub collections");
            }
            if (subCol != null) {
                for (int k=0; k<subCol.length; k++) {
                    if (log.isLoggable(Level.DEBUG_MID)) {
                        log.text(Level.DEBUG_MID, className, "findDataMember", "Processing " + moduleCol.getDescriptor().getName() +
                                " subcollection: " +  k);
                    }

                    // The search is depth-first. It stops at the first subcollection that yields a
                    // value, or at the one whose full name is the target even if the member was
                    // absent there, so siblings after it are not searched.
                    cpdValue = findDataMember(subCol[k], pd, dataMember);
                    if (cpdValue == null) {
                        if (subCol[k].getDescriptor().getFullName().equals(pd.getFullName())) {
                            break;
                        }
                    }
                    else {
                        break;
                    }
                }
            }
        }

        log.exit(Level.DEBUG_MID, className, "findDataMember", "findDataMember()");
        return cpdValue;
    }

    /*
        Name:         findDataObjects(CpdCollection moduleCol, PerfDescriptor pd, String dataMember)
        Description:  This lists the full names of the data members of the collection matching the
                      full name in the path, or else of the subcollections searched below moduleCol.
                      For servlet paths, the full names of the collections two levels below each
                      subcollection are returned instead.
        Externals:  I/P parm:  moduleCol
                               pd
                               dataMember
                O/P parm:  None
                  Returns:  String[] temp
                    Input:  None
                   Output:  None
            Uses Methods:  None
         Uses Attributes:  None
    */
    private String[] findDataObjects(CpdCollection moduleCol, PerfDescriptor pd, String dataMember){

        CpdValue cpdValue = null;
        CpdData cpdData[] = null;
        String temp[] = null;
        Vector fullStringNameList = new Vector();


        if (log.isLoggable(Level.DEBUG_MID)) {
            Object[] parms = {moduleCol.getDescriptor().getFullName(),pd.getFullName()};
            log.entry(Level.DEBUG_MID, className, "findDataObjects", parms);
        }

        boolean servletsPoint = false;

        CpdCollection[] subCol = null;

        // A servlet path is recognized purely by this substring in the descriptor's full name.
        if ((pd.getFullName().indexOf("webAppModule.servlets/")) != -1) {
          servletsPoint = true;
        }

        // When moduleCol is the target collection, its data members are listed directly instead of
        // searching deeper.
        if (moduleCol.getDescriptor().getFullName().equals(pd.getFullName())) {
            if (log.isLoggable(Level.DEBUG_MID)) {
                log.text(Level.DEBUG_MID, className, "findDataObjects", "Found collection: " + moduleCol.getDescriptor().getFullName());
            }
            cpdData = moduleCol.dataMembers();
            if (log.isLoggable(Level.DEBUG_MID)) {
                log.text(Level.DEBUG_MID, className, "findDataObjects","Number of dataMembers returned: " + cpdData.length);
            }
            // When moduleCol itself is the target, the result holds the full names of all its data
            // members, in the order dataMembers returns them.
            temp = new String[cpdData.length];
            for(int i=0; i<cpdData.length; i++){

                cpdValue = cpdData[i].getValue();
                temp[i] = cpdData[i].getDescriptor().getFullName();
                if (log.isLoggable(Level.DEBUG_MID)) {
                   log.text(Level.DEBUG_MID, className, "findDataObjects", cpdData[i].getDescriptor().getName() + "  type(): " + cpdValue.getType() +
                          "  toString(): " + cpdValue.toString());
                }
            }

        }
        else {

            if (log.isLoggable(Level.DEBUG_MID)) {
                log.text(Level.DEBUG_MID, className, "findDataObjects", "Entering CpdCollection.subCollection");
            }
            subCol = moduleCol.subcollections();
            if (log.isLoggable(Level.DEBUG_MID)) {
                log.text(Level.DEBUG_MID, className, "findDataObjects", "Exiting CpdCollection.subCollection");
            }
            cpdValue = null;
            cpdData = null;
            if (subCol != null) {
            // One slot is reserved per subcollection. Slots after a break stay null, so the array
            // can contain trailing nulls.
            temp = new String[subCol.length];
            if (log.isLoggable(Level.DEBUG_MID)) {
                log.text(Level.DEBUG_MID, className, "findDataObjects", moduleCol.getDescriptor().getName() +
                        " has " + subCol.length + " sub collections");
            }
                for (int k=0; k<subCol.length; k++) {
                    if (log.isLoggable(Level.DEBUG_MID)) {
                        log.text(Level.DEBUG_MID, className, "findDataObjects", "Processing " + moduleCol.getDescriptor().getName() +
                                " subcollection: " +  k);
                    }

                    // The value is used only to decide whether to stop. The returned names come
                    // from the subcollections visited up to that point.
                    cpdValue = findDataMember(subCol[k], pd, dataMember);
                    temp[k] = subCol[k].getDescriptor().getFullName();

                    // For servlet paths, the full names of collections two levels below each
                    // visited subcollection are gathered, in visiting order.
                    if (servletsPoint == true) {
                      CpdCollection[] subCol2 = null;
                      subCol2 = subCol[k].subcollections();

                      for (int j=0; subCol2 != null && j<subCol2.length; j++) {
                        CpdCollection[] subCol3 = null;
                        if (subCol2[j].subcollections() != null) {

                          subCol3 = subCol2[j].subcollections();


                          for (int m=0; m<subCol3.length; m++) {
                            fullStringNameList.add(subCol3[m].getDescriptor().getFullName());

                          }

                        }
                      }
                    }

                    if (cpdValue == null) {
                        // Stops at the target collection even when it yielded no value, as
                        // findDataMember does.
                        if (subCol[k].getDescriptor().getFullName().equals(pd.getFullName())) {
                            break;
                        }
                    }
                    else {
                        break;
                    }
                }
            }
        }

        // For servlet paths the gathered names replace the whole result, including the member
        // names from the direct-match branch.
        if (servletsPoint == true) {
          temp = new String[fullStringNameList.size()];

          for (int n=0; n<fullStringNameList.size(); n++) {

            temp[n] = (String)fullStringNameList.get(n);
          }

        }

        log.exit(Level.DEBUG_MID, className, "findDataObjects", "findDataObjects()");
        return temp;
    }

    /*
        Name:       shouldRefresh
        Description:  This determines if it is time to refresh the data.  Time is in milliseconds.
                      Accuracy is dependent on the accuracy of System.currentTimeMillis(), resulting in
                      varying accuracy between plaforms from milliseconds to seconds.
        Externals:  I/P parm:  long intervalMillis The time interval in which the data is considered valid is
                                           in milliseconds.
                O/P parm:  None
                  Returns:  boolean  true if more time has passed than intervalMillis.  False if less time  than intervalMillis
                    Input:  None
                   Output:  None
            Uses Methods:  None
         Uses Attributes:  timeStamp
    */
    private boolean shouldRefresh(long intervalMillis){

        long currentTimeMillis = 0;

        if (log.isLoggable(Level.DEBUG_MID)) {
            Object[] parms = {new Long(intervalMillis)};
            log.entry(Level.DEBUG_MID, className, "shouldRefresh", parms);
        }

        currentTimeMillis = System.currentTimeMillis();
        // The comparison is strict, so data exactly intervalMillis old is still treated as
        // current.
        synchronized (timeStampLock) {
            // if difference between current time and the last time data was refresh exceeds determined interval
            // return true.
            return (currentTimeMillis - timeStamp) > intervalMillis;
        }
    }


    /*
    * Name:        getPollInterval()
    * Description: Returns the last measured interval between repeated requests for the same
    *                descriptor.  It does not differentiate between different requesting programs.
    * Comments:
    * This value is initially set to zero.  Users of getPollInterval should be aware of this
    * fact.
    */
    private long getPollInterval(){

        log.exit(Level.DEBUG_MID, className, "getPollInterval", String.valueOf(pollInterval));
        return pollInterval;
    }

    /*
    * Name:        setPollInterval()
    * Description:  This calculate the interval it takes for a caller to request the data required
    *                from the PMI client.  It does not differentiate between different requesting programs.
    * Comments:
    * This value is reset to zero whenever a new descriptor is added.  Users of getPollInterval should be aware of this
    * fact.
    */
    private void setPollInterval(){

        long currentTime = 0;

        if (log.isLoggable(Level.DEBUG_MID)) {
            Object[] parms = {new String("setPollInterval()")};
            log.entry(Level.DEBUG_MID, className, "setPollInterval", parms);
        }

        currentTime = System.currentTimeMillis();
        // Worked example: lastTimePolled 10000 and currentTime 40000 give a pollInterval of 30000,
        // which makes the refresh threshold 15000 ms.
        pollInterval = currentTime - lastTimePolled;
        lastTimePolled = currentTime;

        log.exit(Level.DEBUG_MID, className, "setPollInterval", String.valueOf(pollInterval));
    }


    /**
     * Recursively logs every data member value below the given collection, visiting children after
     * the collection's own members.
     */
    private void report(CpdCollection cpdCollection) {

        if (log.isLoggable(Level.DEBUG_MID)) {
            Object[] parms = {cpdCollection.getDescriptor().getFullName()};
            log.entry(Level.DEBUG_MID, className, "report", parms);
        }
        if (cpdCollection == null) {
            return;
        }


        CpdData cpdData[] = cpdCollection.dataMembers();
        if (cpdData != null){
          for (int i = 0; i<cpdData.length; i++){
            CpdData printPD = cpdData[i];
            if (log.isLoggable(Level.DEBUG_MID)) {
              log.text(Level.DEBUG_MID, className, "report", "printPD " +printPD.getDescriptor().getFullName()
                        + "     " + "Value: "+printPD.getValue().getValue()+ "\n");
            }
          }
        }

        CpdCollection[] subCol = cpdCollection.subcollections();

        if (subCol != null){
            for (int k= 0;k<subCol.length;k++){
                if (log.isLoggable(Level.DEBUG_MID)) {
                  log.text(Level.DEBUG_MID, className, "report", "Printing subcollection: " + k + "\n");
                }

                report (subCol[k]);
            }
        }

        log.exit(Level.DEBUG_MID, className, "report",cpdCollection.getDescriptor().getFullName() );

    }
}
