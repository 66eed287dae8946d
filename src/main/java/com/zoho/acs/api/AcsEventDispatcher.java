/*
 * Sends AcsEvent objects to a cluster server over HTTP and tracks each one until the server
 * reports its outcome. dispatch and retry stamp headers, put events that expect an ack into the
 * shared acsdb store and the timeout tracker, then queue an AcsRequestExecutor that posts to the
 * server chosen from the event's routing key, with one fallback to an alternate server.
 * handleResponse reads the server's reply and routes ack, error, restore and callback operations
 * to handlers that clear or keep those store and tracker entries. doPost, postRequest and
 * doProgressive post one named value on the caller's thread, with the same single fallback.
 */
package com.zoho.acs.api;

import com.zoho.acs.api.adb.AcsDB;
import com.zoho.acs.api.adb.AcsDBIterator;
import com.zoho.acs.api.adb.AcsEventDB;
import com.zoho.acs.api.adb.AcsEventLocalDB;
import com.zoho.acs.api.adb.AcsEventRecord;
import com.zoho.acs.common.AcsEvent;
import com.zoho.acs.common.AcsEventError;
import com.zoho.acs.common.AcsHttpResponse;
import com.zoho.acs.common.FailedEvent;
import com.zoho.acs.common.HttpConnection;
import com.zoho.acs.common.ProgressiveJSONInputStream;
import com.zoho.acs.common.acsdb.ADBManager;
import com.zoho.acs.common.exception.ACSException;

import java.util.Hashtable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

public class AcsEventDispatcher
{
	
	private static final Logger logger = Logger.getLogger(AcsEventDispatcher.class.getName());
	/**
	 * The queue is unbounded, so the pool never grows past its core size and extra tasks wait here
	 * without limit; the 100 ms keep-alive only affects threads above the core count, and there
	 * are none.
	 */
	private static LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue();
	/**
	 * Calling ConfManager here runs its static initializer first, so the configured
	 * evdispatchthreads value is used, or 3 if it is absent or unparsable.
	 */
	private static ThreadPoolExecutor reqpoolex = new ThreadPoolExecutor(ConfManager.getEventDispatchThreadCount(), ConfManager.getEventDispatchThreadCount(), 100, TimeUnit.MILLISECONDS, queue);
	/**
	 * Static fields are set in textual order and the static block runs after them, so this default
	 * is replaced by initialize() before any method can use acsdb.
	 */
	private static AcsDB acsdb = new AcsEventDB();
	static
	{
		initialize();
	}
	private static void initialize()
	{
                // isTCDBAvailable reflects the ADBManager.initialize() result from ConfManager, so
                // a failed or skipped config load always selects AcsEventLocalDB.
                if (ConfManager.isTCDBAvailable()) {
			logger.info("INMemory DB : TCDB");
			acsdb = new AcsEventDB();
                        ADBManager.iterateDB(new AcsDBIterator());
                }
		else
		{
			logger.info("INMemory DB : LocalDB");
			acsdb = new AcsEventLocalDB();
		}	
	}
	
	/**
	 * Failures are only printed, so the caller never learns that an event was not queued.
	 */
	public static void dispatch(AcsEvent evt)
	{
		try
		{
			// fillDefaults always writes a new reqid, so any reqid already on the event is
			// replaced here.
			fillDefaults(evt);
			
                        String noAck = evt.getHeader("noAck");
                        
                        // Only an exact "true" in noAck skips storage and tracking; such events
                        // are still sent but can never be retried through retry(String), because
                        // nothing was stored.
                        if (noAck == null || !noAck.equals("true")) {
                        	// The event is stored and tracked before it is queued, so an ack
                        	// processed by a fast executor finds the entry to remove instead of
                        	// arriving before it exists.
                        	acsdb.put(evt);
                            AcsEventTimeOutListener.TRACKER.touch(evt);

                        }

			reqpoolex.execute(new AcsRequestExecutor(evt));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * An unknown reqid, for example one already removed by an ack, makes this a no-op.
	 */
	public static void retry(String reqId)
	{
		AcsEventRecord record = acsdb.get(reqId);
                
                if (record == null) {
                    return;
                }
                
		retry(record.getEvent());
	}

	/**
	 * Unlike dispatch, this path does not call fillDefaults, so the event keeps its reqid and
	 * reqTime while its attempt count rises.
	 */
	public static void retry(AcsEvent evt)
	{
		try
		{
			if(evt == null)
			{
				return;
			}
			int retrycnt = 0;
			if(evt.getHeader("apiretry") != null)
			{
				// A non-numeric apiretry value throws here; the catch only prints it, so the event
				// is neither resent nor removed.
				retrycnt = Integer.parseInt(evt.getHeader("apiretry"));
			}
			retrycnt++;
			evt.putHeader("apiretry", "" + retrycnt);
			
			/* if Events total retry count is > default max retry conf, the event to be dropped */
			if (retrycnt > ConfManager.getMaxRetry())
			{
				logger.warning("GS -> Event dropped as max retry reached " + evt);
                                acsdb.remove(evt);
				return;
			}

			// srcwnet is restamped with this node's current address before the event is stored and
			// sent again.
			evt.putHeader("srcwnet", ConfManager.getLocalServer());
			acsdb.put(evt);
			AcsEventTimeOutListener.TRACKER.touch(evt);
			logger.fine("GS --> Api Retrying.... "+evt);
			reqpoolex.execute(new AcsRequestExecutor(evt));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * A non-200 status from the first server throws inside the try, so it also triggers the
	 * alternate-server attempt, not only connection errors.
	 */
	public static Object doPost(String rkey, String url, String name, Object value) throws ACSException
	{
		String server = null;

		AcsEvent evt = new AcsEvent();
		evt.putData(name, value);
		evt.setRKey(rkey);
		fillDefaults(evt);
		// The cluster version is stamped when the event is built, so a server that sees an older
		// version can answer 202.
		evt.setRCV(DistributionManager.getClusterVersion());
		
		try
		{
			server = getServer(rkey);
			HttpConnection con = new HttpConnection("http://" + server + "/" + url);
			con.addParameter(name, value);
			con.addParameter("event",evt);
			Object obj = con.doPost();
			// This uses the status-only handler, so a 202 refreshes the cluster but still returns
			// obj, and any ack data in the body is not processed.
			handleResponse(con.getStatusCode());
			return obj;
		}
		catch (Exception e)
		{
			logger.info("GS --> Unable to connect to server=" + server + ", trying alternate route : url=" + url + " error=" + e.getMessage());
			try
			{
			    // server is still null here if getServer itself threw, and that null is what is
			    // passed on.
			    server = DistributionManager.getAlternateServer(server);
				HttpConnection con = new HttpConnection("http://" + server + "/" + url);
				con.addParameter(name, value);
				con.addParameter("event",evt);
				Object obj = con.doPost();
				handleResponse(con.getStatusCode());
				return obj;
			}
			catch (Exception exp)
			{
				logger.info("GS --> Unable to dispatch request, server=" + server + " url="+url+", refreshing clusterinfo. Error : "+exp.getMessage());
				DistributionManager.refreshAcsCluster();
				// Only after the second failure is the cluster info refreshed and the error
				// rethrown to the caller.
				throw exp;
			}
		}
	}

	/**
	 * Unlike doPost, the reply goes through the AcsHttpResponse handler, so ack operations in the
	 * body are acted on before the data is returned.
	 */
	public static Object postRequest(String rkey, String url, String name, Object value) throws ACSException
	{
		String server = null;

		AcsEvent evt = new AcsEvent();
		evt.putData(name, value);
		evt.setRKey(rkey);
		fillDefaults(evt);
		evt.setRCV(DistributionManager.getClusterVersion());
		
		try
		{
			server = getServer(rkey);
			HttpConnection con = new HttpConnection("http://" + server + "/" + url);
			con.addParameter(name, value);
			con.addParameter("event",evt);
			AcsHttpResponse response = con.postRequest();
			handleResponse(response);
			return response.getData();
		}
		catch (Exception e)
		{
            try
			{
			logger.info("GS --> Unable to connect to server=" + server + ", trying alternate route : url=" + url + " error=" + e.getMessage());	
			server = DistributionManager.getAlternateServer(server);	
			HttpConnection con = new HttpConnection("http://" + server + "/" + url);
			con.addParameter(name, value);
			con.addParameter("event",evt);
			AcsHttpResponse response = con.postRequest();
			handleResponse(response);
			return response.getData();
		    }
		    catch (Exception exp)
			{
				logger.info("GS --> Unable to dispatch request, server=" + server + " url="+url+", refreshing clusterinfo. Error : "+exp.getMessage());
				DistributionManager.refreshAcsCluster();
				throw exp;
			}
		}
	}

	public static ProgressiveJSONInputStream doProgressive(String rkey, String url, String name, Object value) throws ACSException
	{
		String server = null;

		AcsEvent evt = new AcsEvent();
		evt.putData(name, value);
		evt.setRKey(rkey);
		fillDefaults(evt);
		evt.setRCV(DistributionManager.getClusterVersion());
		try
		{
			server = getServer(rkey);
			HttpConnection con = new HttpConnection("http://" + server + "/" + url);
			con.addParameter(name, value);
			con.addParameter("event",evt);
			// The stream is opened before the status is checked, and the returned stream is left
			// open for the caller to read and close.
			ProgressiveJSONInputStream prog = new ProgressiveJSONInputStream(con.getStream());
			handleResponse(con.getStatusCode());
			return prog;
		}
		catch (Exception e)
		{
			try
			{
			  logger.info("GS --> Unable to connect to server=" + server + ", trying alternate route : url=" + url+ " error="+ e.getMessage());	
			  server = DistributionManager.getAlternateServer(server);		      
			  HttpConnection con = new HttpConnection("http://" + server + "/" + url);
			  con.addParameter(name, value);
			  con.addParameter("event",evt);
			  ProgressiveJSONInputStream prog = new ProgressiveJSONInputStream(con.getStream());
			  handleResponse(con.getStatusCode());
			  return prog;
		    }
		    catch (Exception exp)
		    {
		    	logger.info("GS --> Unable to dispatch request, server=" + server + " url="+url+", refreshing clusterinfo, Error : "+exp.getMessage());
				DistributionManager.refreshAcsCluster();
				throw exp;
		    }
	   }
	}

	private static void handleResponse(int statuscode) throws ACSException
	{
		// 202 is treated as a cluster-version mismatch rather than a failure: the cluster is
		// refreshed and the caller carries on with the response.
		if (statuscode == 202)
		{
			logger.severe("GS --> AC Cluster version mismatch refresh ACS Cluster....");	
			DistributionManager.refreshAcsCluster();
		}
		else if (statuscode != 200)
		{
			throw new ACSException("Unable to get data");
		}
	}
	
	private static void handleResponse(AcsHttpResponse response) throws ACSException
	{
		logger.fine("VNR --> handle ack response : " + response.toString());
		int statuscode = response.getStatusCode();

		if (statuscode == 200)
		{
			try
			{
				// Only a Hashtable body that has an "opr" key is acted on; other bodies with
				// status 200 are accepted silently.
				if(response.getData() instanceof Hashtable)
				{
					Hashtable ackData = (Hashtable) response.getData();
					if(ackData != null && !ackData.isEmpty() && ackData.containsKey("opr"))
					{
						String opr = (String) ackData.get("opr");
						String reqid = (String) ackData.get("reqid");
						// An unrecognised opr leaves status false, and this is only logged.
						boolean status = false;
						if(opr.equals("eventack")) 
						{
							status = handleAcknowledge(reqid);
						}	
						else if(opr.equals("eventerror"))
						{
							status = handleError(reqid, new AcsEventError((Hashtable)ackData.get("error")));
						}
						else if(opr.equals("eventrestore"))
						{
							status = handleRestore(reqid, new FailedEvent((Hashtable)ackData.get("fevt")));
						}
                        else if(opr.equals("callback"))
                        {
                            status = handleCallback(reqid, (String) ackData.get("cbOpr"), (Hashtable) ackData.get("cbData"));
                        }
						logger.fine("VNR --> Response received, reqid = "+reqid+" opr = "+opr+" status = "+status);
					}
				}
			}
			catch(Exception e)
			{
				logger.fine("VNR --> exception occured while handling response, resData=" + response.toString() + " exp="+e.getMessage());
				e.printStackTrace();
			}	
		}
		else if (statuscode == 202)
		{
			logger.severe("GS --> AC Cluster version mismatch refresh ACS Cluster....");	
			DistributionManager.refreshAcsCluster();
		}
		else if (statuscode != 200)
		{
			// Throwing here is what sends AcsRequestExecutor and postRequest on to their
			// alternate-server attempt.
			throw new ACSException("" + response.getData());
		}
	}

	public static boolean handleAcknowledge(String reqid)
	{
		try
		{
			System.out.println("GS --> acknowledged reqid = "+reqid);
			// The tracker entry and the stored event are both removed, so neither the timeout
			// listener nor retry(String) will act on this reqid again.
			AcsEventTimeOutListener.TRACKER.remove(reqid);
            acsdb.remove(reqid);
            return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

        public static boolean handleCallback(String reqid, String cbOpr, Hashtable cbData)
        {
                try
                {
                        AcsEventTimeOutListener.TRACKER.remove(reqid);
                        acsdb.remove(reqid);
                        // The entries are cleared before the callback runs, so an exception from
                        // AcsActionManager.callback returns false with the event already removed.
                        AcsActionManager.callback(cbOpr, cbData);
                        return true;
                }
                catch(Exception e)
                {
                        e.printStackTrace();
                }
                return false;
                
        }
        
	public static boolean handleError(String reqid, AcsEventError error)
	{
		try
		{
			System.out.println("GS --> ack error reqid = "+reqid+" error="+error);
			AcsEventTimeOutListener.TRACKER.remove(reqid);
			// An error reply ends tracking just as an ack does; the error itself is only printed.
			acsdb.remove(reqid);
			return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
	public static boolean handleRestore(String reqid, FailedEvent fe)
	{
		try
		{
			System.out.println("GS --> ack restore reqid = "+reqid+" fe="+fe.wrap());
			// The reqid is copied onto the FailedEvent so the tracker can key it; the acsdb entry
			// is deliberately kept until restoreCompleted.
			fe.putHeader("reqid", reqid);
			/* Collect the event data for which the Acknowledgement is about to come. */ 
			AcsEventTimeOutListener.TRACKER.touch(fe);
			// This returns true once the restore is handed off; the matching cleanup comes from
			// restoreCompleted.
			AcsActionManager.restore(fe);	
			return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Ends a restore that began in handleRestore by clearing both the tracker and the stored event
	 * for the reqid.
	 */
	public static void restoreCompleted(String reqid)
	{
		try
		{
			System.out.println("GS --> ack restore completed reqid = "+reqid);
			AcsEventTimeOutListener.TRACKER.remove(reqid);
			acsdb.remove(reqid);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
        
	public static String getServer(String rkey)
	{
		return DistributionManager.getServer(rkey);
	}

	private static void fillDefaults(AcsEvent evt) throws ACSException
	{
		// Each call draws a fresh id, and reqTime is wall-clock milliseconds when the headers are
		// filled.
		evt.putHeader("reqid", "" + AcsRequestIDGenerator.getUniqueId());
		evt.putHeader("reqTime", "" + System.currentTimeMillis());
		evt.putHeader("srcwnet", ConfManager.getLocalServer());
		// context is added only when it was configured, so servers can see the header as absent.
		if (ConfManager.getContext() != null) {
			evt.putHeader("context", ConfManager.getContext());
		}
	}

	/**
	 * Runs on the pool thread and owns no state beyond the event it was given.
	 */
	static class AcsRequestExecutor implements Runnable
	{
		private AcsEvent event = null;

		public AcsRequestExecutor(AcsEvent evt)
		{
			event = evt;
		}

		@Override
		public void run()
		{
			String server = null;
			try
			{
				// The cluster version is stamped at send time, so an event that waited in the
				// queue carries the version that is current when it leaves.
				event.setRCV(DistributionManager.getClusterVersion());
				logger.fine("GS --> dispatching event "+event);
				server = getServer(event.getRKey());
				if (server == null)
				{
					// The event is not removed from acsdb or the tracker here, so a tracked event
					// stays stored after this drop.
					logger.severe("GS --> ACS -> event dropped as no acs server available " + event);
					return;
				}
				HttpConnection con = new HttpConnection("http://" + server + "/process");
				con.addParameter("event", event);
				AcsHttpResponse response = con.postRequest();
				handleResponse(response);
			}
			catch (Exception e)
			{
				logger.info("GS --> Unable to dispatch the event to server=" + server + ", trying alternate route, reqid=" + event.getHeader("reqid") + " opr=" + event.getOpr() + " rkey=" + event.getRKey() + " error=" + e.getMessage());
				try
				{
				    server = DistributionManager.getAlternateServer(server);		      
					HttpConnection con = new HttpConnection("http://" + server + "/process");
					con.addParameter("event", event);
					AcsHttpResponse response = con.postRequest();
					handleResponse(response);
				}	
				catch(Exception exp)
				{
					logger.severe("GS --> Unable to dispatch the message, server=" + server + " reqid=" + event.getHeader("reqid") + " opr=" + event.getOpr() + " rkey=" + event.getRKey() + " error=" + exp.getMessage());
					// After both routes fail the cluster is refreshed and the error is not
					// rethrown; a tracked event stays in acsdb, where retry(String) can still find
					// it.
					DistributionManager.refreshAcsCluster();
				}
			}
		}
	}
}
