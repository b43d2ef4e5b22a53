/*
 * Pairs one category name with a language code through plain getters and setters with no checks,
 * so either field may be null.
 */
package jp.selvedex.toyota.recommend;

public class CategoryStringInfo{
    private String ISOLaungageCode;
    private String CategoryName;

    public String getISOLaungageCode()
    {
        return ISOLaungageCode;
    }

    public void setISOLaungageCode( String isoLaungageCode )
    {
        ISOLaungageCode = isoLaungageCode;
    }

    public String getCategoryName()
    {
        return CategoryName;
    }

    public void setCategoryName( String categoryName )
    {
        CategoryName = categoryName;
    }

}
