/*
 * Wraps one serialized resource value, which is either plain text or JSON, and answers typed
 * lookups into it. prepare must run before any getter is used: it parses the text once, choosing
 * by its first character, into a JSONObject or JSONArray, and sets data_in_json. Each getter then
 * asserts JSON mode, walks a path of ResourceElement steps through elementObject and casts the
 * node it reaches. The storage that produced the object is attached afterwards through
 * rememberStorage.
 */
package com.pritavik.libraryblock.AccessBlock;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ResourceObject
{
    private String data;
    /**
     * Parsed root, either a JSONObject or a JSONArray; it stays null for plain data.
     */
    private Object json_link = null;
    private boolean data_in_json = false;

    private ResourceStorage storage = null;

    /**
     * Guards prepare so the text is parsed at most once per object.
     */
    private boolean was_prepare = false;

    ResourceObject(final String serialized_data)
    {
        convertSerializedResourceDataToJSONString( serialized_data );
    }

    private void convertSerializedResourceDataToJSONString(final String serialized_data)
    {
        data = serialized_data;
    }

    @Override
    public String toString()
    {
        return data;
    }

    void prepare() throws JSONException
    {
        if (! was_prepare)
        {
            was_prepare = true;

            // Text that opens with neither a brace nor a bracket, such as hello or 42, stays plain
            // data and is not parsed.
            if (!data.startsWith("{") && !data.startsWith("["))
            {
                data_in_json = false;
                return;
            }

            // For example, {"a":1} becomes a JSONObject and [1,2] becomes a JSONArray; malformed
            // text throws JSONException here, and because was_prepare is already set, a later call
            // does not parse again.
            if (data.startsWith("{"))
                json_link = new JSONObject( data );

            if (data.startsWith("["))
                json_link = new JSONArray( data );

            data_in_json = true;
        }
    }

    private void assertJSONData() throws JSONException
    {
        if (!data_in_json)
            throw new JSONException("plain data, assumed json. Data: "+data);
    }

    private void assertPlainData() throws JSONException
    {
        if (data_in_json)
            throw new JSONException("json data, assumed plain. Data: "+data);
    }

    String getString(final List<ResourceElement> elements, final String name) throws Exception
    {
        assertJSONData();
        // The node reached by the path must be a JSONObject, otherwise a ClassCastException is
        // thrown.
        return ((JSONObject) elementObject( elements )).getString( name );
    }

    String getString(final List<ResourceElement> elements) throws Exception
    {
        assertJSONData();
        // No conversion happens here: the node itself must be a String, so a numeric node throws
        // ClassCastException.
        return (String) elementObject( elements );
    }

    int getInt(final List<ResourceElement> elements) throws Exception
    {
        assertJSONData();
        // The node must be boxed as an Integer for this cast to succeed.
        return (Integer) elementObject( elements );
    }

    int getInt(final List<ResourceElement> elements, final String name) throws Exception
    {
        assertJSONData();
        return ((JSONObject) elementObject( elements )).getInt( name );
    }

    boolean getBoolean(final List<ResourceElement> elements, final String name) throws Exception
    {
        assertJSONData();
        return ((JSONObject) elementObject( elements )).getBoolean( name );
    }

    Object getObject(final List<ResourceElement> elements, final String name) throws Exception
    {
        assertJSONData();
        return ((JSONObject) elementObject( elements )).get( name );
    }

    int length(final List<ResourceElement> elements) throws Exception
    {
        assertJSONData();
        return ((JSONArray) elementObject( elements )).length();
    }

    String getSerialized()
    {
        return toString();
    }

    /**
     * Unlike the getters, this returns false for plain data instead of throwing.
     */
    boolean contains(final List<ResourceElement> elements, final String name) throws Exception
    {
        if (!data_in_json)
            return false;

        return ((JSONObject) elementObject( elements )).has( name );
    }

    void rememberStorage(final ResourceStorage storage)
    {
        this.storage = storage;
    }

    ResourceStorage getStorage()
    {
        // Java assertions are off unless enabled, so without them a null storage is returned as
        // is.
        assert storage != null;
        return storage;
    }

    // walks the parsed JSON along the given path of array indices and object keys
    private Object elementObject(final List<ResourceElement> elements) throws Exception
    {
        // A null or empty path yields the root itself.
        Object x = json_link;
        if (elements != null)
            for (ResourceElement e : elements)
                if (e.isIndex())
                    x = ((JSONArray) x).get( e.getIdx() );
                else
                    x = ((JSONObject) x).get( e.getName() );
        return x;
    }
}
