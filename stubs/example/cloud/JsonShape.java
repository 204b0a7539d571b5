// Stand-in for the app's cloud web service (README: stubs/example/cloud/).
package example.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * JSON helpers of the cloud web service stand-in: lenient reading of the hand-built request bodies,
 * and typing of the answers the way the web service's models type them. The models are the JSON
 * classes the app reads the answers into (com.obbetia.connect.healthmanager.core.json, looked up by
 * name at run time): rows stored as the devices uploaded them (flags as 0/1) are written with
 * booleans where the model has a boolean, numbers where it has a number, and so on.
 */
final class JsonShape {

    static final String MODEL_PACKAGE = "com.obbetia.connect.healthmanager.core.json.";

    private static final Pattern PAIR = Pattern.compile(
            "\"([A-Za-z_][A-Za-z0-9_]*)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|-?\\d+(?:\\.\\d+)?(?:[eE][+-]?\\d+)?|true|false|null)");

    private static final Map<Class<?>, Map<String, Type>> FIELDS = new ConcurrentHashMap<>();

    private JsonShape() {
    }

    /** Parses a request body; bodies the app concatenates without escaping fall back to key/value scanning. */
    static JsonObject parseObject(String body) {
        if (body == null || body.trim().isEmpty()) {
            return new JsonObject();
        }
        try {
            JsonElement element = JsonParser.parseString(body);
            if (element.isJsonObject()) {
                return element.getAsJsonObject();
            }
        } catch (RuntimeException ignored) {
            // not well-formed, scanned below
        }
        JsonObject result = new JsonObject();
        Matcher m = PAIR.matcher(body);
        while (m.find()) {
            String key = m.group(1);
            if (result.has(key)) {
                continue;
            }
            String value = m.group(2);
            if (m.group(3) != null) {
                result.addProperty(key, unescape(m.group(3)));
            } else if ("null".equals(value)) {
                result.add(key, JsonNull.INSTANCE);
            } else if ("true".equals(value) || "false".equals(value)) {
                result.addProperty(key, Boolean.valueOf(value));
            } else {
                result.addProperty(key, new BigDecimal(value));
            }
        }
        return result;
    }

    /** Content of a JSON string literal without its quotes, unescaped. */
    static String unescape(String content) {
        try {
            JsonElement e = JsonParser.parseString("\"" + content + "\"");
            if (e.isJsonPrimitive()) {
                return e.getAsString();
            }
        } catch (RuntimeException ignored) {
            // handled below
        }
        return content.replace("\\\"", "\"").replace("\\\\", "\\");
    }

    /** Types the answer for the model class of the given simple name; unchanged when the class is absent. */
    static JsonElement shape(JsonElement value, String modelSimpleName) {
        Class<?> model = load(MODEL_PACKAGE + modelSimpleName);
        if (model == null) {
            return value;
        }
        try {
            JsonElement shaped = shape(value, model, 0);
            return shaped == null ? JsonNull.INSTANCE : shaped;
        } catch (LinkageError | RuntimeException e) {
            // a model class refers to a class that is not there: answer untyped
            return value;
        }
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name, false, JsonShape.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    /** @return the value typed for {@code type}, or null when the model cannot hold it at all. */
    private static JsonElement shape(JsonElement value, Type type, int depth) {
        if (value == null || value.isJsonNull() || depth > 16) {
            return value;
        }
        Class<?> raw = raw(type);
        if (raw == null || raw == Object.class || JsonElement.class.isAssignableFrom(raw) || raw.isEnum()
                || Map.class.isAssignableFrom(raw)) {
            return value;
        }
        if (raw == boolean.class || raw == Boolean.class) {
            return toBoolean(value);
        }
        if (raw == int.class || raw == Integer.class || raw == short.class || raw == Short.class
                || raw == byte.class || raw == Byte.class) {
            return toWhole(value, Integer.MIN_VALUE, Integer.MAX_VALUE);
        }
        if (raw == long.class || raw == Long.class) {
            return toWhole(value, Long.MIN_VALUE, Long.MAX_VALUE);
        }
        if (raw == double.class || raw == Double.class || raw == float.class || raw == Float.class) {
            return toDecimal(value);
        }
        if (raw == String.class || raw == char.class || raw == Character.class) {
            return value.isJsonPrimitive() ? value : new JsonPrimitive(value.toString());
        }
        if (raw.isArray() || Collection.class.isAssignableFrom(raw)) {
            if (!value.isJsonArray()) {
                return null;
            }
            Type elementType = elementType(type, raw);
            JsonArray out = new JsonArray();
            for (JsonElement element : value.getAsJsonArray()) {
                JsonElement shaped = shape(element, elementType, depth + 1);
                out.add(shaped == null ? JsonNull.INSTANCE : shaped);
            }
            return out;
        }
        if (raw.getName().startsWith("java.") || raw.getName().startsWith("javax.")) {
            return value;
        }
        if (!value.isJsonObject()) {
            return null;
        }
        Map<String, Type> fields = fields(raw);
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : value.getAsJsonObject().entrySet()) {
            Type fieldType = fields.get(entry.getKey());
            if (fieldType == null) {
                out.add(entry.getKey(), entry.getValue());
            } else {
                JsonElement shaped = shape(entry.getValue(), fieldType, depth + 1);
                if (shaped != null) {
                    out.add(entry.getKey(), shaped);
                }
            }
        }
        return out;
    }

    private static Map<String, Type> fields(Class<?> c) {
        Map<String, Type> cached = FIELDS.get(c);
        if (cached != null) {
            return cached;
        }
        Map<String, Type> result = new HashMap<>();
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()) {
                    continue;
                }
                Type t = f.getGenericType();
                SerializedName sn = f.getAnnotation(SerializedName.class);
                if (sn != null) {
                    result.putIfAbsent(sn.value(), t);
                    for (String alternate : sn.alternate()) {
                        result.putIfAbsent(alternate, t);
                    }
                } else {
                    result.putIfAbsent(f.getName(), t);
                }
            }
        }
        FIELDS.put(c, result);
        return result;
    }

    private static Class<?> raw(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return raw(((ParameterizedType) type).getRawType());
        }
        if (type instanceof GenericArrayType) {
            Class<?> component = raw(((GenericArrayType) type).getGenericComponentType());
            return component == null ? null : java.lang.reflect.Array.newInstance(component, 0).getClass();
        }
        if (type instanceof WildcardType) {
            Type[] upper = ((WildcardType) type).getUpperBounds();
            return upper.length > 0 ? raw(upper[0]) : null;
        }
        return null;
    }

    private static Type elementType(Type type, Class<?> raw) {
        if (type instanceof GenericArrayType) {
            return ((GenericArrayType) type).getGenericComponentType();
        }
        if (raw.isArray()) {
            return raw.getComponentType();
        }
        if (type instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            if (args.length == 1) {
                return args[0];
            }
        }
        return Object.class;
    }

    private static JsonElement toBoolean(JsonElement v) {
        if (!v.isJsonPrimitive()) {
            return null;
        }
        JsonPrimitive p = v.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p;
        }
        if (p.isNumber()) {
            return new JsonPrimitive(p.getAsDouble() != 0);
        }
        String s = p.getAsString().trim();
        if (s.equalsIgnoreCase("true") || s.equals("1")) {
            return new JsonPrimitive(true);
        }
        if (s.equalsIgnoreCase("false") || s.equals("0") || s.isEmpty()) {
            return new JsonPrimitive(false);
        }
        return null;
    }

    private static JsonElement toWhole(JsonElement v, long min, long max) {
        BigDecimal d = number(v);
        if (d == null) {
            return null;
        }
        long whole;
        try {
            whole = d.setScale(0, java.math.RoundingMode.HALF_UP).longValueExact();
        } catch (ArithmeticException e) {
            return null;
        }
        return whole < min || whole > max ? null : new JsonPrimitive(whole);
    }

    private static JsonElement toDecimal(JsonElement v) {
        BigDecimal d = number(v);
        return d == null ? null : new JsonPrimitive(d);
    }

    private static BigDecimal number(JsonElement v) {
        if (!v.isJsonPrimitive()) {
            return null;
        }
        JsonPrimitive p = v.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean() ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(p.getAsString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
