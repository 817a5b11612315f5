/*
 * Names the four JSON keys of a location entry and writes a string value for each into the
 * matching CP_Location field, parsing the id as a long and the coordinates as doubles.
 */
package com.nortafen.m2m.internal.data;

public
enum CP_Location$Field
{
    location_id,
    chain_name,
    lat,
    lon;


    public void applyValue(String vStr, final CP_Location location)
    {
        /* the string "null" stands for a missing value */
        if ("null".equals(vStr))
        {
            vStr = null;
        }
        switch (this)
        {
            case location_id:	location.id = Long.parseLong(vStr); break;
            case chain_name:	location.name = vStr; break;
            case lat:			location.latitude = Double.parseDouble(vStr); break;
            case lon:			location.longitude = Double.parseDouble(vStr); break;
        }
    }
}
