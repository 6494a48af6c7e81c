package com.ralvizo.chat.helpers;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;

public class JSONHelpers {
    /**
     * Converting Object java to JSON format.
     * @param object - the pojo to transform.
     * @return - the json from pojo object.
     */
    public static String objectToJSON(Object object) {
        return new Gson().toJson(object);
    }

    /**
     * Converting JSON format to Java object.
     * @param strJSONRepresentation - the JSON received.
     * @param classTemplate - the class template to refer to as <Type>.
     * @param <Type> - generic holder.
     * @return - the object from the JSON representation.
     */
    public static <Type> Type JSONToObject(String strJSONRepresentation, Class<Type> classTemplate) {
        Gson gson = new Gson();
        // A null string fails here, since StringReader needs a non-null source.
        JsonReader reader = new JsonReader(new StringReader(strJSONRepresentation));
        // Lenient mode also accepts unquoted names, single-quoted strings and comments, which
        // strict JSON rejects.
        reader.setLenient(true);

        return gson.fromJson(reader, classTemplate);
    }
}
