/*
 * Loads a resource stream as text and extracts the value named by a list of path elements,
 * returning it as a ResourceObject. read joins the stream's lines into one string, passes it to
 * readJSON, and closes the stream in finally. Any failure during reading or lookup is rethrown as
 * an IOException that carries the original exception's text. readJSON needs the whole text to be a
 * JSON object and descends one element per step.
 */
package com.pritavik.libraryblock.AccessBlock;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import javax.annotation.WillClose;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ResourceReader
{
    ResourceReader(){}

    @WillClose
    ResourceObject read(final InputStream data, final List<String> elements) throws IOException
    {
        // This check sits before the try, so its NullPointerException reaches the caller without
        // being wrapped.
        if (data == null || elements == null)
            throw new NullPointerException("Reading resource is == "+(data == null ? "null" : "ok")+" elements == "+(elements == null ? "null" : elements));

        try
        {
            BufferedReader reader = new BufferedReader(new InputStreamReader(data));

            StringBuilder sb = new StringBuilder();
            for (String line; (line = reader.readLine()) != null;)
                sb.append( line  ).append( '\n' );

            String res = sb.toString();

            return readJSON( res, elements );
        }
        catch (Exception e)
        {
            // This also wraps the NullPointerException and ClassCastException that readJSON raises
            // for missing elements or mismatched types.
            throw new IOException("EX: "+e.toString());
        }
        finally
        {
            data.close();
        }
    }

    private boolean isNumeric(final String s)
    {
        try
        {
            // Values like -1 count as numeric; 1.5, or values outside the int range, do not.
            Integer.parseInt( s );
            return true;
        }
        catch (Exception ignore) { return false; }
    }

    // numeric elements index into arrays, the others are object keys
    private ResourceObject readJSON(String data, List<String> elements)  throws JSONException
    {
        // The path is walked left to right; for example, elements items, 2, name take key items,
        // then index 2 of that array, then key name.
        boolean any_idx = false;

        Object res = new JSONObject( data );
        for (String element : elements)
        {
            Object object = null;
            boolean stop_by_notfound = false;

            if (isNumeric( element ))
                any_idx = true;

            if (any_idx)
            {
                if ( isNumeric( element ) )
                {
                    // If the current node is not a JSONArray when a numeric element arrives, this
                    // cast throws ClassCastException.
                    JSONArray ja = ((JSONArray) res);
                    int idx = Integer.parseInt( element );
                    // Out-of-range indices, negative ones included, count as not found rather than
                    // reaching JSONArray.get.
                    if ( idx >= ja.length() || idx < 0 )
                    {
                        stop_by_notfound = true;
                    } else
                        object = ja.get( idx );
                } else
                {
                    JSONObject jo = ((JSONObject) res);
                    if ( !jo.has( element ) )
                    {
                        stop_by_notfound = true;
                    } else
                        object = jo.get( element );
                }
            } else
            {
                JSONObject jo = ((JSONObject) res);
                if ( !jo.has( element ) )
                    stop_by_notfound = true;
                else
                    object = jo.get( element );
            }

            // A missing element ends the walk; the message shows the node where the lookup failed
            // and the full path.
            if ( stop_by_notfound )
                throw new NullPointerException( res + " not has element '"+element+"' with elements: "+elements );

            res = object;
        }

        if (res == null)
            throw new NullPointerException( "res == null, json: "+(new JSONObject( data )).toString()+" ; elements == "+elements );

        // The result is serialized again with toString, so a string leaf becomes its bare text
        // without quotes, while objects and arrays become JSON text that prepare can parse later.
        return new ResourceObject( res.toString() );
    }
}
