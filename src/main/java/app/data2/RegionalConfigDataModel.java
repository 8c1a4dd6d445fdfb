/*
 * Gathers regional configuration into one object: app settings, regional URLs, height ranges,
 * weight and stride range models, and two language lists. The constructor takes every part at once
 * and stores each reference as given. Only the language info list is exposed through a getter.
 */
package app.data2;

import app.debuglog.DebugLog;
import java.util.ArrayList;

/**
 * リージョナル設定データモデル
 */
public class RegionalConfigDataModel extends DefaultValues {

    private static final String tag = DebugLog.buildTag(RegionalConfigDataModel.class);

    private AppSettings appSettings;
    private ArrayList<RegionalUrls> regionalUrls;
    private ArrayList<HeightRange> heightRanges;
    private ArrayList<WeightRangeModel> optionList;
    private ArrayList<StrideRangeModel> settingList;
    private ArrayList<LanguageInfo>languageInfos;
    private ArrayList<LanguageEntry>languageEntries;


    public RegionalConfigDataModel(
            AppSettings appSettings,
            ArrayList<RegionalUrls> regionalUrls,
            ArrayList<HeightRange> heightRanges,
            ArrayList<WeightRangeModel> optionList,
            ArrayList<StrideRangeModel> settingList,
            ArrayList<LanguageInfo>languageInfos,
            ArrayList<LanguageEntry>languageEntries){
        DebugLog.logVerbose(tag, "RegionalConfigDataModel() start");
        this.appSettings = appSettings;
        // Lists are kept by reference, so later changes the caller makes to them show through this
        // model.
        this.regionalUrls = regionalUrls;
        this.heightRanges = heightRanges;
        this.optionList = optionList;
        this.settingList = settingList;
        this.languageInfos = languageInfos;
        this.languageEntries = languageEntries;
        DebugLog.logVerbose(tag, "RegionalConfigDataModel() end");
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes this model's list; if
     * null was passed in, null comes back.
     */
    public ArrayList<LanguageInfo> getLanguageInfos() {
        return languageInfos;
    }
}
