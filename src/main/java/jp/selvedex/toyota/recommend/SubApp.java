/*
 * Holds two name strings and a comma separated launcherInvalidModel string, which is split into a
 * list that the two hasModel overloads scan.
 */
package jp.selvedex.toyota.recommend;

import java.util.ArrayList;
import java.util.List;

public class SubApp {
    List<String> launcherInvalidModelList = new ArrayList<String>();
    private String appName = null;
    private String appNameJP = null;
    private String launcherInvalidModel;


    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppNameJP(String appNameJP) {
        this.appNameJP = appNameJP;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppNameJP() {
        return appNameJP;
    }

    /**
     * A null argument is ignored and the earlier entries stay, whereas ImageAndText clears them
     * first.
     */
    public void setLauncherInvalidModel(String launcherInvalidModel) {
        if(launcherInvalidModel == null){
            return;
        }
        launcherInvalidModelList.clear();
        String cur = ApplicationInfomation.removeSpaces(launcherInvalidModel);
        String[] rm = cur.split(",");

        for (int i = 0; i < rm.length; i++) {
            String s = rm[i];
            launcherInvalidModelList.add(s);
        }
        this.launcherInvalidModel = launcherInvalidModel;
    }

    public String getLauncherInvalidModel() {
        return launcherInvalidModel;
    }

    /**
     * Compares entries as text, so "0x1A" and "0x1a" do not match.
     */
    public boolean hasModel(String modle) {
        for (int i = 0; i < launcherInvalidModelList.size(); i++) {
            String s = launcherInvalidModelList.get(i);
            if (s.equals(modle)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Always drops the first two characters before reading hex, so each entry needs a
     * two-character prefix such as "0x". "0x1A" matches 26, a shorter entry throws, and a non-hex
     * one throws NumberFormatException.
     */
    public boolean hasModel(int modle) {
        for (int i = 0; i < launcherInvalidModelList.size(); i++) {
            String s = launcherInvalidModelList.get(i);
            int temp = Integer.parseInt(s.subSequence(2, s.length()).toString(), 16);
            if (temp == modle) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies into the argument, which rebuilds its own model list from the raw string.
     */
    public void clone(SubApp subApp) {
        subApp.setAppName(getAppName());
        subApp.setAppNameJP(getAppNameJP());
        subApp.setLauncherInvalidModel(getLauncherInvalidModel());
    }
}
