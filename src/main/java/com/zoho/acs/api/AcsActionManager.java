/*
 * Keeps a static registry from activity type names to implementation class names, loaded from
 * ConfManager when the class initializes, and uses it to create activity instances by reflection.
 * invoke runs an action synchronously on a fresh instance, while restore and callback hand work to
 * one shared fixed-size thread pool. A restore task rebuilds stored activity and comment tables
 * into objects, records the FDK in restoreMap as pending, calls handleRestore and reports back to
 * AcsEventDispatcher in a finally block; removeFromRestoreMap later clears the entry and updates
 * counters that are logged periodically.
 */
package com.zoho.acs.api;

import com.adventnet.iam.security.UploadedFileItem;
import com.zoho.acs.common.FailedEvent;
import com.zoho.acs.common.exception.ACSException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

/**
 * Class which handles actions related to an ACS activity.
 * 
 */
public class AcsActionManager {
    private static final Logger logger = Logger
            .getLogger(AcsActionManager.class.getName());

    /**
     * Maps each activity type to the class name that invoke and the restore task load with
     * Class.forName.
     */
    private static ConcurrentHashMap<String, String> activityMap = new ConcurrentHashMap<String, String>();
    private static long delay = ConfManager.getTimeToDelayRestore(); 
    private static LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
    /**
     * Core and maximum size are the same configured count and the queue is unbounded, so no
     * threads beyond the core are started, the 100 ms keep-alive does not apply, and extra tasks
     * wait in the queue rather than being rejected for lack of room.
     */
    private static ThreadPoolExecutor thpoolex = new ThreadPoolExecutor(
            ConfManager.getEventRestoreThreadCount(),
            ConfManager.getEventRestoreThreadCount(), 100,
            TimeUnit.MILLISECONDS, queue);

    /**
     * FDK string to activity type for restores that have started but not yet been reported
     * complete; read here only for its size and for logging.
     */
    private static ConcurrentHashMap<String, String> restoreMap = new ConcurrentHashMap<String, String>();
    private static AcsCallbackInterface cb = null;
    /**
     * Static initializers run in textual order, so the map, pool and the null cb above are already
     * set when initialize runs; a cb declared with "= null" after this block would wipe the loaded
     * callback. The counters below are set afterwards, which initialize never reads.
     */
    static
    {
        initialize();
    }

    private static final AtomicLong restoreRaised = new AtomicLong(), restoreCompleted = new AtomicLong(), restoreError = new AtomicLong();
    
    /**
     * Initialize the activity registry. Called automatically by static
     * initializer.
     * 
     * @return true on success, false on error
     */
    public static boolean initialize() {
        try {
            Properties props = ConfManager.getAcsActivityProperties();
            Enumeration en = props.propertyNames();
            while (en.hasMoreElements()) {
                String type = (String) en.nextElement();
                String impl = props.getProperty(type);
                activityMap.put(type, impl);
            }
            
            // A callback class that fails to load is only logged, leaving cb null while initialize
            // still returns true.
            if(ConfManager.getCallbackClassName() != null)
            {
                try
                {
                    cb = (AcsCallbackInterface) Class.forName(ConfManager.getCallbackClassName()).newInstance();
                }
                catch(Exception ex)
                {
                    logger.warning("Exception while loading callback class" + ex.getMessage());
                }
            }
            logger.info("GS --> AcsActionManager initialized =" + activityMap);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Invokes an ACS action.
     * 
     * @param activityType
     * @param fdk
     * @param by
     * @param action
     * @param data
     * @param filesList
     * @param accFrom
     * @return result of the activity's action handler
     */
    public static Object invoke(String activityType, String fdk, String by,
            String action, Hashtable data, ArrayList<UploadedFileItem> filesList, String accFrom)
            throws ACSException, ACSActivityException {
        try {
            logger.fine("GS --> AcsActionManager type= " + activityType + " fdk="
                    + fdk + " by=" + by + " action=" + action + " accFrom="+ accFrom + " data=" + data );
            // An unregistered type makes the map return null and Class.forName fail, which, like a
            // bad FDK, lands in the generic catch below.
            AbstractActivity activity = (AbstractActivity) Class.forName(
                    activityMap.get(activityType)).newInstance();
            activity.setType(activityType);
            activity.setFDK(FDK.parse(fdk));
            return activity.handleAction(by, action, data, filesList, accFrom);
        } catch (ACSActivityException aae) {
            throw aae;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ACSException("Unable to invoke action");
        }
    }
    /**
     * Restores an ACS action.
     * 
     * @param fe
     */
    public static void restore(FailedEvent fe)
    {
            // Returns at once; the restore runs later on the pool, so its outcome and exceptions
            // never reach the caller.
            thpoolex.execute(new AcsRestoreExecutor(fe));
    }
    
    
    
    static class AcsRestoreExecutor implements Runnable
    {
        private FailedEvent fe = null;
        /**
         * Captured in the constructor so the finally block in run can report completion with it.
         */
        private String reqid = null;
        
        public AcsRestoreExecutor( FailedEvent fe)
        {
            this.fe = fe;
            this.reqid = fe.getHeader("reqid");
        }
        
        public void run()
        {
            try
            {
                restoreRaised.incrementAndGet();
                logger.fine("GS --> AcsActionManager restore fe= " + fe );
                // The wait happens on a pool thread, so while it sleeps that thread runs no other
                // restores or callbacks.
                delayIfConfigured();
                
                String activityType = fe.getHeader("actType");
                FDK fdk = FDK.parse(fe.getHeader("fdk"));
                AbstractActivity activity = (AbstractActivity) Class.forName(
                        activityMap.get(activityType)).newInstance();
                activity.setType(activityType);
                activity.setFDK(fdk);
                
                // A second instance of the same class only holds the stored activity table, and
                // the event's entry is replaced by that object so handleRestore receives an
                // activity rather than a raw Hashtable; the comment entry becomes a TextComment
                // the same way.
                if(fe.getData("activity") != null)
                {
                    AbstractActivity act = (AbstractActivity) Class.forName(activityMap.get(activityType)).newInstance();
                    act.setData((Hashtable)fe.getData("activity"));
                    fe.putData("activity",act);
                }
                
                if(fe.getData("comment") != null)
                {
                    TextComment tc = new TextComment();
                    tc.setData((Hashtable)fe.getData("comment"));
                    fe.putData("comment",tc);
                }
                
                // Marked pending before handleRestore; on success removeFromRestoreMap removes it
                // later, on failure the catch block does.
                restoreMap.put(fdk.toString(), activityType);
                activity.handleRestore(fdk, fe);

            } 
            catch (Exception e) 
            {
                restoreError.incrementAndGet();
                logger.info("GS --> AcsActionManager restore error = " + e.getMessage() + " fe=" +fe );
                logger.info("GS --> Restore Stats OnError - restore raise/completed/error =" 
                        + restoreRaised + "/" + restoreCompleted + "/" + restoreError
                        + " Pending count [" + restoreMap.size() + "] = " + restoreMap);

                restoreMap.remove(fe.getHeader("fdk"));
                e.printStackTrace();
            }
            finally
            {
                // Runs after success and failure alike, so the dispatcher hears back for this
                // request id either way.
                AcsEventDispatcher.restoreCompleted(reqid);
            }

        }
        
        public void delayIfConfigured()
        {
            try
            {
                // evctime is taken as epoch milliseconds and the restore is held until delay has
                // passed since then; with delay 5000 and an event stamped 1200 ms ago, the thread
                // sleeps 3800 ms. A negative age or one already past the delay means no wait, and
                // a missing or non-numeric header is ignored without waiting.
                long evcElapsed = System.currentTimeMillis() - Long.parseLong(fe.getHeader("evctime"));
                if((evcElapsed >= 0) && (evcElapsed < delay))
                {
                    System.out.println("GS --> AcActionManager Restore Delaying by " + (delay - evcElapsed) + " ms");
                    Thread.sleep(delay - evcElapsed);           
                }
            } 
            catch (InterruptedException ie)
            {
                logger.info("GS --> AcsActionManger restore delay interrupted " + ie.getMessage());
            }
            catch (Exception e)
            {
                //ignore
            }
        }
    }
    
    // callback calls for subsystem integration
    static void callback(String cbOpr, Hashtable cbData)
    {
        // Callbacks share the restore pool, so they queue behind any pending restores.
        thpoolex.execute(new AcsCallbackExecutor(cbOpr, cbData));    
    }
    
    static class AcsCallbackExecutor implements Runnable
    {
        private String cbOpr = null;
        private Hashtable cbData = null;
        
        private AcsCallbackExecutor( String cbOpr, Hashtable cbData)
        {
            this.cbOpr = cbOpr;
            this.cbData = cbData;
        }
        
        public void run()
        {
            try
            {
                // Only notifyOnNoDevice is handled and other names do nothing; if no callback
                // class loaded, cb is null and the exception is caught and logged.
                if("notifyOnNoDevice".equals(cbOpr))
                {
                    cb.handleNoDevice((String)cbData.get("user"));
                }
            }
            catch (Exception e)
            {
                logger.info("GS --> AcsCallbackExecutor execution failed = " + e.getMessage() + " fe=" +cbData );
            }
        }
        
    }
    
    /**
     * On restore completion remove fdk from restoreMap
     * @param fdk
     */
    public static void removeFromRestoreMap(String fdk)
    {
        try{
            // Counted even when the FDK was not pending, since removing an absent key does
            // nothing.
            restoreCompleted.incrementAndGet();
            restoreMap.remove(fdk);
            
            // Stats are logged on every tenth completion, e.g. at counts 10, 20 and 30.
            if(restoreCompleted.get() % 10 == 0)
            {
                logger.info("GS --> Restore Stats - restore raise/completed/error =" 
                        + restoreRaised + "/" + restoreCompleted + "/" + restoreError
                        + " Pending count [" + restoreMap.size() + "] = " + restoreMap);
            }
        }
        catch(Exception e){
            //ignore
        }
    }
    

  
}
