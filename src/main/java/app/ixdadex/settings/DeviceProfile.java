package app.ixdadex.settings;

/**
 * Identifies the monitor and user of a session when its settings are encoded: the user hash, the
 * equipment group's category, included group and type, and the monitor's local name and address.
 * The encoder reads them as the profile fields it writes (library id, serial count, serial number,
 * model name, identifier, address).
 */
public class DeviceProfile {
    private String userHash;
    private int categoryId;
    private int internalClassfiedId;
    private String type;
    private String localName;
    private String address;

    public void setUserHash(String userHash) {
        this.userHash = userHash;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public void setInternalClassfiedId(Integer internalClassfiedId) {
        this.internalClassfiedId = internalClassfiedId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getLibraryId() {
        return categoryId;
    }

    public int getSerialCount() {
        return internalClassfiedId;
    }

    public String getSerialNumber() {
        return userHash;
    }

    public String getModelName() {
        return type;
    }

    public String getIdentifier() {
        return localName;
    }

    public String getAddress() {
        return address;
    }
}
