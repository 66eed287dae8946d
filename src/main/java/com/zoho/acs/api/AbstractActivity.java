/*
 * Models one activity as a flat property table: each setter writes a fixed string key into one
 * Hashtable and each getter reads it back, turning FDK, LRK, flags and times into strings and
 * back. Subclasses supply handleAction and handleRestore, which AcsActionManager calls after
 * creating an instance by reflection and setting its type and FDK. validate checks the required
 * keys and fills defaults, so it is meant to run after the setters. getData and setData expose and
 * swap the whole table, which is how a stored activity is rebuilt during restore.
 */
package com.zoho.acs.api;

import com.adventnet.iam.security.UploadedFileItem;
import com.zoho.acs.common.AcsUtil;
import com.zoho.acs.common.FailedEvent;
import com.zoho.acs.common.exception.ACSException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * A generic abstract class that defines an ACS activity. An ACS activity is a
 * high level model object (POJO) that must extend this abstract class. Access
 * to ACS features is provided via this base class.
 */
public abstract class AbstractActivity {
	/**
	 * Hashtable rejects null keys and values, so passing null to a setter that stores its argument
	 * directly (setType, setOwner, setContent and the like) throws NullPointerException instead of
	 * clearing the key.
	 */
	private Hashtable<String, Object> data = new Hashtable<String, Object>();

	public abstract Object handleAction(String by, String action, Hashtable data,
			ArrayList<UploadedFileItem> filesList, String accFrom) throws ACSException,
			ACSActivityException;

	public abstract void handleRestore(FDK fdk, FailedEvent fe) throws ACSException;

	public AbstractActivity() {
	}

	public AbstractActivity(FDK fdk, String type) {
		data.put("type", type);
		data.put("fdk", fdk.toString());
	}

	public void setType(String type) {
		data.put("type", type);
	}

	public String getType() {
		return (String) data.get("type");
	}

	public void setAccessFrom(String accFrom) 
	{
		data.put("accFrom", accFrom);
	}

	public String getAccessFrom() 
	{
		return (String) data.get("accFrom");
	}

	public void setFDK(FDK fdk) {
		data.put("fdk", fdk.toString());
	}

	public FDK getFDK() throws ACSException {
		// Only the string form is kept, so each call parses the stored text anew.
		return FDK.parse((String) data.get("fdk"));
	}

	public void setPrivate(boolean status)
	{
	    data.put("private", ""+status);
	}	
	public boolean isPrivate()
	{
	    // When the flag was never set, the lookup yields null and the resulting
	    // NullPointerException is caught, so an unset flag reads as false.
	    try
        {
            return ((String) data.get("private")).equals("true");
        } catch (Exception npe)
        {
            return false;
        }
	}
	
	public void setParentFDK(FDK fdk) {
		// A null parent is ignored rather than stored, leaving any earlier parent in place;
		// getParentFDK returns null only when no parent was ever set.
		if (fdk!=null)
		data.put("parentfdk", fdk.toString());
	}
	
	public FDK getParentFDK() throws ACSException {
	    if((data.get("parentfdk")!=null)){
		return FDK.parse((String) data.get("parentfdk"));
	    }
	    else{
		return null;
	    }
	}
	
	public void setLRK(LRK lrk) {
		data.put("lrk", lrk.toString());
	}

	public LRK getLRK() throws ACSException {
		return (LRK) LRK.parse((String) data.get("lrk"));
	}

	public void setTitle(String title) {
		data.put("title", title);
	}

    public void setTitle(I18NString title)
    {
        data.put("title", title.getHash());
    }

	/**
	 * A String title is returned as it is and a Hashtable title is wrapped in a new I18NString; a
	 * missing title or any other stored type gives null.
	 */
	public Object getTitle() {
	    Object t=data.get("title");
	    if( t==null || t instanceof String)
	    {
	        return t;
	    }
	    else if(t instanceof Hashtable)
	    {
	        return new I18NString((Hashtable)t);
	    }
	    
	    return null;
	}

	public void setContent(String content) {
		data.put("contents", content);
	}

	public String getContent() {
		return (String) data.get("contents");
	}

	public void setTime(long time) {
		data.put("time", "" + time);
	}

	public long getTime() {
	    long time = 0L; 
	    // A missing or non-numeric time is swallowed and reported as 0.
	    try {
		time = Long.parseLong((String)data.get("time"));
	    } catch (Exception e) {} 
	    return time;
	}

	public void applyPropertyFilter() {
		data.put("applyAPTFilter", "true");
	}

	/**
	 * prule is one of the keys validate requires, so one of the propagateBy methods must be called
	 * first; a later call overwrites an earlier one, e.g. service rule then activity rule leaves
	 * "user".
	 */
	public void propagateByServiceRule() {
	    data.put("prule", "lrk");
	}

	public void propagateByServiceRule(boolean lenient) {
		this.propagateByServiceRule();
		data.put("plenient", "true");
	}

	public void propagateByActivityRule() {
		data.put("prule", "user");
	}

	public void propagateByActivityRule(boolean lenient) {
		this.propagateByActivityRule();
		data.put("plenient", "true");
	}

	public void setPropagationFilter(String userType) {
		data.put("pfilter", userType);
	}

	public void setActionOwner(String user) {
		data.put("aowner", user);
	}

	public String getActionOwner() {
		return (String) data.get("aowner");
	}
	
	public void setOwner(String user) {
		data.put("owner", user);
	}

	public String getOwner() {
		return (String) data.get("owner");
	}
	
	public void skipActionOwner(){
		data.put("skipaowner", "true");
	}

	public void setAssociatedUsers(String userCsv) {
		data.put("asusers", userCsv);
	}

	public String getAssociatedUsers() {
		return (String) data.get("asusers");
	}
	
	public void setConditionalFollowers(String userCsv) {
		data.put("cfusers", userCsv);
	}
	
	public void setFollowers(String userCsv) {
		data.put("followers", userCsv);
	}
	
	public void setFollowers(LRK... serviceRules) {
		data.put("followersSR",
		        AcsUtil.getCSV(Arrays.asList(serviceRules)));
	}

	public String getFollowers() {
		return (String) data.get("followers");
	}
	public String getFollowersLRK() {
		return (String) data.get("followersSR");
	}

	public void setAutoFollowers(String userCsv) {
		data.put("afusers", userCsv);
	}

	public void setAutoFollowers(LRK... serviceRules) {
		data.put("autofollowersSR",
		        AcsUtil.getCSV(Arrays.asList(serviceRules)));
	}
	
	public void setAutoFollowers(String userCsv, UnsNotification ntfn,
			UnsPush push) {
		data.put("afusers", userCsv);
		data.put("unsNtfnMention", ntfn.getHash());
		data.put("unsPushMention", push.getHash());
	}
	
	public void setAutoFollowers(String userCsv, UnsNotification ntfn,
			UnsPush push, LRK... serviceRules)
	{
	    // A null or empty user list keeps any afusers already stored, while the service rules and
	    // both notification hashes are always overwritten, under group keys distinct from the
	    // three-argument overload's.
	    if (userCsv != null && !userCsv.equals(""))
		{
			data.put("afusers", userCsv);
		}
		data.put("autofollowersSR",
		        AcsUtil.getCSV(Arrays.asList(serviceRules)));
		data.put("unsNtfnGroupMention", ntfn.getHash());
		data.put("unsPushGroupMention", push.getHash());
	}

	public void setUnFollowers(List<String> unfollow) {

		// A null or empty list leaves the stored unfollowers unchanged rather than clearing them.
		if (unfollow != null && unfollow.size()>0) {
			data.put("unfollowers",
			        AcsUtil.getCSV(unfollow));
		}
	}

	public String getUnfollowers() {
		return (String) data.get("unfollowers");
	}
	public String getAutoFollowers() {
		return (String) data.get("afusers");
	}
	
	public String getAutoFollowersLRK() {
		return (String) data.get("autofollowersSR");
	}
	
	public String getConditionalFollowers() {
		return (String) data.get("cfusers");
	}

	public void putAdditionalProperty(String key, Object value) {
		// The "ap_" prefix keeps caller keys apart from the fixed ones, so
		// putAdditionalProperty("type", x) writes "ap_type" and cannot overwrite the activity
		// type.
		data.put("ap_" + key, value);
	}

	public Object getAdditionalProperty(String key) {
		return data.get("ap_" + key);
	}

	public void removeAdditionalProperty(String key) {
		data.remove("ap_" + key);
	}

	public void addPoll(Poll poll) {
		// The nested poll table is created on first use and reused afterwards; adding a poll whose
		// name is already present replaces that name's options.
		Hashtable p = (Hashtable) data.get("poll");
		if (p == null) {
			p = new Hashtable();
			data.put("poll", p);
		}
		p.put(poll.getName(), poll.getOptions());
	}

	public void addStaticPoll(Poll poll) {
		Hashtable p = (Hashtable) data.get("staticpoll");
		if (p == null) {
			p = new Hashtable();
			data.put("staticpoll", p);
		}
		p.put(poll.getName(), poll.getOptions());
	}

	public void setNotification(UnsNotification ntfn, UnsPush push) {
		data.put("unsNtfn", ntfn.getHash());
		if (push != null) {
			data.put("unsPush", push.getHash());
		}
	}

	public final void validate() throws ACSException {
		// type and fdk come from the constructor or setters, prule from a propagateBy method, and
		// aowner from setActionOwner; any of them missing or empty stops validation.
		for (String key : new String[] { "type", "fdk", "prule", "aowner" }) {
			String v = (String) data.get(key);
			if (v == null || v.equals("")) {
				throw new ACSException(key + " not defined");
			}
		}
		String fdk = (String) data.get("fdk");

		// The FDK must begin with the configured product name and an underscore, e.g. a product
		// "crm" accepts "crm_..." and rejects anything else.
		if (!fdk.startsWith(ConfManager.getPrd()+"_")) {
			throw new ACSException("Service violation - "+getType()+" : "+fdk);
		}

		String lrk = (String) data.get("lrk");
		// An unset LRK defaults to the FDK string; this must precede the scope check, because
		// getLRK parses the stored lrk value.
		if (lrk == null) {
			lrk = (String) data.get("fdk");
			data.put("lrk", lrk);
		}
		if (!this.getFDK().getScopeId()
				.equals(this.getLRK().getScopeId())) {
			throw new ACSException("Scope violation - "+getType()+" : "+fdk+" <> "+lrk);
		}
		// The current clock is stamped only when no time was set, so an explicit setTime survives
		// validation.
		if (data.get("time") == null) {
			setTime(System.currentTimeMillis());
		}
	}

    /**
     * The live table is returned, so changes made through it go straight into this activity.
     */
    public final Hashtable getData() {
        return data;
    }
    
	/**
	 * Replaces the whole table, discarding every earlier property; the restore path uses this to
	 * turn a stored Hashtable back into an activity.
	 */
	public void setData(Hashtable data) {
	    this.data = data;
	}
}
