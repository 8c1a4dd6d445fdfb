/*
 * Parses a regional settings XML stream into a RegionalConfigDataModel. The model holds general
 * app settings, per-language URL and terms data, height/weight/stride input ranges, and
 * incoming-notification items with their localized names. handleStartTag dispatches on each tag
 * name and writes scalar values straight into generalSettings or regionalLanguageData. Flags and
 * enums (inLanguage, inContentLanguage, termsType, inputMode, incomingNotify, targetOsAndroid)
 * record which enclosing section is open, so nested tags such as height, name or the _body tags
 * are read by context. handleEndTag closes those sections and commits the objects built under
 * them, and parseToDataModel5 expands the collected URLs per language after the parse.
 */
package app.updateinfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

import app.data2.AppSettings;
import app.data2.DefaultValues;
import app.data2.HeightRange;
import app.data2.LanguageEntry;
import app.data2.LanguageInfo;
import app.data2.RegionalConfigDataModel;
import app.data2.RegionalUrls;
import app.data2.StrideRangeModel;
import app.data2.WeightRangeModel;
import app.debuglog.DebugLog;

/**
* 地域別の個別設定を取得するクラスです。
*/
class RegionalInfoConfigParser extends BaseParser {
    private static final String TAG = DebugLog.buildTag(RegionalInfoConfigParser.class);

    /**
     * Says which of the three sections holding height and weight tags is open, and so whether
     * those tags set a default unit, feed a range record, or set a selectable unit.
     */
    private enum UserInputMode {
        USER_INPUT_DEFAULT,
        USER_INPUT_RANGE,
        USER_SELECT_UNIT
    }

    /**
     * Chooses which map a following _body tag is stored in; it is null outside both terms
     * sections.
     */
    private enum TermsOfUseType {
        TERMS_OF_USE,
        TARMS_OF_USE_CLOUD
    }

    /**
     * Null outside userInputDefault, userInputRange and appSetting; handleEndTag clears it when
     * the section closes.
     */
    private UserInputMode inputMode = null;

    /**
     * Scratch values for the range record being read, filled by unit, min, max and default start
     * tags and turned into a record at the height, weight or walkstride end tag.
     */
    private Integer unitId = null;
    private String maxValue = null;
    private String minValue = null;
    private String defaultValue = null;

    /**
     * True between language start and end; each child tag there is one app language code appended
     * to languages in document order.
     */
    private boolean inLanguage = false;
    private ArrayList<String> languages = new ArrayList<>();

    /**
     * Same as inLanguage but for content languages, which later decide who gets the terms and
     * privacy URLs.
     */
    private boolean inContentLanguage = false;
    private ArrayList<String> contentLanguages = new ArrayList<>();

    /**
     * True between incomingNotify start and end; the targetOS, notify, name, identifier and other
     * notification branches apply only while it is set.
     */
    private boolean incomingNotify = false;
    /**
     * Id of the open notify element, reused as the display order of each of its name entries.
     */
    private int notifyId;
    /**
     * Set by each targetOS element; while false, every notification child tag is skipped, so only
     * Android entries are collected.
     */
    private boolean targetOsAndroid;
    /**
     * Notification being built between notify start and end; it stays null when the target OS is
     * not Android, since the notify branch then creates nothing.
     */
    private LanguageInfo notifyItem;
    private LanguageEntry notifyName;
    /**
     * Normalised id attribute of the open incomingNotify, stamped as the languageId of every item
     * and name inside it.
     */
    private String incomingDefault;

    /**
     * Outputs filled across the whole parse: generalSettings and regionalLanguageData take single
     * values, while the lists grow with each committed record.
     */
    private AppSettings generalSettings = new AppSettings();
    private RegionalUrls regionalLanguageData = new RegionalUrls();
    private ArrayList<HeightRange> heightRanges = new ArrayList<>();
    private ArrayList<WeightRangeModel> weightRanges = new ArrayList<>();
    private ArrayList<StrideRangeModel> walkStrideRanges = new ArrayList<>();
    private ArrayList<LanguageInfo> notifyItems = new ArrayList<>();
    private ArrayList<LanguageEntry> notifyNames = new ArrayList<>();

    /**
     * Terms-of-use body texts keyed by the language prefix of their _body tag, with one map per
     * terms type.
     */
    private HashMap<String, String> termsOfUseBodies = new HashMap<>();
    private HashMap<String, String> termsOfUseCloudBodies = new HashMap<>();

    private TermsOfUseType termsType = null;

    /**
    * Instantiates a new Regional info config parser.
    *
    * @param stream InputStream
    */
    RegionalInfoConfigParser(InputStream stream) {
        super(stream);
        DebugLog.logVerbose(TAG, "RegionalInfoConfigParser()");
    }

    /**
     * Builds one RegionalUrls per language in the union of languages and contentLanguages: app
     * languages first, then content languages not already present. App languages get the update
     * messages and notice URLs, and content languages get the terms and privacy URLs, each URL
     * made by replaceLanguage from the base template. Example: languages [en, ja] and
     * contentLanguages [ja, fr] give en with messages and notice URLs only, ja with all fields,
     * and fr with terms and privacy URLs only.
     */
    private ArrayList<RegionalUrls> createRegionalLanguageData(
        RegionalUrls baseUrlData,
        Map<String, String> termsOfUseBody,
        Map<String, String> termsOfUseCloudBody
    ) {
        DebugLog.logVerbose(TAG, "createRegionalLanguageData() start");

        ArrayList<RegionalUrls> localInfoUrls = new ArrayList<>();

        ArrayList<String> fullLanguages = new ArrayList<>();

        for (String lang : languages) {
            fullLanguages.add(lang);
        }

        // The contains check keeps duplicates out, so a language listed in both gets one entry
        // that combines both sets of fields.
        for (String lang : contentLanguages) {
            if (!fullLanguages.contains(lang)) {
                fullLanguages.add(lang);
            }
        }

        for (String lang : fullLanguages) {
            RegionalUrls urls = new RegionalUrls();
            urls.setLanguageId(lang);

            // Every field starts as an empty string, so fields outside this language's role are
            // empty rather than null.
            urls.setAppTermsUrl("");
            urls.setAppTermsUpdateMsg("");
            urls.setCloudTermsUrl("");
            urls.setCloudTermsUpdateMsg("");
            urls.setNoticeMessageUrl("");
            urls.setNoticeMessageDownload("");
            urls.setPrivacyUrl("");

            if (languages.contains(lang)) {
                // A language with no _body tag gets null from the map here rather than the empty
                // default.
                urls.setAppTermsUpdateMsg(termsOfUseBody.get(lang));
                urls.setCloudTermsUpdateMsg(termsOfUseCloudBody.get(lang));
                urls.setNoticeMessageUrl(replaceLanguage(baseUrlData.getNoticeMessageUrl(), lang));
                urls.setNoticeMessageDownload(replaceLanguage(baseUrlData.getNoticeMessageDownload(), lang));
            }

            if (contentLanguages.contains(lang)) {
                urls.setAppTermsUrl(replaceLanguage(baseUrlData.getAppTermsUrl(), lang));
                // The cloud terms URL is expanded only when termsOfUseCVer supplied a template;
                // otherwise the empty default stays.
                if (baseUrlData.getCloudTermsUrl() != null) {
                    urls.setCloudTermsUrl(replaceLanguage(baseUrlData.getCloudTermsUrl(), lang));
                }

                urls.setPrivacyUrl(replaceLanguage(baseUrlData.getPrivacyUrl(), lang));
            }

            localInfoUrls.add(urls);
        }

        DebugLog.logVerbose(TAG, "createRegionalLanguageData() end");
        return localInfoUrls;
    }

    @Override
    void handleStartTag(String tag) throws XmlPullParserException, IOException {
        DebugLog.logVerbose(TAG, "parseStartTag() start");

        DebugLog.logVerbose(TAG + "Nyu", "parseStartTag() tag = " + tag);

        // The area id is copied into every range record at its end tag, so residentArea must come
        // before userInputRange for those records to carry it.
        if (tag.equals("residentArea")) {
            generalSettings.setAreaId(readIntFromText());
        }
        else if (tag.equals("language")) {
            inLanguage = true;
        }
        else if (tag.equals("contentLanguage")) {
            inContentLanguage = true;
        }
        else if (tag.equals("contact")) {
            generalSettings.setContactsEmail(readStringFromText());
        }
        else if (tag.equals("infoUrl")) {
            regionalLanguageData.setNoticeMessageUrl(readStringFromText());
        }
        else if (tag.equals("infoData")) {
            regionalLanguageData.setNoticeMessageDownload(readStringFromText());
        }
        else if (tag.equals("residentArea")) {
            generalSettings.setAreaId(readIntFromText());
        }
        else if (tag.equals("cloudUrl")) {
            generalSettings.setCloudUrl(readStringFromText());
        }
        else if (tag.equals("appID")) {
            generalSettings.setCloudAppId(readStringFromText());
        }
        else if (tag.equals("appKey")) {
            generalSettings.setCloudAppKey(readStringFromText());
        }
        else if (tag.equals("timeout")) {
            generalSettings.setCloudTimeout(readIntFromText());
        }
        else if (tag.equals("accountType")) {
            generalSettings.setCloudAccountType(readIntFromText());
        }
        else if (tag.equals("countryCode")) {
            generalSettings.setCloudCountryCode(readStringFromText());
        }
        else if (tag.equals("termsOfUse")) {
            termsType = TermsOfUseType.TERMS_OF_USE;
        }
        else if (tag.equals("termsOfUse_Cloud")) {
            termsType = TermsOfUseType.TARMS_OF_USE_CLOUD;
        }
        else if (tag.equals("termsOfUseVer")) {
            // The version attribute goes to generalSettings, while the element text is the URL
            // template later expanded per language.
            generalSettings.setAppTermsVersion(readStringFromAttribute("ver"));
            regionalLanguageData.setAppTermsUrl(readStringFromText());
        }
        else if (tag.equals("termsOfUseCVer")) {
            generalSettings.setCloudTermsVersion(readStringFromAttribute("ver"));
            regionalLanguageData.setCloudTermsUrl(readStringFromText());
        }
        else if (tag.endsWith("_body")) {
            // the part before "_" is the language code of the body text
            String targetTag = tag.split("_")[0];
            // The enclosing terms section picks the map, e.g. ja_body inside termsOfUse_Cloud is
            // stored under "ja" in termsOfUseCloudBodies.
            switch (termsType) {
                case TERMS_OF_USE:
                    termsOfUseBodies.put(targetTag, readStringFromText());
                    break;
                case TARMS_OF_USE_CLOUD:
                    termsOfUseCloudBodies.put(targetTag, readStringFromText());
                    break;
                default:
                    DebugLog.logVerbose(TAG, "parseStartTag() XmlPullParserException");
                    throw new XmlPullParserException("parseToDataModel() invalid place tag for letterBody");
            }
        }
        else if (tag.equals("privacyPolicyVer")) {
            // privacyPolicyVer and privacyPolicy both write the privacy URL template, so whichever
            // appears later in the document wins.
            regionalLanguageData.setPrivacyUrl(readStringFromText());
        }
        else if (tag.equals("privacyPolicy")) {
            String needAgree = "";
            try {
                needAgree = readStringFromAttribute("needAgree");
            }
            catch (XmlPullParserException xpe) {
                // missing attribute: treated as not required
            }
            // The check ignores case, so "yes" or "YES" gives 1 and any other value, including the
            // empty fallback, gives 0.
            if (needAgree.equalsIgnoreCase("Yes")) {
                generalSettings.setPrivacyPolicyNeedAgree(1);
            } else {
                generalSettings.setPrivacyPolicyNeedAgree(0);
            }
            regionalLanguageData.setPrivacyUrl(readStringFromText());
        }
        else if (tag.equals("userInputDefault")) {
            inputMode = UserInputMode.USER_INPUT_DEFAULT;
        }
        else if (tag.equals("userInputRange")) {
            inputMode = UserInputMode.USER_INPUT_RANGE;
        }
        else if (tag.equals("appSetting")) {
            inputMode = UserInputMode.USER_SELECT_UNIT;
        }
        else if (tag.equals("height")) {
            // In the default section the value sets the initial unit and in appSetting the
            // selectable unit; in the range section nothing is read here, because the record is
            // assembled at the end tag from the unit, min, max and default children.
            switch (inputMode) {
                case USER_INPUT_DEFAULT:
                    generalSettings.setHeightUnit(readHexFromText());
                    break;
                case USER_INPUT_RANGE:
                    break;
                case USER_SELECT_UNIT:
                    generalSettings.setSelectHeightUnit(readHexFromText());
                    break;
                default:
                    DebugLog.logVerbose(TAG, "parseStartTag() XmlPullParserException");
                    throw new XmlPullParserException("parseToDataModel() invalid place tag for height");

            }
        }
        else if (tag.equals("weight")) {
            switch (inputMode) {
                case USER_INPUT_DEFAULT:
                    generalSettings.setWeightUnit(readHexFromText());
                    break;
                case USER_INPUT_RANGE:
                    break;
                case USER_SELECT_UNIT:
                    generalSettings.setSelectWeightUnit(readHexFromText());
                    break;
                default:
                    DebugLog.logVerbose(TAG, "parseStartTag() XmlPullParserException");
                    throw new XmlPullParserException("parseToDataModel() invalid place tag for weight");
            }
        }
        else if (tag.equals("walkstride")) {
            // walkstride is accepted only inside userInputRange; inside the other two sections it
            // raises XmlPullParserException.
            switch (inputMode) {
                case USER_INPUT_RANGE:
                    break;
                default:
                    DebugLog.logVerbose(TAG, "parseStartTag() XmlPullParserException");
                    throw new XmlPullParserException("parseToDataModel() invalid place tag for walkstride");

            }
        }
        else if (tag.equals("default")) {
            // These scratch values are read wherever the tag appears and are consumed only by the
            // next range end tag.
            defaultValue = readStringFromText();
        }
        else if (tag.equals("unit")) {
            unitId = readHexFromText();
        }
        else if (tag.equals("min")) {
            minValue = readStringFromText();
        }
        else if (tag.equals("max")) {
            maxValue = readStringFromText();
        }
        else if (tag.equals("distance")) {
            // These unit selections are read wherever the tag appears, without looking at
            // inputMode.
            generalSettings.setSelectDistanceUnit(readHexFromText());
        }
        else if (tag.equals("bloodPressure")) {
            generalSettings.setSelectBpressureUnit(readHexFromText());
        }
        else if (tag.equals("bloodGlucose")) {
            generalSettings.setSelectBglucoseUnit(readHexFromText());
        }
        else if (tag.equals("firstday")) {
            generalSettings.setSelectFirstday(readIntFromText());
        }
        else if (tag.equals("networkSetting")) {
            generalSettings.setNetworkSetting(readIntFromText());
        }
        else if (tag.equals("temperature")) {
            generalSettings.setSelectTemperatureUnit(readHexFromText());
        }
        else if (tag.equals("startUpUrl")) {
            generalSettings.setStartupUrl(readStringFromText());
        }
        else if (tag.equals("backup")) {
            generalSettings.setSyncInterval(readIntFromText());
        }
        else if (tag.equals("mailAttachedType")) {
            generalSettings.setMailAttachedType(readIntFromText());
        }
        else if (tag.equals("contactEmailBodyResId")) {
            generalSettings.setContactEmailBodyResId(readStringFromText());
        }
        else if(tag.equals("incomingNotify")){
            // A numeric id is normalised through Integer.parseInt, so "007" becomes "7", while the
            // literal "def" is kept as is. Any other non-numeric id makes parseInt throw
            // NumberFormatException.
            String tmp = readStringFromAttribute("id");
            DebugLog.logVerbose(TAG+"Nyu", "parseStartTag() TAG_INCOMING_NOTIFY tmp = "+tmp);
            if(!tmp.equals("def")){
                tmp = String.valueOf(Integer.parseInt(tmp));
            }
            incomingDefault = tmp;
            incomingNotify = true;
        }
        else if(tag.equals("targetOS") && incomingNotify){
            // The type must equal "Android" exactly, case-sensitively; any other value turns off
            // collection until the next targetOS.
            if(!readStringFromAttribute("type").equals("Android")){
                targetOsAndroid = false;
                return;
            }
            targetOsAndroid = true;
        }
        else if(tag.equals("notify") && incomingNotify){
            // The notify id becomes the item's sort order and is kept in notifyId for the name
            // entries that follow.
            if(targetOsAndroid){
                notifyItem = new LanguageInfo();
                notifyItem.setLanguageId(incomingDefault);

                notifyId = readIntFromAttribute("id");
                notifyItem.setSortOrder(notifyId);
            }
        }
        else if(tag.equals("name") && incomingNotify){
            // Each name yields one LanguageEntry tied to the open notify through incomingDefault
            // and notifyId. Its item attribute is the language code, so this branch needs
            // notifyItem to have been created by an enclosing notify tag.
            if(targetOsAndroid){
                notifyName = new LanguageEntry();
                notifyName.setLanguageId(incomingDefault);
                notifyName.setDisplayOrder(notifyId);

                String def = readStringFromAttributeWithEmpty("default");
                DebugLog.logVerbose(TAG+"Nyu", "parseStartTag() def = "+def);

                String lang = readStringFromAttribute("item");
                notifyName.setLanguageCode(lang);

                // Unlike needAgree, this comparison is case-sensitive: only "Yes" sets the item's
                // default language.
                if(def.equals("Yes")){
                    notifyItem.setDefaultLang(lang);
                }

                String displayName  = readStringFromText();
                DebugLog.logVerbose(TAG+"Nyu", "parseStartTag() displayName = "+displayName);
                notifyName.setLanguageName(displayName);

                DebugLog.logVerbose(TAG+"Nyu", "parseStartTag() mRegionalIncomingNotifyLanguageData.getEquipmentId() = "+notifyName.getLanguageId());
                DebugLog.logVerbose(TAG+"Nyu", "parseStartTag() mRegionalIncomingNotifyLanguageData.getEquipmentId() = "+notifyName.getDisplayOrder());
                DebugLog.logVerbose(TAG+"Nyu", "parseStartTag() mRegionalIncomingNotifyLanguageData.getEquipmentId() = "+notifyName.getLanguageCode());
                DebugLog.logVerbose(TAG+"Nyu", "parseStartTag() mRegionalIncomingNotifyLanguageData.getEquipmentId() = "+notifyName.getLanguageName());
            }
        }
        else if(tag.equals("identifier") && incomingNotify){
            if(targetOsAndroid){
                notifyItem.setLanguageName(readStringFromText());
            }

        }
        else if(tag.equals("appPackageName") && incomingNotify){
            if(targetOsAndroid){
                notifyItem.setLanguageCode(readStringFromText());
            }

        }
        else if(tag.equals("category") && incomingNotify){
            if(targetOsAndroid){
                notifyItem.setDisplayOrder(readHexFromText());
            }

        }
        else if(tag.equals("priorityText") && incomingNotify){
            if(targetOsAndroid){
                // If reading the text fails, the display name is set to empty and
                // updateTagCount(3) is called, instead of aborting the parse.
                try {
                    notifyItem.setDisplayName(readStringFromText());
                }
                catch(XmlPullParserException xpe){
                    notifyItem.setDisplayName("");
                    updateTagCount(3);
                }
            }
        }
        else if(tag.equals("notifyEnable") && incomingNotify){
            if(targetOsAndroid){
                // Exactly "Yes" gives 1; any other text gives 0.
                if(readStringFromText().equals("Yes")){
                    notifyItem.setEnabledFlag(1);
                }else {
                    notifyItem.setEnabledFlag(0);
                }
            }
        }
        else if(tag.equals("order") && incomingNotify){
            if(targetOsAndroid){
                notifyItem.setStatus(readIntFromText());
            }

        }
        else if (inLanguage) {
            // Reached only by tags that no earlier branch matched, including a name tag outside
            // incomingNotify. Inside language each such child is one language code, and
            // default="Yes" in any case also makes it the default language.
            String isDefault = readStringFromAttribute("default");
            String lang = readStringFromText();
            languages.add(lang);
            if (isDefault.equalsIgnoreCase("Yes")) {
                generalSettings.setDefaultLanguage(lang);
            }
        }
        else if (inContentLanguage) {
            String isDefault = readStringFromAttribute("default");
            String lang = readStringFromText();
            contentLanguages.add(lang);
            if (isDefault.equalsIgnoreCase("Yes")) {
                generalSettings.setContentDefaultLanguage(lang);
            }
        }


        DebugLog.logVerbose(TAG, "parseStartTag() end");
    }

    @Override
    void handleEndTag(String tag) {
        DebugLog.logVerbose(TAG, "parseEndTag() start");

        // Clearing termsType ends body collection for the closed section.
        if (tag.equals("termsOfUse") ||
            tag.equals("termsOfUse_Cloud")) {
            termsType = null;
        }
        else if (tag.equals("userInputDefault") ||
            tag.equals("userInputRange") ||
            tag.equals("appSetting")) {

            inputMode = null;
        }
        else if (inputMode == UserInputMode.USER_INPUT_RANGE) {
            if (tag.equals("height")) {
                HeightRange tmpHeightRange = new HeightRange();
                tmpHeightRange.setAreaId(generalSettings.getAreaId());
                tmpHeightRange.setHeightRangeUnit(unitId);
                tmpHeightRange.setHeightRangeMin(minValue);
                tmpHeightRange.setHeightRangeMax(maxValue);
                tmpHeightRange.setHeightRangeDefault(defaultValue);
                heightRanges.add(tmpHeightRange);

                // Clearing the scratch values after each record keeps a later range from
                // inheriting a value its own element leaves out.
                unitId = null;
                minValue = null;
                maxValue = null;
                defaultValue = null;
            }
            else if (tag.equals("weight")) {
                WeightRangeModel tmpWeightRange = new WeightRangeModel();
                tmpWeightRange.setAreaId(generalSettings.getAreaId());
                tmpWeightRange.setWeightRangeUnit(unitId);
                tmpWeightRange.setWeightRangeMin(minValue);
                tmpWeightRange.setWeightRangeMax(maxValue);
                tmpWeightRange.setWeightRangeDefault(defaultValue);
                weightRanges.add(tmpWeightRange);

                unitId = null;
                minValue = null;
                maxValue = null;
                defaultValue = null;
            }
            else if (tag.equals("walkstride")) {
                StrideRangeModel tmpStrideRange = new StrideRangeModel();
                tmpStrideRange.setAreaId(generalSettings.getAreaId());
                tmpStrideRange.setStrideRangeUnit(unitId);
                tmpStrideRange.setStrideRangeMin(minValue);
                tmpStrideRange.setStrideRangeMax(maxValue);
                walkStrideRanges.add(tmpStrideRange);

                unitId = null;
                minValue = null;
                maxValue = null;
            }
        }
        else if(tag.equals("notify") && incomingNotify){
            // A notify skipped for a non-Android target leaves notifyItem null, so nothing is
            // added. Resetting it keeps a later skipped notify from adding the previous item
            // again.
            if(notifyItem != null){
                notifyItems.add(notifyItem);
            }
            notifyItem = null;
        }
        else if(tag.equals("name") && incomingNotify){
            if(notifyName != null){
                notifyNames.add(notifyName);
            }
            notifyName = null;
        }
        else if(tag.equals("incomingNotify")){
            incomingNotify = false;
        }
        else if (tag.equals("language")) {
            inLanguage =false;
        }
        else if (tag.equals("contentLanguage")) {
            inContentLanguage =false;
        }

        DebugLog.logVerbose(TAG, "parseEndTag() end");
    }

    /**
    * XMLを解析してRegionalConfigDataModelを返します。
    *
    * @return 解析データ regional config data model
    * @throws XmlPullParserException XmlPullParserException
    * @throws IOException            IOException
    */
    DefaultValues parseToDataModel5() throws XmlPullParserException, IOException {
        DebugLog.logVerbose(TAG, "parseToDataModel() start");

        parseToDataModelImpl();

        // URL expansion waits until the parse ends, because the languages, content languages and
        // terms bodies can appear anywhere in the document.
        ArrayList<RegionalUrls> regionalUrlList =
            createRegionalLanguageData(regionalLanguageData,
                                       termsOfUseBodies, termsOfUseCloudBodies);
        RegionalConfigDataModel dataModel = new RegionalConfigDataModel(
            generalSettings,
            regionalUrlList,
            heightRanges,
            weightRanges,
            walkStrideRanges,
            notifyItems,
            notifyNames);


        DebugLog.logVerbose(TAG, "parseToDataModel() end");
        return dataModel;
    }
}
