/*
 * Holds one UHF module's configuration and carries it between processes as a Parcelable.
 * parseUHFModuleInfo reads an XML file and builds one instance for each module element from the
 * text of that element's child elements, logging every value. getModuleMap later splits the stored
 * module_map text into key/value pairs. writeToParcel and the Parcel constructor must handle the
 * fields in the same order, because CREATOR rebuilds objects through that constructor.
 */
package com.elmeno.uhf.lib.adapters;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UHFConfigInfo implements Parcelable {
    private static final String TAG = "NL_UHF/UHFConfigInfo";

	public String moduleType;
	/**
	 * Raw module_map text from the XML, such as "a:1,b:2". It is kept as one string so it can be
	 * written to a Parcel, and getModuleMap splits it on demand.
	 */
	private String sModuleMap;

	public String packageName;
	public String read_lock_action;
	public String settings_action;
	public String service_action;
	public String power_driver;
	public String serial_path;

	/**
	 * Splits the text on "," into entries, then splits each entry on ":" and keeps the first two
	 * parts. For example, "a:1,b:2" gives {a=1, b=2} and "a:1:x" gives {a=1}. If any entry has no
	 * value after a colon, index 1 is out of range and the catch returns null for the whole map.
	 * This also happens with an empty string, "a" or "a:". When a key repeats, its last value
	 * wins.
	 */
	public Map<String, String> getModuleMap() {
		if (sModuleMap != null) {
			try {
				Map<String, String> m = new HashMap<String, String>();
				String[] map = sModuleMap.split(",");
				for (String s : map) {
					String k = s.split(":")[0], v = s.split(":")[1];
					if (k != null) {
						m.put(k, v);
					} else {
						continue;
					}
				}
				return m;
			} catch (Exception e) {
				return null;
			}
		} else {
			return null;
		}
	}
	
	/**
	 * Returns null if the file does not exist or if any step fails. Otherwise it returns one entry
	 * for each module element, in document order, or an empty list if there are none.
	 */
	public static List<UHFConfigInfo> parseUHFModuleInfo(String filePath) {
		File f = new File(filePath);
		if (!f.exists()) {
			return null;
		}
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Do not expand entity references declared in the config file
		dbf.setExpandEntityReferences(false);
		InputStream in = null;
		try {
			DocumentBuilder builder = dbf.newDocumentBuilder();
			in = new FileInputStream(f);
			Document doc = builder.parse(in);
			Element root = doc.getDocumentElement();
			// getElementsByTagName matches module elements at any depth under the root, not only
			// direct children, and the child lookups below work the same way.
			NodeList list = root.getElementsByTagName("module");
			ArrayList<UHFConfigInfo> configList = new ArrayList<UHFConfigInfo>();
			for (int i = 0; i < list.getLength(); i++) {
				Element e = (Element) list.item(i);
				NodeList _module_map = e.getElementsByTagName("module_map");
				NodeList _package_name = e.getElementsByTagName("package");
				NodeList _read_lock_action = e.getElementsByTagName("read_lock_action");
				NodeList _settings_action = e.getElementsByTagName("settings_action");
				NodeList _service_action = e.getElementsByTagName("service_action");
				NodeList _power_driver = e.getElementsByTagName("power_driver");
				NodeList _serial_path = e.getElementsByTagName("serial_path");
				// item(0) takes the first matching element. If a module lacks that child, the
				// value is null and the getFirstChild call below throws NullPointerException. The
				// catch then makes the whole parse return null instead of skipping just that
				// module.
				Node tModuleMap = _module_map.item(0);
				Node tPackageName = _package_name.item(0);
				Node tReadLockAction = _read_lock_action.item(0);
				Node tSettingsAction = _settings_action.item(0);
				Node tServiceAction = _service_action.item(0);
				Node tPowerDriver = _power_driver.item(0);
				Node tSerialPath = _serial_path.item(0);
				
				// An element with no child node, such as <package/>, yields an empty string.
				// Otherwise only the first child's node value is used.
				String _moduleMap = tModuleMap.getFirstChild() == null? "":tModuleMap.getFirstChild().getNodeValue();
				String _packageName = tPackageName.getFirstChild() == null? "":tPackageName.getFirstChild().getNodeValue();
				String _readLockAction = tReadLockAction.getFirstChild() == null? "":tReadLockAction.getFirstChild().getNodeValue();
				String _settingsAction = tSettingsAction.getFirstChild() == null? "":tSettingsAction.getFirstChild().getNodeValue();
				String _serviceAction = tServiceAction.getFirstChild() == null? "":tServiceAction.getFirstChild().getNodeValue();
				String _powerDriver = tPowerDriver.getFirstChild() == null? "":tPowerDriver.getFirstChild().getNodeValue();
				String _serialPath = tSerialPath.getFirstChild() == null? "":tSerialPath.getFirstChild().getNodeValue();
				
				UHFConfigInfo info = new UHFConfigInfo();
				info.sModuleMap = _moduleMap;
				info.packageName = _packageName;
				info.read_lock_action = _readLockAction;
				info.settings_action = _settingsAction;
				info.service_action = _serviceAction;
				info.power_driver = _powerDriver;
				info.serial_path = _serialPath;
				
				android.util.Log.d(TAG, "----------------------------------------------------------------------------");
				android.util.Log.d(TAG, "UHF config module_map : " + _moduleMap);
				android.util.Log.d(TAG, "UHF config package_name : " + _packageName);
				android.util.Log.d(TAG, "UHF config read_lock_action : " + _readLockAction);
				android.util.Log.d(TAG, "UHF config settings_action : " + _settingsAction);
				android.util.Log.d(TAG, "UHF config service_action : " + _serviceAction);
				android.util.Log.d(TAG, "UHF config power_driver : " + _powerDriver);
	            android.util.Log.d(TAG, "UHF config serial_path : " + _serialPath);
				android.util.Log.d(TAG, "----------------------------------------------------------------------------");
				
				configList.add(info);
			}

			return configList;
		} catch (Exception e) {
			android.util.Log.w(TAG, "parse uhf module config failed", e);
			return null;
		} finally {
			// The stream is closed on both the success path and the failure path. A failure while
			// closing is only printed.
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parcel strings carry no names, so this write order must match the reads in the Parcel
		// constructor exactly. A new field has to go at the same position in both places.
		dest.writeString(moduleType);
		dest.writeString(sModuleMap);
		dest.writeString(packageName);
		dest.writeString(read_lock_action);
		dest.writeString(settings_action);
		dest.writeString(service_action);
		dest.writeString(power_driver);
		dest.writeString(serial_path);
	}

	public static final Parcelable.Creator<UHFConfigInfo> CREATOR = new Creator<UHFConfigInfo>() {
		@Override
		public UHFConfigInfo createFromParcel(Parcel source) {
			return new UHFConfigInfo(source);
		}

		@Override
		public UHFConfigInfo[] newArray(int size) {
			return new UHFConfigInfo[size];
		}
	};

	public UHFConfigInfo() {
		super();
	}
	
	/**
	 * CREATOR uses this to rebuild an instance, reading the fields in the order writeToParcel
	 * wrote them.
	 */
	public UHFConfigInfo(Parcel src) {
		this.moduleType = src.readString();
		this.sModuleMap = src.readString();
		this.packageName = src.readString();
		this.read_lock_action = src.readString();
		this.settings_action = src.readString();
		this.service_action = src.readString();
		this.power_driver = src.readString();
		this.serial_path = src.readString();
	}
}
