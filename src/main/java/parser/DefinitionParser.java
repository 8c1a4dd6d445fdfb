package parser;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

import app.data2.DefinitionDataModel;
import app.data2.DeviceListConfigDataModel;
import app.data2.IndexNameListModel;
import app.data2.RegionalConfigDataModel;
import app.data2.TerminalCustomConfigModel;
import app.data2.UnitNameListModel;
import app.data2.UpdateInfoDataModel;
import app.updateinfo.DefaultDefinitionConfigParser;
import app.updateinfo.DefaultUpdateInfoParser;
import app.updateinfo.PublicDeviceListConfigParser;
import app.updateinfo.PublicIndexNameListConfigParser;
import app.updateinfo.PublicRegionalInfoConfigParser;
import app.updateinfo.PublicTerminalCustomConfigParser;
import app.updateinfo.PublicUnitNameListConfigParser;
import app.device.DeviceDefinition;

/**
 * Reads each configuration file at a path through its parser. Every failure, a missing or
 * unreadable file included, comes out as XmlPullParserException.
 */
public class DefinitionParser {

    public DeviceListConfigDataModel parseDeviceList(String path) throws XmlPullParserException {
        try (InputStream in = new FileInputStream(path)) {
            return (DeviceListConfigDataModel) new PublicDeviceListConfigParser(in).parseToDataModel();
        } catch (IOException e) {
            throw new XmlPullParserException("IOException:" + e.getMessage());
        }
    }

    public TerminalCustomConfigModel parseTerminalConfig(String path) throws XmlPullParserException {
        try (InputStream in = new FileInputStream(path)) {
            return (TerminalCustomConfigModel) new PublicTerminalCustomConfigParser(in).parseToDataModel6();
        } catch (IOException e) {
            throw new XmlPullParserException("IOException:" + e.getMessage());
        }
    }

    public UpdateInfoDataModel parseUpdateInfo(String path) throws XmlPullParserException {
        try (InputStream in = new FileInputStream(path)) {
            return (UpdateInfoDataModel) new DefaultUpdateInfoParser(in).parseToDataModel8();
        } catch (IOException e) {
            throw new XmlPullParserException("IOException:" + e.getMessage());
        }
    }

    public IndexNameListModel parseIndexNameList(String path) throws XmlPullParserException {
        try (InputStream in = new FileInputStream(path)) {
            return (IndexNameListModel) new PublicIndexNameListConfigParser(in).parseToDataModel4();
        } catch (IOException e) {
            throw new XmlPullParserException("IOException:" + e.getMessage());
        }
    }

    public RegionalConfigDataModel parseRegionalConfig(String path) throws XmlPullParserException {
        try (InputStream in = new FileInputStream(path)) {
            return (RegionalConfigDataModel) new PublicRegionalInfoConfigParser(in).parseToDataModel5();
        } catch (IOException e) {
            throw new XmlPullParserException("IOException:" + e.getMessage());
        }
    }

    public UnitNameListModel parseUnitNameList(String path) throws XmlPullParserException {
        try (InputStream in = new FileInputStream(path)) {
            return (UnitNameListModel) new PublicUnitNameListConfigParser(in).parseToDataModel7();
        } catch (IOException e) {
            throw new XmlPullParserException("IOException:" + e.getMessage());
        }
    }

    /**
     * A key=value definition file with [section] headers, tagged with its equipment key.
     */
    public DefinitionDataModel parseDefinitionFile(String path, String key, boolean isModel) throws XmlPullParserException {
        DefinitionDataModel model = new DefaultDefinitionConfigParser(path).parse();
        model.setType(key);
        model.setIsModel(isModel);
        return model;
    }

    /**
     * The device info file: a JSON array of objects, one per device, whose values are read as
     * text.
     */
    public DeviceDefinition parseDeviceInfo(String path) throws XmlPullParserException {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                text.write(buffer, 0, n);
            }
            JSONArray array = new JSONArray(text.toString("UTF-8"));
            DeviceDefinition info = new DeviceDefinition();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                HashMap<String, String> device = new HashMap<String, String>();
                for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                    String name = keys.next();
                    device.put(name, object.getString(name));
                }
                info.getDevices().add(device);
            }
            return info;
        } catch (IOException | JSONException e) {
            throw new XmlPullParserException(e.getClass().getSimpleName() + ":" + e.getMessage());
        }
    }
}
