/*
 * Holds a category id and its per-language CategoryStringInfo list. The constructor starts with an
 * empty list, so addCategoryStringInfo works at once.
 */
package jp.selvedex.toyota.recommend;

import java.util.ArrayList;

public class CategoryItem {
	private String mCategoryID;
	private ArrayList<CategoryStringInfo> mCategoryStringInfoList;

	public String getmCategoryID() {
		return mCategoryID;
	}

	public void setmCategoryID(String mCategoryID) {
		this.mCategoryID = mCategoryID;
	}

	public ArrayList<CategoryStringInfo> getmCategoryStringInfoList() {
		return mCategoryStringInfoList;
	}

	/**
	 * Setting null here makes a later addCategoryStringInfo throw.
	 */
	public void setmCategoryStringInfoList(
			ArrayList<CategoryStringInfo> mCategoryStringInfoList) {
		this.mCategoryStringInfoList = mCategoryStringInfoList;
	}

	public void addCategoryStringInfo(CategoryStringInfo stringInfo) {
		mCategoryStringInfoList.add(stringInfo);
	}

	/**
	 * Copies the id and the same list reference into target. Both items then share one list, so
	 * adding through either shows in both.
	 */
	public void clone(CategoryItem target) {
		target.setmCategoryID(mCategoryID);
		target.setmCategoryStringInfoList(mCategoryStringInfoList);
	}

	public CategoryItem() {
		mCategoryStringInfoList = new ArrayList<CategoryStringInfo>();
	}
}
