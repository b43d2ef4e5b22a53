/*
 * Maps the current display's pixel size to a screen-class code, reports the display density and
 * converts dp to pixels, and decides for each device model whether a launcher feature is enabled.
 * Screen class and density are read from the context's resource DisplayMetrics on every call.
 * Feature support asks FunctionSupport.pGetDeviceModelID for the current model ID on each call and
 * switches on it, so the answer follows whatever ID is stored or reported at that moment.
 */
package jp.selvedex.toyota.ToyotaLauncher.common;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtil {
        /**
         * Screen-class codes returned by getDefaultDisplay; each names a pixel length that selects
         * it, and LANDSCAPE_DEFAULT covers every size not listed.
         */
        public static final int LANDSCAPE_800 = 0x00;
        public static final int LANDSCAPE_854 = 0x01;
        public static final int LANDSCAPE_960 = 0x02;
        public static final int LANDSCAPE_1280 = 0x03;
        public static final int LANDSCAPE_1184 = 0x04;
        public static final int LANDSCAPE_1920 = 0x05;
        public static final int LANDSCAPE_1794 = 0x06;
        public static final int LANDSCAPE_DEFAULT = 0x07;
        /**
         * Feature codes tested by isFunctionSuppurt; a code not listed here falls to the final
         * else of each model group and gives false.
         */
        public static final int APP_SUPPORT_FUN_OPENING_MOVIE = 0x01;
        public static final int APP_SUPPORT_FUN_MAPICON_SHOW = 0x02;
        public static final int APP_SUPPORT_FUN_CONTACTS_TO_MAP = 0x03;
        public static final int APP_SUPPORT_FUN_JAPAN_DRIVING = 0x07;
        public static final int APP_SUPPORT_FUN_SNSMAP_SHOW = 0x08;

        /**
         * Either width or height may match, so the result does not depend on orientation. Checks
         * run top to bottom and the first match wins: a 1280x800 display returns LANDSCAPE_800,
         * not LANDSCAPE_1280. The lengths 1196, 1872 and 1776 share the codes of 1184, 1920 and
         * 1794.
         */
        public int getDefaultDisplay(Context context) {
        	DisplayMetrics mDisplay= new DisplayMetrics();
        	mDisplay = context.getResources().getDisplayMetrics();
        	int width = mDisplay.widthPixels;
        	int height = mDisplay.heightPixels;
        	if ((800 == width)||(800 == height)) {
        		return LANDSCAPE_800;
        	} else if((854 == width)||(854 == height)){
        		return LANDSCAPE_854;
        	} else if ((960 == width)||(960 == height)) {
        		return LANDSCAPE_960;
        	} else if ((1280 == width)||(1280 == height)) {
        		return LANDSCAPE_1280;
        	} else if ((1184 == width)||(1184 == height)||(1196 == width)||(1196 == height)) {
        		return LANDSCAPE_1184;
        	} else if ((1920 == width)||(1920 == height)||(1872 == width)||(1872 == height)) {
        		return LANDSCAPE_1920;
        	} else if ((1794 == width)||(1794 == height)||(1776 == width)||(1776 == height)) {
        		return LANDSCAPE_1794;
        	} else {
        		return LANDSCAPE_DEFAULT;
        	}
        }
        /**
         * Returns the dp scale factor, for example 2.0 where one dp spans two pixels.
         */
        public static float getDefaultDensity(Context context) {
        	DisplayMetrics mDisplay= new DisplayMetrics();
        	mDisplay = context.getResources().getDisplayMetrics();
        	return mDisplay.density;
        }

        /**
         * Returns true only when the current model ID is in one of the three groups below and that
         * group enables the feature code; unknown model IDs and unknown feature codes give false.
         */
        public static boolean isFunctionSuppurt(int nFunction)
        {
        	int iUseId = FunctionSupport.pGetDeviceModelID();

            // supported functions depend on the device model ID
            switch(iUseId)
            {
	            // First model group: opening movie, map icon and SNS map are enabled;
	            // contacts-to-map and Japan driving are not.
	            case 1:
	            case 4:
	            case 5:
	            case 6:
	            case 9:
	            case 10:
	            case 4097:
	            case 4098:
	            case 4099:
	            case 4100:
	            case 4101:
	            case 4102:
	            case 4103:
	            case 4104:
	            case 4105:
	            case 8193:
	            case 8196:
	            case 8199:
	            case 8200:
	                if (nFunction == APP_SUPPORT_FUN_OPENING_MOVIE) {
	                	return true;
	                } else if (nFunction == APP_SUPPORT_FUN_MAPICON_SHOW) {
	                	return true;
	                } else if (nFunction == APP_SUPPORT_FUN_CONTACTS_TO_MAP) {
	                	return false;
	                } else if (nFunction == APP_SUPPORT_FUN_JAPAN_DRIVING) {
	                	return false;
	                } else if (nFunction == APP_SUPPORT_FUN_SNSMAP_SHOW) {
	                	return true;
	                } else {
	                	return false;
	                }
	            // Second model group: only Japan driving is enabled.
	            case 2:
	            case 3:
	            case 7:
	            case 8:
	            case 769:
	            case 770:
	            	if (nFunction == APP_SUPPORT_FUN_OPENING_MOVIE) {
	            		return false;
	            	} else if (nFunction == APP_SUPPORT_FUN_MAPICON_SHOW) {
	            		return false;
	            	} else if (nFunction == APP_SUPPORT_FUN_CONTACTS_TO_MAP) {
	            		return false;
	            	} else if (nFunction == APP_SUPPORT_FUN_JAPAN_DRIVING) {
	                	return true;
	                } else {
	                	return false;
	                }
	            // Third model group: only Japan driving is enabled. It holds 8194, which is
	            // 0x2002, the ID FunctionSupport falls back to when no model ID is stored, so a
	            // device with no stored ID is treated as this group.
	            case 8194:
	            case 8195:
	            case 8961:
	            case 8962:
	            case 8963:
	            case 8964:
	            case 8965:
	            case 8966:
	            	if (nFunction == APP_SUPPORT_FUN_OPENING_MOVIE) {
	            		return false;
	            	} else if (nFunction == APP_SUPPORT_FUN_MAPICON_SHOW) {
	            		return false;
	            	} else if (nFunction == APP_SUPPORT_FUN_CONTACTS_TO_MAP) {
	            		return false;
	            	} else if (nFunction == APP_SUPPORT_FUN_JAPAN_DRIVING) {
	                	return true;
	                } else {
	                	return false;
	                }
                default :
                	return false;
            }

        }

        /**
         * Adding 0.5 before the int cast rounds positive results to the nearest pixel. For
         * example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5, where plain truncation would
         * give 4.
         */
        public static int dip2px(Context context, float dpValue) {
            final float scale = context.getResources().getDisplayMetrics().density;
            return (int) (dpValue * scale + 0.5f);
        }
}
