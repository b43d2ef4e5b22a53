/*
 * Holds a region name and its countries, storing its own copy of each country given to addCountry
 * so later edits to the caller's object do not reach it.
 */
package jp.selvedex.toyota.recommend;

import java.util.ArrayList;
import java.util.List;

public class Region {
    private String region = null;
    private List<Country> countryList = new ArrayList<Country>( );

    public void setRgeion( String region )
    {
        this.region = region;
    }

    public String getRegion( )
    {
        return region;
    }

    public void addCountry( Country country )
    {
        Country country1 = new Country( );
        country1.clone( country );
        countryList.add( country1 );
    }

    public List<Country> getCountryList( )
    {
        return countryList;
    }

    /**
     * Copies from the argument into this region, replacing the current country list with fresh
     * copies.
     */
    public void clone( Region region )
    {
        this.region = region.getRegion( );
        countryList.clear( );
        List<Country> temp = region.getCountryList( );
        for( int i = 0; i < temp.size( ); i++ )
        {
            Country country = new Country( );
            country.clone( temp.get( i ) );
            addCountry( country );
        }
    }
}
