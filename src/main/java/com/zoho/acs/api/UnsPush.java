package com.zoho.acs.api;

import com.zoho.acs.common.JSONDataWraper;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Builds one flat key-value table for a push. The inner platform classes write prefixed keys
 * ("IOS.", "AND.", "baidu.", "WIN.") into this same table.
 */
public class UnsPush
{
	/**
	 * These limits count UTF-8 bytes, not characters.
	 */
	private static final int MAX_ALERT_LENGTH = 150;
	private static final int MAX_ADDINFO_LENGTH_COMMON = 3072;
	private static final int MAX_ADDINFO_LENGTH_IOS = 3072;
	private static final int MAX_ADDINFO_LENGTH_ANDROID = 3072;
	
	private Hashtable data = new Hashtable();

	public UnsPush(String msg)
	{
		try
		{
			int mlen = msg.getBytes("UTF-8").length;
			if(mlen > MAX_ALERT_LENGTH)
			{
				// The result can run a few bytes over 150, because trimming accepts up to two
				// extra bytes and the "..." adds three more.
				msg = trimStringToSpecifiedBytes(msg, MAX_ALERT_LENGTH) + "...";
			}
			data.put("msg",msg);
		}
		catch(Exception e)
		{
			// If msg is null or encoding fails, no "msg" entry is stored.
			e.printStackTrace();
		}
	}

	/**
	Reference id is used to identify the origin of this message.
	*/
	public void setReferenceID(String rfid)
	{
		if(rfid!=null)
		{
			data.put("rfid",rfid);
		}
	}

	public String getReferenceID()
	{
		return (String)data.get("rfid");
	}

	public void setType(String type)
	{
		data.put("type",type);
	}

	/**
	*	0 : object is null or error
	*	1 : Success
	*	<0 : length of the object is greater than MAX_ADDINFO_LENGTH by this value
	*/
	public int setAdditionalInfo(Object info)
	{
		try
		{
			if(info == null)
			{
				return 0;
			}
			// The JSON text that was measured is what gets stored, and getAdditionalInfo parses it
			// back. A 3100-byte object returns -28 and keeps any earlier value.
			String strInfo = JSONDataWraper.getString(info);
			int mlen = strInfo.getBytes("UTF-8").length;
			if(mlen > MAX_ADDINFO_LENGTH_COMMON)
			{
				return ((MAX_ADDINFO_LENGTH_COMMON - mlen));
			}
			data.put("addInfoCommon",strInfo);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return 0;
		}
		return 1;
	}

	public Object getAdditionalInfo()
	{
		if(data.get("addInfoCommon") != null)
		{
			return JSONDataWraper.getObject((String)data.get("addInfoCommon"));
		}
		return null;
	}

	/**
	*	time after which the message expires.
	*/
	public void setExpiry(int expiryTime)
	{
		// Stored as a decimal string, like the other numeric fields in this table.
		data.put("expiryTime", ""+expiryTime);
	}

	/**
	*	-1 : Error
	*	>0 : Space left for additional information
	*	<0 : length of the object is greater than MAX_ADDINFO_LENGTH by this value
	*/
	public int checkAdditionalInfoSize(Object info)
	{
		try
		{
			String strInfo = JSONDataWraper.getString(info);
			int mlen = strInfo.getBytes("UTF-8").length;
			// Zero means the object fits exactly. This only measures and stores nothing.
			return MAX_ADDINFO_LENGTH_COMMON - mlen;
		}
		catch(Exception e)
		{
			return -1;
		}
	}

	/**
	 * Cuts by estimate, then adjusts one character at a time until the byte count is within two of
	 * bytesLength.
	 */
	public String trimStringToSpecifiedBytes(String message, int bytesLength)
	{
		int minBytesLength = bytesLength - 2;
		int maxBytesLength = bytesLength + 2;
		StringBuffer msgBuffer = new StringBuffer(message);
		StringBuffer trimmedMsg = new StringBuffer();
		try
		{
			int totalBytes = (String.valueOf(msgBuffer)).getBytes("UTF-8").length;
			int stringLength = msgBuffer.length();
			// Example: 300 bytes over 100 characters gives 3 bytes each, so a 150-byte target
			// starts at index 50.
			int eachCharByte = Math.round((float)totalBytes/stringLength);
			int index = (int)Math.round((double)bytesLength/eachCharByte);
			// the estimate can exceed the message length for mixed single/multi-byte text
			index = Math.min(index, msgBuffer.length());
			trimmedMsg.append(msgBuffer , 0, index);
			int currentBytesUsed = (String.valueOf(trimmedMsg)).getBytes("UTF-8").length;
			// Any count within bytesLength plus or minus 2 is accepted as is, so the result may be
			// up to two bytes over the target.
			if(currentBytesUsed == bytesLength)
			{
				return String.valueOf(trimmedMsg);
			}
			else if(currentBytesUsed < minBytesLength)
			{
				while(currentBytesUsed < minBytesLength)
				{
					trimmedMsg.append(msgBuffer.charAt(index));
					currentBytesUsed += (Character.toString(msgBuffer.charAt(index))).getBytes("UTF-8").length;
					++index;
				}
			}
			else if(currentBytesUsed > maxBytesLength)
			{
				while(currentBytesUsed > maxBytesLength)
				{
					--index;
					// Deleting from the end keeps index equal to the length of trimmedMsg.
					currentBytesUsed -= (Character.toString(trimmedMsg.charAt(index))).getBytes("UTF-8").length;
					trimmedMsg.delete(index, index+1);
				}
			}
		}
		catch (Exception e)
		{
			// On failure, whatever text was built so far is returned.
			e.printStackTrace();
		}
		return String.valueOf(trimmedMsg);
	}

	/**
	 * Returns the live table, so later setters still change what the caller holds.
	 */
	public Hashtable getHash()
	{
		return data;
	}

	/**
	 * Inner classes share the outer data table. Create them with push.new IOS().
	 */
	public class IOS
	{
		public void overRideWithLargeMessage(String msg)
		{
			if(msg != null)
			{
				// Null is ignored, so an earlier value survives.
				data.put("IOS.bigMsg",msg);
			}
		}

		/**
		*	0 : object is null or error
		*	1 : Success
		*	<0 : length of the object is greater than MAX_ADDINFO_LENGTH_IOS by this value
		*/
		public int setAdditionalInfo(Object info)
		{
			try
			{
				if(info == null)
				{
					return 0;
				}
				String strInfo = JSONDataWraper.getString(info);
				int mlen = strInfo.getBytes("UTF-8").length;
				if(mlen > MAX_ADDINFO_LENGTH_IOS)
				{
					return ((MAX_ADDINFO_LENGTH_IOS - mlen));
				}
				data.put("IOS.addInfo",strInfo);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				return 0;
			}
			return 1;
		}

		/**
		*	iOS specific method
		*	-1 : Error
		*	>0 : Space left for additional information
		*	<0 : length of the object is greater than MAX_ADDINFO_LENGTH_IOS by this value
		*/
		public int checkAdditionalInfoSize(Object info)
		{
			try
			{
				String strInfo = JSONDataWraper.getString(info);
				int mlen = strInfo.getBytes("UTF-8").length;
				return MAX_ADDINFO_LENGTH_IOS - mlen;
			}
			catch(Exception e)
			{
				return -1;
			}
		}

		/**
		*	Marks the push for background app refresh (content-available).
		*/
		public void enableBackgroundAppRefresh()
		{
			data.put("IOS.bgAppRefresh","true");
		}

		public void setCategory(String categoryId)
		{
			data.put("IOS.category",categoryId);
		}

		public void setTitle(String title)
		{
			data.put("IOS.title",title);
		}

		public void playCustomSound(String fileName)
		{
			data.put("IOS.soundfile",fileName);
		}

		/**
		 * The values list is optional. The key must not be null, since Hashtable rejects null
		 * values.
		 */
		public void setI18nMessage(String i18nMsgKey,ArrayList <String> i18nMsgValues)
		{
			data.put("IOS.I18nMsgKey",i18nMsgKey);
			if(i18nMsgValues != null)
			{
				data.put("IOS.I18nMsgValues",i18nMsgValues);
			}
		}

		public void suppressBadge()
		{
			data.put("IOS.suppressBadge","true");
		}

		public void silentPush()
		{
			data.put("IOS.isSilentPush","true");
		}

		/**
		*	Marks the notification content as mutable (mutable-content),
		*	so that the app's notification service extension may modify it.
	   */
		public void setMutableContent()
		{
		   data.put("IOS.mutableContent","true");
		}

		/**
		*	An identifier that can be used to relate multiple notifications into a group. 
		*/
		public void setThreadId(String threadId)
		{
			data.put("IOS.threadId",threadId);
		}

		public void setAlertTitle(String alertTitle)
		{
			if(alertTitle != null)
			{
				data.put("IOS.alertTitle",alertTitle);
			}
		}
	
		public void setAlertSubTitle(String alertSubTitle)
		{
			if(alertSubTitle != null)
			{
				data.put("IOS.alertSubTitle",alertSubTitle);
			}
		}

		/**
		*	A URL link that points to a media attachment, image, video, or GIF
		*/
		public void setMultiMediaInfo(String mediaUrl)
		{
			if(mediaUrl != null)
			{
				data.put("IOS.mmInfo",mediaUrl);
			}
		}
	}

	/**
	 * Android data goes under "AND.addInfo", separate from "addInfoCommon", so both entries can be
	 * set.
	 */
	public class Android
	{
		/**
		*	0 : object is null or error
		*	1 : Success
		*	<0 : length of the object is greater than MAX_ADDINFO_LENGTH_ANDROID by this value
		*/
		public int setAdditionalInfo(Object info)
		{
			try
			{
				if(info == null)
				{
					return 0;
				}
				String strInfo = JSONDataWraper.getString(info);
				int mlen = strInfo.getBytes("UTF-8").length;
				if(mlen > MAX_ADDINFO_LENGTH_ANDROID)
				{
					return ((MAX_ADDINFO_LENGTH_ANDROID - mlen));
				}
				data.put("AND.addInfo",strInfo);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				return 0;
			}
			return 1;
		}

		/**
		*	-1 : Error
		*	>0 : Space left for additional information
		*	<0 : length of the object is greater than MAX_ADDINFO_LENGTH_ANDROID by this value
		*/
		public int checkAdditionalInfoSize(Object info)
		{
			try
			{
				String strInfo = JSONDataWraper.getString(info);
				int mlen = strInfo.getBytes("UTF-8").length;
				return MAX_ADDINFO_LENGTH_ANDROID - mlen;
			}
			catch(Exception e)
			{
				return -1;
			}
		}

		public void setBaiduMsgType(int msgType)
		{
			// Baidu numbers are stored as decimal strings.
			data.put("baidu.msgType", ""+msgType);
		}

		public void setBaiduNotificationBuilderID(int ntfnBuilderId)
		{
			data.put("baidu.notification_builder_id", ""+ntfnBuilderId);
		}
		
		public void setBaiduNotificationBasicStyle(int ntfnBasicStyle)
		{
			data.put("baidu.notification_basic_style", ""+ntfnBasicStyle);
		}

		public void setBaiduNotificationOpenStyle(int openType)
		{
			data.put("baidu.open_type", ""+openType);
		}

		public void setBaiduOpenUrl(String openUrl)
		{
			data.put("baidu.openurl", openUrl);
		}

		public void setBaiduPackageContent(String pkgContent)
		{
			data.put("baidu.pkg_content", pkgContent);
		}

		public void setBaiduTitle(String baiduTitle)
		{
			data.put("baidu.title", baiduTitle);
		}
	}
	
	public class Windows
	{
		/*
		None | Alert | Available | Error | NewMessage | Paused | Playing | Unavailable
		*/
		public void setBadge( String badge )
		{
			data.put("WIN.badge",badge);
		}


		public void setRawData( Object rawData )
		{
			data.put("WIN.raw",JSONDataWraper.getString(rawData));
		}
		
		public void setSilentNotification( boolean silent )
		{
			data.put("WIN.silent",""+silent);
		}

		public void suppressPopup( boolean suppresspopup )
		{
			data.put("WIN.suppressPopup",""+suppresspopup);
		}

		public void setTitle( String title )
		{
			data.put("WIN.title",title);
		}

		/**
		ToastImageAndText01| ToastImageAndText02 | ToastImageAndText03 | ToastImageAndText04 | ToastText01 | ToastText02 
		| ToastText03 | ToastText04
		*/
		public void setToastTemplate( String toastTemplate )
		{
			data.put("WIN.toastTemplate",toastTemplate);
		}

		public void setToastImage( String toastImage )
		{
			data.put("WIN.toastImage",toastImage);
		}

		public void setToastData( String toastData )
		{
			// A single string is wrapped in a one-element list, so "WIN.toastData" always holds a
			// list.
			ArrayList <String>tdata = new ArrayList<String>();
			tdata.add( toastData );
			data.put("WIN.toastData",tdata);
		}

		public void setToastData( ArrayList <String>toastData )
		{
			data.put("WIN.toastData",toastData);
		}

		public void setTag( String tag )
		{
			data.put("WIN.tag",tag);
		}
		
		public void setGroup( String group )
		{
			data.put("WIN.group",group);
		}

		/**
		 * Only non-null group and tag are written. "WIN.deleteAllToastNtfn" appears only when
		 * deleteAll is true, while the delete marker is always set.
		 */
		public void deleteNotification( String group, String tag, boolean deleteAll )
		{
			if ( group != null )
			{
				data.put("WIN.group",group);
			}

			if ( tag != null )
			{
				data.put("WIN.tag",tag);
			}

			if ( deleteAll )
			{
				data.put("WIN.deleteAllToastNtfn","" + deleteAll);
			}

			data.put("WIN.isDeleteToastNtfn","true");
		}

		public void setTileVersion( int tileVersion )
		{
			data.put("WIN.tileVersion",""+tileVersion);
		}

		/*
		TileWideBlockAndText01 | TileWideBlockAndText02 | TileWideImageAndText01 | TileWideImageCollection | 
		TileWideText01 to TileWideText10 | TileWideSmallImageAndText01 to TileWideSmallImageAndText05 | TileSquareImage | 
		TileSquareBlock | TileSquareText01 to TileSquareText04 | TileSquarePeekImageAndText01 to TileSquarePeekImageAndText04 | 
		(wide & square) TileSquareBlock | TileSquareText01 | TileSquareImage | TileSquarePeekImageAndText04 | TileSquarePeekImageAndText02
		*/
		public void setTileTemplate( ArrayList <String>tileTemplateList )
		{
			data.put("WIN.tileTemplate",tileTemplateList);
		}
		
		public void setTileData( String tileText )
		{
			// Wrapped in a list so both overloads store the same shape.
			ArrayList <String>tdata = new ArrayList<String>();
			tdata.add( tileText );
			data.put("WIN.tileText",tdata);
		}
		
		public void setTileData( ArrayList <String>tileText )
		{
			data.put("WIN.tileText",tileText);
		}
		
		public void setTileImage( String tileImage )
		{
			ArrayList <String>timage = new ArrayList<String>();
			timage.add( tileImage );
			data.put("WIN.tileImage",timage);
		}
		
		public void setTileImage( ArrayList <String>tileImage )
		{
			data.put("WIN.tileImage",tileImage);
		}
	}
}
