/*
 * Holds a country name, ISO code and region as plain strings, each null until set.
 */
package jp.selvedex.toyota.recommend;

public class Country {
    private String countryName = null;

    private String iSOcountryCode = null;
    private String region = null;

    public void setRegion( String region )
    {
        this.region = region;
    }

    public String getRegion( )
    {
        return region;
    }

    public void setISOcountryCode( String iSOcountryCode )
    {
        this.iSOcountryCode = iSOcountryCode;
    }

    public String getISOcountryCode( )
    {
        return iSOcountryCode;
    }

    public void setCountryName( String countryName )
    {
        this.countryName = countryName;
    }

    public String getCountryName( )
    {
        return countryName;
    }

    /**
     * Copies the three fields from the given country into this one and returns nothing; a null
     * argument throws.
     */
    public void clone( Country country )
    {
        setCountryName( country.getCountryName( ) );
        setISOcountryCode( country.getISOcountryCode( ) );
        setRegion( country.getRegion( ) );
    }
}
