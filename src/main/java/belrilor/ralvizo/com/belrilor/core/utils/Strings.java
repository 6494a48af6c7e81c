/*
 * Small helpers for checking text input, comparing strings, joining values and converting objects
 * to and from JSON through one shared Gson instance. The create methods catch every exception,
 * pass it to Log.p and fall back to null or a plain Object, so callers never see a parse or
 * instantiation error.
 */
package belrilor.ralvizo.com.belrilor.core.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;

import belrilor.ralvizo.com.belrilor.core.call.models.Call;
import belrilor.ralvizo.com.belrilor.debug.Log;

public class Strings {

    /**
     * Gson drops transient, final and static fields, so final fields are never written or read.
     * Call.Type values go through the Call.TYPE_SERIALIZER adapter.
     */
    public static final Gson GSON = new GsonBuilder().excludeFieldsWithModifiers(Modifier.TRANSIENT, Modifier.FINAL, Modifier.STATIC).registerTypeAdapter(Call.Type.class, Call.TYPE_SERIALIZER).create();

    /**
     * Null and empty are invalid, but whitespace counts, so " " (length 1) is valid.
     */
    public static boolean isValid(String s) { return s != null && s.length() > 0; }

    /**
     * A null field gives false instead of throwing.
     */
    public static boolean isValid(EditText editText) {
        if (editText != null) {
            return isValid(editText.getText().toString());
        }
        return false;
    }

    /**
     * On invalid input it shows errorIfNotValid on the field and moves focus there before
     * returning false.
     */
    public static boolean isValid(EditText editText, String errorIfNotValid) {
        if (!Strings.isValid(editText)) {
            editText.setError(errorIfNotValid);
            editText.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Uses exact, case-sensitive equals. password must not be null, while a null confirmPassword
     * just gives false.
     */
    public static boolean matches(String password, String confirmPassword) {
        return password.equals(confirmPassword);
    }

    /**
     * Null or empty text skips parsing and gives null; a parse error is logged and also gives
     * null.
     */
    @Nullable
    public static <T> T create(@Nullable String text, Class<T> clazz) {
        try {
            if (isValid(text)) {
                return GSON.fromJson(text, clazz);
            }
        } catch (Exception e) {
            Log.p(e);
        }
        return null;
    }

    /**
     * Needs an accessible no-arg constructor. When that fails, the result is a new plain Object,
     * never null, so check its type before casting.
     */
    @NonNull
    public static <T> Object create(Class<T> clazz) {
        try {
            return clazz.newInstance();
        } catch (Exception e) {
            Log.p(e);
        }

        return new Object();
    }

    /**
     * Skips null and empty entries and puts commas only between kept ones: ("a", null, "", "b")
     * gives "a,b".
     */
    public static String joinStringyfies(String... objects) {
        StringBuilder sb = new StringBuilder();

        for (String object : objects) {
            if (Strings.isValid(object)) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(object);
            }
        }
        return sb.toString();
    }

    /**
     * Concatenates with no separator and skips nulls. Called with exactly one argument, Java picks
     * the JSON overload below instead of this one.
     */
    public static String toString(Object... objects) {
        StringBuilder sb = new StringBuilder();

        if (objects != null && objects.length > 0) {
            for (Object object : objects) {
                if (object != null) {
                    sb.append(object.toString());
                }
            }
        }
        return sb.toString();
    }

    public static String toString(Object toJson) {
        return GSON.toJson(toJson);
    }

    /**
     * Unlike isValid, an empty string passes.
     */
    public static boolean notNull(String text) { return text != null; }

}
