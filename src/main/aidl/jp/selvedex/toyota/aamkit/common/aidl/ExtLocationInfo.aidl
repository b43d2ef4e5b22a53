package jp.selvedex.toyota.aamkit.common.aidl;
parcelable ExtLocationInfo;
