/*
 * Builds the request URLs for a content catalogue service and a wallet service by joining fixed
 * query fragments with device and purchase values. The base addresses come from system properties
 * when the class loads, and the static URL prefixes are joined from them right away. Device
 * details stay null until initalize fills them and rebuilds the shared query suffixes. The
 * purchase and library builders add their parameters to the wallet or catalogue base. encode and
 * parseDate are formatting helpers for the values put into those URLs.
 */
package com.sf.utils;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.v7.app.ActionBarActivity;

import com.calvanor.activation.ActivationUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class URLutils 
{
	/**
	 * The system property is read once, when the class loads, with the literal address as the
	 * fallback. Fields built from mBase below keep whatever value it had at that moment.
	 */
	public static String  mBase = System.getProperty("biscoot.catalog", "http://app.service.example");
	public static String catidAudio = "583";
	public static String catidBook = "584";
	public static String cateARecomm = "591";
	public static String cateERecomm = "592";
	public static String TopTitleAudio = "593";
	public static String mPID = "Pid=38";
	public static String portalid = "portalid=38";
	public static String TopTitleBook = "594";
	public static String URL_TRANSACTION = System.getProperty("biscoot.wallet", "http://account.service.example/wallet/TransactionListener?");
	/**
	 * This works only because mBase is declared above it; static fields are set in the order they
	 * appear.
	 */
	public static String mBaseURL = mBase + "/mobsvc/mobsf.svc/xmlservice/actionlistner?method=";
	public static String getGenre = "getgenre";
	public static String getLanguage = "getlanguage";
	public static String gethomecontent = "gethomecontent&cflag=5243942&catid=";
	public static String getRecommendation = "getcontent&"+mPID+"&&pageno=1&cflag=131073126";
	public static String getMore = "getcontent&pageno=1";
	public static String searchTag = mBase + "/svc/WebSF.svc/xmlservice/GetSearchKey?"+mPID+"&Pageno=1&Records=10&apikey=YOUR_API_KEY";
	public static String Make;
	public static String Model;
	public static String Msidn;
	public static String DEVICEID;
	/**
	 * When the class loads, DEVICEID, Msidn, Make and Model are still null, so this suffix
	 * contains the literal text "null" until initalize replaces it.
	 */
	public static String mLastCommon = "&"+mPID+"&DeviceId="+(DEVICEID)+"&Msisdn="+Msidn+"&Make="+Make+"&Model="+Model+"&apikey=YOUR_API_KEY";
	public static String mLastCommonWithoutPID = "&cflag=1049638&DeviceId="+(DEVICEID)+"&Msisdn="+Msidn+"&Make="+Make+"&Model="+Model+"&apikey=YOUR_API_KEY";
	public static String apiKey = "&apikey=YOUR_API_KEY";
	public static String getGenereContent = "getcontent&"+mPID+"&cflag=131073126&pageno=1&gid=";
	public static String getSearchContent = mBaseURL + "getsearchcontent&cflag=131073126&pageno=1&records=0&stext=";
	public static String getLimitedSearchContent = mBaseURL + "getsearchcontent&cflag=131073126&pageno=1&stext=";
	public static String totalRecords = "&records=";
	public static String getContentDetails = mBaseURL + "getcontentdetails";
	public static String AnalyticID = "YOUR_ANALYTICS_ID";
	public static String screen = "Screen";
	public static String click = "Click";
	/**
	 * Reads the same property, with the same fallback, as URL_TRANSACTION.
	 */
	public static String mWalletBaseURL = System.getProperty("biscoot.wallet", "http://account.service.example/wallet/TransactionListener?");
	public static String mNetworkType;
	
	
	/**
	 * Call this before using mLastCommon or mLastCommonWithoutPID. Any URL built earlier keeps the
	 * "null" placeholders.
	 */
	public static void initalize(ActionBarActivity mActionBarActivity)
	{
		Make = Build.MANUFACTURER;
		Model = Build.MODEL;
		DEVICEID = ActivationUtil.getDeviceId(mActionBarActivity);
		mNetworkType = ActivationUtil.getAvailableNetworkType(mActionBarActivity);
		Msidn = ActivationUtil.getMsisdn(mActionBarActivity);
		// the suffixes were built when the class loaded, before these values were known
		mLastCommon = "&"+mPID+"&DeviceId="+encode(DEVICEID)+"&Msisdn="+encode(Msidn)+"&Make="+encode(Make)+"&Model="+encode(Model)+"&apikey=YOUR_API_KEY";
		mLastCommonWithoutPID = "&cflag=1049638&DeviceId="+encode(DEVICEID)+"&Msisdn="+encode(Msidn)+"&Make="+encode(Make)+"&Model="+encode(Model)+"&apikey=YOUR_API_KEY";
	}
	
	
	/**
	 * The parameters Make and Model hide the static fields of the same names, so the values passed
	 * in are used rather than those from initalize.
	 */
	public static String getMisOfGooglePurchase(String BookID,String BookName,String type,String Price,String Msisdn,String Make,String Model,String deviceid,String OperatorSignal,String TransactionID)
	{
		String mURL = mBase + "/svc/WebSF.svc/xmlservice/AddMisTrans?apikey=YOUR_API_KEY&MisInfo=";
		// Values go into the XML without escaping, and deviceid fills both the EmailID and
		// deviceid elements.
		String mXML = "<Mis><ContentID>"+BookID+"</ContentID><ContentType>"+type+"</ContentType><Activity>D</Activity><PortalID>24</PortalID><IPAddress>NA</IPAddress>"
						+ "<Msisdn>"+Msisdn+"</Msisdn><Make>"+Make+"</Make><Model>"+Model+"</Model>"
						+ "<EmailID>"+deviceid+"</EmailID><UserName>NA</UserName><OperatorSignal>"+OperatorSignal+"</OperatorSignal><CntCatID>409</CntCatID><deviceid>"+deviceid+"</deviceid>"
						+ "<contentname>"+BookName+"</contentname><contenttypeid>12</contenttypeid><uagent>NA</uagent>"
						+ "<CatName>Books</CatName><FbToken>NA</FbToken><UserType>2</UserType><PlanID>74</PlanID>"
						+ "<PlanName>GAMESAPP50</PlanName><Price>"+Price+"</Price><Transid>"+TransactionID+"</Transid><ByType>P</ByType>"
						+ "<Credit>0</Credit><Bundleid>0</Bundleid><Bundlename>NA</Bundlename><Bundleprice>0</Bundleprice>"
						+ "<Appsbaseprice>"+Price+"</Appsbaseprice><Bundlediscount>0</Bundlediscount><Packtype>N</Packtype><OfferPrice>0.00</OfferPrice>"
						+ "<OfferId>0</OfferId><OfferType></OfferType><OfferName>NA</OfferName><OfferMinutes>0</OfferMinutes><MinutesValidity>0</MinutesValidity></Mis>";
		try {
			// The whole XML document becomes one encoded query value after MisInfo=. If encoding
			// fails, the raw XML is appended instead.
			mXML = URLEncoder.encode(mXML, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		mURL = mURL + mXML;
		return mURL;
	}
	
	
	public static String getMISGooglePurchaseToMainServer(String Amount,String ProductID,String TransID,String productName,
			String deviceidPara,String msisdn,String make,String model,String OS)
	{
		// Parameters are inserted exactly as given. Any value with spaces or reserved characters
		// must already be encoded, for example with encode.
		String mMisToUpdate = 
				mWalletBaseURL+
				"servicename=updatelib&"+
				portalid+
				"&reqchannel=3&"+
				"respmode=1&"+
				"userid=NA&"+
				"amount="+Amount+"&"+
				"reqdesc=EBookPurchase&"+
				"mtransid="+TransID+"&"+
				"contentid="+ProductID+"&"+
				"contentname="+productName+"&"+
				"contenttype=NA&"+
				"contenttypeid=12&"+
				"deviceid="+deviceidPara+"&"+
				"msisdn="+msisdn+"&"+
				"make="+make+"&"+
				"model="+model+"&"+
				"operator=NA&"+
				"operatorsignal="+OS;
				return mMisToUpdate;
	}
	
	public static String getRestoreCheckURL(String deviceidPara)
	{
		// The device ID is appended without encoding, as the last parameter.
		String mURL = mWalletBaseURL+"servicename=getlib&"+portalid+"&reqchannel=3&respmode=1&userid=NA&reqdesc=EBookLibrary&deviceid="+deviceidPara;
		return mURL;
	}
	
	public static String encode(String text)
	{
		if(text == null)
			return null;
		try {
			// URLEncoder uses form encoding: "Galaxy S4" becomes "Galaxy+S4", not "Galaxy%20S4".
			text = URLEncoder.encode(text,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// Fallback that escapes only spaces and leaves every other character unchanged.
			text = text.replace(" ", "%20");
		}
		return text;
	}
	
	
	@SuppressLint("SimpleDateFormat") public static String parseDate(String publishedDate)
	{
		String mFinaldate = publishedDate;
		DateFormat formatter = new SimpleDateFormat("MMM d, yyyy");
	    try {
	        // The input is parsed by the deprecated Date(String) constructor and rewritten as an
	        // abbreviated month, an unpadded day and a four-digit year, using the default locale.
	        // If parsing throws, the original string is returned unchanged.
	        mFinaldate = formatter.format(new Date(publishedDate));

	    } catch (Exception e) {
	        e.printStackTrace();
	    }
		
		return mFinaldate;
	}
	
	
}
