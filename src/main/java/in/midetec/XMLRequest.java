/*
 * Builds request documents for a GTSRequest XML interface as strings, with one static method per
 * request kind: event-data queries, named reports, and table reads, updates and inserts. Every
 * method makes its own Android XmlSerializer over a fresh StringWriter. It writes a GTSRequest
 * root whose command attribute picks the kind, then an Authorization element, then a body, and
 * returns the writer's text. Credentials come from the static Utility fields as they stand when
 * the method runs, except in GetDataDevice and GetDataAccount, which take them as arguments. The
 * loops turn the static name arrays, which no method here changes, into Field elements.
 */
package in.midetec;

import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * All members are static and the class keeps no per-call state between methods, so instances carry
 * nothing and each builder depends only on its arguments, the name arrays and the Utility fields.
 */
public class XMLRequest {
	
	/**
	 * Column names for the Device table request in GetDataDevice, written in this order as empty
	 * Field elements after the accountID field; 31 names here give 32 Field elements in all.
	 */
	private static String[] devices_xml = new String[]{"equipmentType","dcsConfigString",
		"deviceCode","vehicleID","registrationID","driverID",
		"driverStatus","fuelCapacity","speedLimitKPH",
		"ignitionIndex","lastBatteryLevel","lastFuelLevel",
		"lastOilLevel","lastFuelTotal","lastValidLatitude",
		"lastValidLongitude","lastValidHeading","lastValidSpeed",
		"lastDistanceKM","lastOdometerKM","lastIgnitionOnTime",
		"simPhoneNumber","smsEmail","lastStopTime",
		"lastStartTime","description","lastUpdateTime",
		"parkedLatitude","parkedLongitude","isActive","lastEngineHours"};
	
	/**
	 * Event field names sent by getPlayBack and getCurrentStatus, one empty Field element per
	 * entry in array order, 29 in all; adding or removing a name changes the fields requested by
	 * both methods at once.
	 */
	private static String[] event_xml = new String[]{"latitude", "longitude", "speedKPH", "odometerOffsetKM", "odometerKM",
			"city", "fuelLevel", "heading", "postalCode", "stateProvince", "country", "address",
			"analog0", "thermoAverage3", "satelliteCount", "attachType", "thermoAverage0", "thermoAverage1",
			"intakeTemp", "acceleration", "signalStrength", "batteryVolts", "batteryLevel", "coolantTemp",
			"sampleIndex", "analog3", "thermoAverage2", "fuelRemain", "engineHours"};
	
	/**
	 * Event field names sent by getAllVehicle and getFullLiveStatus; the loops emit one Field
	 * element per array entry, 37 in all, so every entry here, in this order, appears in the
	 * request exactly as listed.
	 */
	private static String[] event_more_xml = new String[]{
		"latitude", "longitude", "speedKPH", "streetAddress", "city", "stateProvince",
		"address", "postalCode", "stateProvince", "distanceKM", "odometerOffsetKM", "odometerKM",
		"speedLimitKPH", "fuelLevel", "idleHours", "engineHours", "engineOnHours", "sampleIndex",
		"dayDistanceKM", "dayIdleHours", "dayWorkHours", "dayEngineStarts",
		"heading","analog0","thermoAverage3",
		"satelliteCount","attachType","thermoAverage0",
		"thermoAverage1","intakeTemp","acceleration",
		"signalStrength","batteryLevel","coolantTemp",
		"thermoAverage2","fuelRemain","batteryVolts"};
			
	/**
	 * Geozone field names that createGeofence sets to the text "true"; the trailing comma in the
	 * initializer adds no element, so the array holds 7 names.
	 */
	private static String[] geovalues = new String[] {
		"reverseGeocode","arrivalZone","departureZone",
		"autoNotify","zoomRegion","fuelLevel2","analog3",
	};
	/**
	 * Builds an eventdata request for one device over a time range asking for the event_xml
	 * fields; unlike getCurrentStatus it writes no Limit or Ascending element, so the range alone
	 * bounds the result.
	 */
	public static String getPlayBack(String fromString,String tostring,String device_id){
		// Each call creates its own serializer and writer, so calls from different threads fill
		// separate buffers and never share output.
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			// Binds the writer first; every later write lands in this StringWriter, whose content
			// is what the method returns.
			serializer.setOutput(writer);
			// An empty namespace string gives plain, unprefixed element names such as GTSRequest.
			serializer.startTag("", "GTSRequest");
			 // XmlSerializer only accepts attributes right after startTag and before any text or
			 // child, so each attribute call must stay directly after its start tag.
			 serializer.attribute("", "command","eventdata");
			 serializer.startTag("", "Authorization");
			 // Account, user and password are read from Utility at call time; whatever those
			 // fields hold then, including an empty string, is written as is.
			 serializer.attribute("", "account",Utility.accountID);
			 serializer.attribute("", "user",Utility.userID);
			 serializer.attribute("", "password",Utility.password);
			 serializer.endTag("", "Authorization");
			 serializer.startTag("", "EventData");
			 serializer.startTag("", "Device");
			 // The serializer escapes markup characters in text, so a device id containing & or <
			 // still yields well-formed XML.
			 serializer.text(device_id);
			 serializer.endTag("", "Device");
			 serializer.startTag("", "TimeFrom");
			 // The timezone attribute is the same fixed string on both bounds; fromString and
			 // tostring are copied as text without parsing or checking that the start precedes the
			 // end.
			 serializer.attribute("", "timezone","GMT+05:30");
			 serializer.text(fromString);
			 serializer.endTag("", "TimeFrom");
			 serializer.startTag("", "TimeTo");
			 serializer.attribute("", "timezone","GMT+05:30");
			 serializer.text(tostring);
			 serializer.endTag("", "TimeTo");
			 // GPSRequired and StatusCode are always sent with the literal text "false" in this
			 // and the other eventdata builders.
			 serializer.startTag("", "GPSRequired");
			 serializer.text("false");
			 serializer.endTag("", "GPSRequired");
			 serializer.startTag("", "StatusCode");
			 serializer.text("false");
			 serializer.endTag("", "StatusCode");
			 // Writes one empty Field per event_xml entry with only a name attribute, e.g. the
			 // first is Field name="latitude".
			 for(int i=0;i<event_xml.length;i++){
				 serializer.startTag("", "Field");
				 serializer.attribute("", "name",event_xml[i]);
				 serializer.endTag("", "Field");
			 }
			 serializer.endTag("", "EventData");
			 serializer.endTag("", "GTSRequest");
			 // endDocument closes any still-open tags and flushes the serializer; without it the
			 // StringWriter could lack buffered output when toString is called.
			 serializer.endDocument();
		} catch (IOException e) {
			// On IOException the trace is printed and the method still returns whatever reached
			// the writer, so callers get a possibly incomplete string rather than an exception.
			e.printStackTrace();
		}
		// The output starts directly with the GTSRequest start tag because startDocument is never
		// called, so no XML declaration precedes it.
		return writer.toString();
	}
	
	/**
	 * Same eventdata request as getPlayBack for one device and time range, but with a single
	 * field, odometerKM, instead of the event_xml list.
	 */
	public static String getDailyDistance(String fromString,String tostring,String device_id){
		
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startTag("", "GTSRequest");
			 serializer.attribute("", "command","eventdata");
			 serializer.startTag("", "Authorization");
			 serializer.attribute("", "account",Utility.accountID);
			 serializer.attribute("", "user",Utility.userID);
			 serializer.attribute("", "password",Utility.password);
			 serializer.endTag("", "Authorization");
			 serializer.startTag("", "EventData");
			 serializer.startTag("", "Device");
			 serializer.text(device_id);
			 serializer.endTag("", "Device");
			 serializer.startTag("", "TimeFrom");
			 serializer.attribute("", "timezone","GMT+05:30");
			 serializer.text(fromString);
			 serializer.endTag("", "TimeFrom");
			 serializer.startTag("", "TimeTo");
			 serializer.attribute("", "timezone","GMT+05:30");
			 serializer.text(tostring);
			 serializer.endTag("", "TimeTo");
			 serializer.startTag("", "GPSRequired");
			 serializer.text("false");
			 serializer.endTag("", "GPSRequired");
			 serializer.startTag("", "StatusCode");
			 serializer.text("false");
			 serializer.endTag("", "StatusCode");
				 // The only Field element in this request; the server reply then carries just the
				 // odometerKM value per event.
				 serializer.startTag("", "Field");
				 serializer.attribute("", "name","odometerKM");
				 serializer.endTag("", "Field");
			 serializer.endTag("", "EventData");
			 serializer.endTag("", "GTSRequest");
			 serializer.endDocument();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return writer.toString();
		
	}
	/**
	 * Event data for every device in Utility.deviceDetails, in ascending order, limited to the
	 * last limit events, with event_xml fields.
	 */
	public static String getCurrentStatus(String fromString,String tostring,int limit){
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startTag("", "GTSRequest");
			 serializer.attribute("", "command","eventdata");
			 serializer.startTag("", "Authorization");
			 serializer.attribute("", "account",Utility.accountID);
			 serializer.attribute("", "user",Utility.userID);
			 serializer.attribute("", "password",Utility.password);
			 serializer.endTag("", "Authorization");
			 serializer.startTag("", "EventData");
			 // One Device element per entry of Utility.deviceDetails in list order, e.g. three
			 // entries give three Device elements before TimeFrom; an empty list leaves EventData
			 // with no Device element at all.
			 for(int i=0;i<Utility.deviceDetails.size();i++){
				 serializer.startTag("", "Device");
				 serializer.text(Utility.deviceDetails.get(i).deviceID);
				 serializer.endTag("", "Device");
			 }
			 serializer.startTag("", "TimeFrom");
			 serializer.attribute("", "timezone","GMT+05:30");
			 serializer.text(fromString);
			 serializer.endTag("", "TimeFrom");
			 serializer.startTag("", "TimeTo");
			 serializer.attribute("", "timezone","GMT+05:30");
			 serializer.text(tostring);
			 serializer.endTag("", "TimeTo");
			 // The type attribute "last" goes with the count text below; both must stay inside
			 // Limit, which sits after the time bounds.
			 serializer.startTag("", "Limit");
			 serializer.attribute("", "type","last");
			 // limit is the count for the Limit element; e.g. 1 gives "1".
			 serializer.text(""+limit);
			 serializer.endTag("", "Limit");
			 serializer.startTag("", "Ascending");
			 serializer.text("true");
			 serializer.endTag("", "Ascending");
			 serializer.startTag("", "GPSRequired");
			 serializer.text("false");
			 serializer.endTag("", "GPSRequired");
			 serializer.startTag("", "StatusCode");
			 serializer.text("false");
			 serializer.endTag("", "StatusCode");
			 for(int i=0;i<event_xml.length;i++){
				 serializer.startTag("", "Field");
				 serializer.attribute("", "name",event_xml[i]);
				 serializer.endTag("", "Field");
			 }
			 serializer.endTag("", "EventData");
			 serializer.endTag("", "GTSRequest");
			 serializer.endDocument();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return writer.toString();
	}
	/**
	 * Same multi-device request as getCurrentStatus, including the Limit of type "last" and
	 * ascending order, but it asks for the 37 event_more_xml fields instead of event_xml.
	 */
	public static String getAllVehicle(String fromString,String tostring,int limit){
		
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startTag("", "GTSRequest");
			 serializer.attribute("", "command","eventdata");
			 serializer.startTag("", "Authorization");
			 serializer.attribute("", "account",Utility.accountID);
			 serializer.attribute("", "user",Utility.userID);
			 serializer.attribute("", "password",Utility.password);
			 serializer.endTag("", "Authorization");
			 serializer.startTag("", "EventData");
			 // Device ids come from Utility.deviceDetails when the method runs, so the request
			 // covers whatever devices that list holds at that moment.
			 for(int i=0;i<Utility.deviceDetails.size();i++){
				 serializer.startTag("", "Device");
				 serializer.text(Utility.deviceDetails.get(i).deviceID);
				 serializer.endTag("", "Device");
			 }
			 serializer.startTag("", "TimeFrom");
			 serializer.attribute("", "timezone","GMT+05:30");
			 serializer.text(fromString);
			 serializer.endTag("", "TimeFrom");
			 serializer.startTag("", "TimeTo");
			 serializer.attribute("", "timezone","GMT+05:30");
			 serializer.text(tostring);
			 serializer.endTag("", "TimeTo");
			 serializer.startTag("", "Limit");
			 serializer.attribute("", "type","last");
			 // The int is turned into text by string concatenation with no range check, so 0 gives
			 // "0" and a negative value such as -5 is sent as "-5".
			 serializer.text(""+limit);
			 serializer.endTag("", "Limit");
			 serializer.startTag("", "Ascending");
			 serializer.text("true");
			 serializer.endTag("", "Ascending");
			 serializer.startTag("", "GPSRequired");
			 serializer.text("false");
			 serializer.endTag("", "GPSRequired");
			 serializer.startTag("", "StatusCode");
			 serializer.text("false");
			 serializer.endTag("", "StatusCode");
			 // One Field per event_more_xml entry, 37 elements written in array order.
			 for(int i=0;i<event_more_xml.length;i++){
				 serializer.startTag("", "Field");
				 serializer.attribute("", "name",event_more_xml[i]);
				 serializer.endTag("", "Field");
			 }
			 serializer.endTag("", "EventData");
			 serializer.endTag("", "GTSRequest");
			 serializer.endDocument();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return writer.toString();
	}
	
	/**
	 * Builds a report request named FuelRegisterDetail in xml format for the device group "All"
	 * over the given time range; report requests carry DeviceGroup or Device directly inside
	 * Report, with no Field list.
	 */
	public static String GetReportFuel(String fromString,String tostring){
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		
		try {
			serializer.setOutput(writer);
			serializer.startTag("", "GTSRequest");
			 serializer.attribute("", "command","report");
			 serializer.startTag("", "Authorization");
			 serializer.attribute("", "account",Utility.accountID);
			 serializer.attribute("", "user",Utility.userID);
			 serializer.attribute("", "password",Utility.password);
			 serializer.endTag("", "Authorization");
			 serializer.startTag("", "Report");
			 serializer.attribute("", "name","FuelRegisterDetail");
			 serializer.attribute("", "format","xml");
			 // DeviceGroup with the fixed text "All" takes the place of individual Device
			 // elements, so no device ids are read here.
			 serializer.startTag("", "DeviceGroup");
			 serializer.text("All");
			 serializer.endTag("", "DeviceGroup");
			 serializer.startTag("", "TimeFrom");
			 serializer.attribute("", "timezone","GMT+05:30");
			 serializer.text(fromString);
			 serializer.endTag("", "TimeFrom");
			 serializer.startTag("", "TimeTo");
			 serializer.attribute("", "timezone","GMT+05:30");
			 serializer.text(tostring);
			 serializer.endTag("", "TimeTo");
			 serializer.endTag("", "Report");
			 serializer.endTag("", "GTSRequest");
			 serializer.endDocument();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return writer.toString();
	}
	
	/**
	 * Same report shape as GetReportFuel, with the report name DistanceTraveled for the device
	 * group "All".
	 */
	public static String GetReportKms(String fromString,String tostring){
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		
		try {
			serializer.setOutput(writer);
			serializer.startTag("", "GTSRequest");
			 serializer.attribute("", "command","report");
			 serializer.startTag("", "Authorization");
			 serializer.attribute("", "account",Utility.accountID);
			 serializer.attribute("", "user",Utility.userID);
			 serializer.attribute("", "password",Utility.password);
			 serializer.endTag("", "Authorization");
			 serializer.startTag("", "Report");
			 serializer.attribute("", "name","DistanceTraveled");
			 serializer.attribute("", "format","xml");
			 serializer.startTag("", "DeviceGroup");
			 serializer.text("All");
			 serializer.endTag("", "DeviceGroup");
			 serializer.startTag("", "TimeFrom");
			 serializer.attribute("", "timezone","GMT+05:30");
			 serializer.text(fromString);
			 serializer.endTag("", "TimeFrom");
			 serializer.startTag("", "TimeTo");
			 serializer.attribute("", "timezone","GMT+05:30");
			 serializer.text(tostring);
			 serializer.endTag("", "TimeTo");
			 serializer.endTag("", "Report");
			 serializer.endTag("", "GTSRequest");
			 serializer.endDocument();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return writer.toString();
	}
	
	/**
	 * Builds a FleetMotion report for the group "All" over the time range; it is the only report
	 * builder here that adds an option attribute, set to "engine".
	 */
	public static String GetReportEngine(String fromString,String tostring){
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		
		try {
			serializer.setOutput(writer);
			serializer.startTag("", "GTSRequest");
			 serializer.attribute("", "command","report");
			 serializer.startTag("", "Authorization");
			 serializer.attribute("", "account",Utility.accountID);
			 serializer.attribute("", "user",Utility.userID);
			 serializer.attribute("", "password",Utility.password);
			 serializer.endTag("", "Authorization");
			 serializer.startTag("", "Report");
			 serializer.attribute("", "name","FleetMotion");
			 serializer.attribute("", "format","xml");
			 // The option attribute has to be written before the DeviceGroup child starts, since
			 // the serializer rejects attributes once a child tag is open.
			 serializer.attribute("", "option","engine");
			 serializer.startTag("", "DeviceGroup");
			 serializer.text("All");
			 serializer.endTag("", "DeviceGroup");
			 serializer.startTag("", "TimeFrom");
			 serializer.attribute("", "timezone","GMT+05:30");
			 serializer.text(fromString);
			 serializer.endTag("", "TimeFrom");
			 serializer.startTag("", "TimeTo");
			 serializer.attribute("", "timezone","GMT+05:30");
			 serializer.text(tostring);
			 serializer.endTag("", "TimeTo");
			 serializer.endTag("", "Report");
			 serializer.endTag("", "GTSRequest");
			 serializer.endDocument();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return writer.toString();
	}
	
	/**
	 * DistanceTraveled report for a single device: a Device element holding deviceID replaces the
	 * DeviceGroup used by GetReportKms.
	 */
	public static String GetReportKmsForOne(String fromString,String tostring,String deviceID){
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		
		try {
			serializer.setOutput(writer);
			serializer.startTag("", "GTSRequest");
			 serializer.attribute("", "command","report");
			 serializer.startTag("", "Authorization");
			 serializer.attribute("", "account",Utility.accountID);
			 serializer.attribute("", "user",Utility.userID);
			 serializer.attribute("", "password",Utility.password);
			 serializer.endTag("", "Authorization");
			 serializer.startTag("", "Report");
			 serializer.attribute("", "name","DistanceTraveled");
			 serializer.attribute("", "format","xml");
			 serializer.startTag("", "Device");
			 serializer.text(deviceID);
			 serializer.endTag("", "Device");
			 serializer.startTag("", "TimeFrom");
			 serializer.attribute("", "timezone","GMT+05:30");
			 serializer.text(fromString);
			 serializer.endTag("", "TimeFrom");
			 serializer.startTag("", "TimeTo");
			 serializer.attribute("", "timezone","GMT+05:30");
			 serializer.text(tostring);
			 serializer.endTag("", "TimeTo");
			 serializer.endTag("", "Report");
			 serializer.endTag("", "GTSRequest");
			 serializer.endDocument();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return writer.toString();
	}
	/**
	 * For the same arguments this writes exactly the same XML as GetReportKmsForOne: a
	 * DistanceTraveled report for the single device in id.
	 */
	public static String GetMapReportKms(String fromString,String tostring,String id){
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		
		try {
			serializer.setOutput(writer);
			serializer.startTag("", "GTSRequest");
			 serializer.attribute("", "command","report");
			 serializer.startTag("", "Authorization");
			 serializer.attribute("", "account",Utility.accountID);
			 serializer.attribute("", "user",Utility.userID);
			 serializer.attribute("", "password",Utility.password);
			 serializer.endTag("", "Authorization");
			 serializer.startTag("", "Report");
			 serializer.attribute("", "name","DistanceTraveled");
			 serializer.attribute("", "format","xml");
			 serializer.startTag("", "Device");
			 serializer.text(id);
			 serializer.endTag("", "Device");
			 serializer.startTag("", "TimeFrom");
			 serializer.attribute("", "timezone","GMT+05:30");
			 serializer.text(fromString);
			 serializer.endTag("", "TimeFrom");
			 serializer.startTag("", "TimeTo");
			 serializer.attribute("", "timezone","GMT+05:30");
			 serializer.text(tostring);
			 serializer.endTag("", "TimeTo");
			 serializer.endTag("", "Report");
			 serializer.endTag("", "GTSRequest");
			 serializer.endDocument();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return writer.toString();
	}
	
	/**
	 * Builds an EventDetail report in xml format for one device over the time range, with no field
	 * list, limit or ordering element.
	 */
	public static String GetReportDailyTravel(String fromString,String tostring,String device_id){
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		
		try {
			serializer.setOutput(writer);
			serializer.startTag("", "GTSRequest");
			 serializer.attribute("", "command","report");
			 serializer.startTag("", "Authorization");
			 serializer.attribute("", "account",Utility.accountID);
			 serializer.attribute("", "user",Utility.userID);
			 serializer.attribute("", "password",Utility.password);
			 serializer.endTag("", "Authorization");
			 serializer.startTag("", "Report");
			 serializer.attribute("", "name","EventDetail");
			 serializer.attribute("", "format","xml");
			 serializer.startTag("", "Device");
			 serializer.text(device_id);
			 serializer.endTag("", "Device");
			 serializer.startTag("", "TimeFrom");
			 serializer.attribute("", "timezone","GMT+05:30");
			 serializer.text(fromString);
			 serializer.endTag("", "TimeFrom");
			 serializer.startTag("", "TimeTo");
			 serializer.attribute("", "timezone","GMT+05:30");
			 serializer.text(tostring);
			 serializer.endTag("", "TimeTo");
			 serializer.endTag("", "Report");
			 serializer.endTag("", "GTSRequest");
			 serializer.endDocument();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return writer.toString();
	}


	/**
	 * Event data for a single device, limited to the last limit events in ascending order, with
	 * event_more_xml fields.
	 */
	public static String getFullLiveStatus(String fromString,
			String tostring, int limit, String deviceID) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startTag("", "GTSRequest");
			 serializer.attribute("", "command","eventdata");
			 serializer.startTag("", "Authorization");
			 serializer.attribute("", "account",Utility.accountID);
			 serializer.attribute("", "user",Utility.userID);
			 serializer.attribute("", "password",Utility.password);
			 serializer.endTag("", "Authorization");
			 serializer.startTag("", "EventData");
			 serializer.startTag("", "Device");
			 serializer.text(deviceID);
			 serializer.endTag("", "Device");
			 serializer.startTag("", "TimeFrom");
			 serializer.attribute("", "timezone","GMT+05:30");
			 serializer.text(fromString);
			 serializer.endTag("", "TimeFrom");
			 serializer.startTag("", "TimeTo");
			 serializer.attribute("", "timezone","GMT+05:30");
			 serializer.text(tostring);
			 serializer.endTag("", "TimeTo");
			 // Limit type "last" with the count from limit, e.g. 10 gives the text "10"; the value
			 // is passed through without validation.
			 serializer.startTag("", "Limit");
			 serializer.attribute("", "type","last");
			 serializer.text(""+limit);
			 serializer.endTag("", "Limit");
			 serializer.startTag("", "Ascending");
			 serializer.text("true");
			 serializer.endTag("", "Ascending");
			 serializer.startTag("", "GPSRequired");
			 serializer.text("false");
			 serializer.endTag("", "GPSRequired");
			 serializer.startTag("", "StatusCode");
			 serializer.text("false");
			 serializer.endTag("", "StatusCode");
			 // Writes the 37 event_more_xml names as empty Field elements, the same list
			 // getAllVehicle uses.
			 for(int i=0;i<event_more_xml.length;i++){
				 serializer.startTag("", "Field");
				 serializer.attribute("", "name",event_more_xml[i]);
				 serializer.endTag("", "Field");
			 }
			 serializer.endTag("", "EventData");
			 serializer.endTag("", "GTSRequest");
			 serializer.endDocument();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return writer.toString();
	}

	/**
	 * Builds a dbget on the Device table with partial="true". The three credentials come from the
	 * arguments rather than Utility, so the result depends only on what the caller passes.
	 */
	public static String GetDataDevice(String accoutID,String userID,String password){
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startTag("", "GTSRequest");
			 serializer.attribute("", "command","dbget");
			 serializer.startTag("", "Authorization");
			 // The same accoutID argument fills both the Authorization account attribute and the
			 // accountID Field below.
			 serializer.attribute("", "account",accoutID);
			 serializer.attribute("", "user",userID);
			 serializer.attribute("", "password",password);
			 serializer.endTag("", "Authorization");
			 serializer.startTag("", "Record");
			 serializer.attribute("", "table","Device");
			 serializer.attribute("", "partial","true");
			 // The accountID Field carries a value as the record key, while the Field elements
			 // that follow are empty and only name columns.
			 serializer.startTag("", "Field");
			 serializer.attribute("", "name","accountID");
			 serializer.text(accoutID);
			 serializer.endTag("", "Field");
			 // Appends the 31 devices_xml names after the key field, giving 32 Field elements
			 // inside Record.
			 for(int i=0;i<devices_xml.length;i++){
				 serializer.startTag("", "Field");
					 serializer.attribute("", "name",devices_xml[i]);
				 serializer.endTag("", "Field");
			 }
			 serializer.endTag("", "Record");
			 serializer.endTag("", "GTSRequest");
			 serializer.endDocument();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return writer.toString();
	}

	/**
	 * Builds a dbget on the Account table keyed only by accountID, with no column list and no
	 * partial attribute; credentials come from the arguments as in GetDataDevice.
	 */
	public static String GetDataAccount(String accoutID,String userID,String password){
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startTag("", "GTSRequest");
			 serializer.attribute("", "command","dbget");
			 serializer.startTag("", "Authorization");
			 serializer.attribute("", "account",accoutID);
			 serializer.attribute("", "user",userID);
			 serializer.attribute("", "password",password);
			 serializer.endTag("", "Authorization");
			 serializer.startTag("", "Record");
			 serializer.attribute("", "table","Account");
			 serializer.startTag("", "Field");
			 serializer.attribute("", "name","accountID");
			 serializer.text(accoutID);
			 serializer.endTag("", "Field");
			 serializer.endTag("", "Record");
			 serializer.endTag("", "GTSRequest");
			 serializer.endDocument();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return writer.toString();
	}
	/**
	 * Builds a dbput on the User table that writes newPassword for the current account and user.
	 * Authorization still carries the value Utility.password holds at call time, and this method
	 * does not change that field.
	 */
	public static String ChangePassword(String newPassword) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startTag("", "GTSRequest");
			 serializer.attribute("", "command","dbput");
			 serializer.startTag("", "Authorization");
			 serializer.attribute("", "account",Utility.accountID);
			 serializer.attribute("", "user",Utility.userID);
			 serializer.attribute("", "password",Utility.password);
			 serializer.endTag("", "Authorization");
			 serializer.startTag("", "Record");
			 serializer.attribute("", "table","User");
			 // accountID and userID come from Utility and give the key values of the User record
			 // being written.
			 serializer.startTag("", "Field");
			 serializer.attribute("", "name","accountID");
			 serializer.text(Utility.accountID);
			 serializer.endTag("", "Field");
			 serializer.startTag("", "Field");
			 serializer.attribute("", "name","userID");
			 serializer.text(Utility.userID);
			 serializer.endTag("", "Field");
			 serializer.startTag("", "Field");
			 serializer.attribute("", "name","password");
			 serializer.text(newPassword);
			 serializer.endTag("", "Field");
			 serializer.endTag("", "Record");
			 serializer.endTag("", "GTSRequest");
			 serializer.endDocument();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return writer.toString();
	}
	/**
	 * Builds a dbput on the Account table for Utility.accountID that writes the three contact
	 * fields from the arguments.
	 */
	public static String ChangeInfo(String name, String email, String phone) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startTag("", "GTSRequest");
			 serializer.attribute("", "command","dbput");
			 serializer.startTag("", "Authorization");
			 serializer.attribute("", "account",Utility.accountID);
			 serializer.attribute("", "user",Utility.userID);
			 serializer.attribute("", "password",Utility.password);
			 serializer.endTag("", "Authorization");
			 serializer.startTag("", "Record");
			 serializer.attribute("", "table","Account");
			 serializer.startTag("", "Field");
			 serializer.attribute("", "name","accountID");
			 serializer.text(Utility.accountID);
			 serializer.endTag("", "Field");
			 serializer.startTag("", "Field");
			 serializer.attribute("", "name","contactName");
			 // name, email and phone are written as text with markup escaped by the serializer,
			 // but are not otherwise checked or trimmed here.
			 serializer.text(name);
			 serializer.endTag("", "Field");
			 serializer.startTag("", "Field");
			 serializer.attribute("", "name","contactEmail");
			 serializer.text(email);
			 serializer.endTag("", "Field");
			 serializer.startTag("", "Field");
			 serializer.attribute("", "name","contactPhone");
			 serializer.text(phone);
			 serializer.endTag("", "Field");
			 serializer.endTag("", "Record");
			 serializer.endTag("", "GTSRequest");
			 serializer.endDocument();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return writer.toString();
	}
	/**
	 * Builds a dbput on the Device table with partial="true" that writes the search argument into
	 * dcsConfigString for the record keyed by the current account and deviceid.
	 */
	public static String updateImmoblize(String search, String deviceid) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startTag("", "GTSRequest");
			 serializer.attribute("", "command","dbput");
			 serializer.startTag("", "Authorization");
			 serializer.attribute("", "account",Utility.accountID);
			 serializer.attribute("", "user",Utility.userID);
			 serializer.attribute("", "password",Utility.password);
			 serializer.endTag("", "Authorization");
			 serializer.startTag("", "Record");
			 serializer.attribute("", "table","Device");
			 serializer.attribute("", "partial","true");
			 serializer.startTag("", "Field");
			 serializer.attribute("", "name","accountID");
			 serializer.text(Utility.accountID);
			 serializer.endTag("", "Field");
				 // deviceID and accountID together give the key of the Device record;
				 // dcsConfigString is the only non-key value sent.
				 serializer.startTag("", "Field");
				 serializer.attribute("", "name","deviceID");
				 serializer.text(deviceid);
				 serializer.endTag("", "Field");
				 serializer.startTag("", "Field");
				 serializer.attribute("", "name","dcsConfigString");
				 serializer.text(search);
				 serializer.endTag("", "Field");
			 serializer.endTag("", "Record");
			 serializer.endTag("", "GTSRequest");
			 serializer.endDocument();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return writer.toString();
	}
	/**
	 * Builds a dbget on the Geozone table with partial="true" and only the accountID key field, so
	 * no further filter or column list is sent.
	 */
	public static String GetGeofence() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startTag("", "GTSRequest");
			 serializer.attribute("", "command","dbget");
			 serializer.startTag("", "Authorization");
			 serializer.attribute("", "account",Utility.accountID);
			 serializer.attribute("", "user",Utility.userID);
			 serializer.attribute("", "password",Utility.password);
			 serializer.endTag("", "Authorization");
			 serializer.startTag("", "Record");
			 serializer.attribute("", "table","Geozone");
			 serializer.attribute("", "partial","true");
			 serializer.startTag("", "Field");
			 serializer.attribute("", "name","accountID");
			 serializer.text(Utility.accountID);
			 serializer.endTag("", "Field");
			 serializer.endTag("", "Record");
			 serializer.endTag("", "GTSRequest");
			 serializer.endDocument();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return writer.toString();
	}
	/**
	 * Builds a dbcreate that inserts a Geozone record named by geofence, centred on the given
	 * coordinates with seekBarValue as radius, plus fixed sortID, description and the geovalues
	 * flags.
	 */
	public static String createGeofence(String geofence, int seekBarValue,
			double latitude, double longitude) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startTag("", "GTSRequest");
			 serializer.attribute("", "command","dbcreate");
			 serializer.startTag("", "Authorization");
			 serializer.attribute("", "account",Utility.accountID);
			 serializer.attribute("", "user",Utility.userID);
			 serializer.attribute("", "password",Utility.password);
			 serializer.endTag("", "Authorization");
			 serializer.startTag("", "Record");
			 serializer.attribute("", "table","Geozone");
			 serializer.startTag("", "Field");
			 serializer.attribute("", "name","accountID");
			 serializer.text(Utility.accountID);
			 serializer.endTag("", "Field");
			 serializer.startTag("", "Field");
			 serializer.attribute("", "name","geozoneID");
			 serializer.text(geofence);
			 serializer.endTag("", "Field");
			 serializer.startTag("", "Field");
			 serializer.attribute("", "name","sortID");
			 // sortID is always written as "0" regardless of the arguments.
			 serializer.text("0");
			 serializer.endTag("", "Field");
			 serializer.startTag("", "Field");
			 serializer.attribute("", "name","latitude1");
			 // String.valueOf on a double uses Java's decimal form, e.g. 12.5 gives "12.5", while
			 // a value as small as 0.0001 gives "1.0E-4".
			 serializer.text(String.valueOf(latitude));
			 serializer.endTag("", "Field");
			 serializer.startTag("", "Field");
			 serializer.attribute("", "name","longitude1");
			 serializer.text(String.valueOf(longitude));
			 serializer.endTag("", "Field");
			 serializer.startTag("", "Field");
			 serializer.attribute("", "name","radius");
			 // The int radius is written as plain digits, e.g. 250 gives "250"; no unit conversion
			 // or range check happens here.
			 serializer.text(String.valueOf(seekBarValue));
			 serializer.endTag("", "Field");
			 serializer.startTag("", "Field");
			 serializer.attribute("", "name","description");
			 // Every geozone created by this method gets the same fixed description text.
			 serializer.text("Created from mobile app");
			 serializer.endTag("", "Field");
			 // Writes each of the 7 geovalues names as a Field with text "true", since
			 // String.valueOf(true) is "true".
			 for(int i=0;i<geovalues.length; i++){
				 serializer.startTag("", "Field");
				 serializer.attribute("", "name",geovalues[i]);
				 serializer.text(String.valueOf(true));
				 serializer.endTag("", "Field");
			 }
			 serializer.endTag("", "Record");
			 serializer.endTag("", "GTSRequest");
			 serializer.endDocument();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return writer.toString();
	}
	/**
	 * For the same arguments this builds exactly the same EventDetail report XML as
	 * GetReportDailyTravel, for one device over the given time range.
	 */
	public static String GetPlay(String fromString, String tostring,
			String device_id) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		
		try {
			serializer.setOutput(writer);
			serializer.startTag("", "GTSRequest");
			 serializer.attribute("", "command","report");
			 serializer.startTag("", "Authorization");
			 serializer.attribute("", "account",Utility.accountID);
			 serializer.attribute("", "user",Utility.userID);
			 serializer.attribute("", "password",Utility.password);
			 serializer.endTag("", "Authorization");
			 serializer.startTag("", "Report");
			 serializer.attribute("", "name","EventDetail");
			 serializer.attribute("", "format","xml");
			 serializer.startTag("", "Device");
			 // device_id is written as the only Device element, so one call covers exactly one
			 // device.
			 serializer.text(device_id);
			 serializer.endTag("", "Device");
			 serializer.startTag("", "TimeFrom");
			 serializer.attribute("", "timezone","GMT+05:30");
			 serializer.text(fromString);
			 serializer.endTag("", "TimeFrom");
			 serializer.startTag("", "TimeTo");
			 serializer.attribute("", "timezone","GMT+05:30");
			 serializer.text(tostring);
			 serializer.endTag("", "TimeTo");
			 serializer.endTag("", "Report");
			 serializer.endTag("", "GTSRequest");
			 serializer.endDocument();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return writer.toString();
	}
}
