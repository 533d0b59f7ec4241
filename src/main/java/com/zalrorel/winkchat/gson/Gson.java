/*
 * Wraps a Gson instance so that conversion errors are caught and logged instead of thrown. Every
 * serialize path ends in one of the two JsonWriter overloads, which delegate and log any
 * Throwable. Every parse path ends in the JsonReader overload. When the input is null or parsing
 * throws, getDefObj builds the target's raw type through its no-argument constructor, forcing
 * access through sun.misc.Unsafe or setAccessible. The Unsafe instance and the override field are
 * fetched lazily and cached per instance, while the Unsafe class sits in a static field shared by
 * all instances.
 */
package com.zalrorel.winkchat.gson;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.internal.JavaVersion;
import com.google.gson.internal.Streams;
import com.google.gson.internal.bind.JsonTreeReader;
import com.google.gson.internal.bind.JsonTreeWriter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

/**
 * @Function : 包装{@link com.google.gson.Gson}，转换出错时不抛异常；解析失败或Json为null时通过无参构造函数创建默认对象
 */
public class Gson {
    /**
     * 缓存的{@link sun.misc.Unsafe}实例，用于将构造函数强制设为可访问
     */
    private Object theUnsafe;

    /**
     * {@link java.lang.reflect.AccessibleObject}的override属性，通过UnSafe设置可访问时要用到
     */
    private Field overrideField;

    /**
     * {@link sun.misc.Unsafe}的Class对象，方面通过反射获取方法，用invoke方式调用
     */
    private static Class unsafeClass;

    /**
     * 原对象，正常json转换操作全部委托给这个代理对象
     */
    private final com.google.gson.Gson gson;

    /**
     * 构造函数
     */
    public Gson() {
        // Every conversion is delegated to this default-configured delegate; this class registers
        // no type adapters of its own.
        gson = new com.google.gson.Gson();
    }


    /*****************正常JsonToken转换操作，全部委托给{@link com.google.gson.Gson}原对象来处理**********************/

    public JsonElement toJsonTree(Object src, Type typeOfSrc) {
        // Builds the result as a JsonElement tree by routing through the JsonWriter overload, so a
        // failure there is logged, not thrown.
        JsonTreeWriter jsonWriter = new JsonTreeWriter();
        toJson(src, typeOfSrc, jsonWriter);
        return jsonWriter.get();
    }

    public String toJson(Object src) {
        // A null source is written as the JSON literal null, since there is no runtime class to
        // pick an adapter from.
        if (src == null) {
            return toJson(JsonNull.INSTANCE);
        }
        // Uses the runtime class, so generic type arguments are lost; pass a Type to keep them.
        return toJson(src, src.getClass());
    }

    public String toJson(Object src, Type typeOfSrc) {
        StringWriter writer = new StringWriter();
        toJson(src, typeOfSrc, writer);
        return writer.toString();
    }

    public void toJson(Object src, Type typeOfSrc, Appendable writer) {
        try {
            // The catch also covers failures while adapting the Appendable and creating the
            // writer, not only failures while writing.
            JsonWriter jsonWriter = gson.newJsonWriter(Streams.writerForAppendable(writer));
            toJson(src, typeOfSrc, jsonWriter);
        } catch (Throwable e) {
            Log.e("gson", Log.getStackTraceString(e));
        }
    }

    public String toJson(JsonElement jsonElement) {
        StringWriter writer = new StringWriter();
        toJson(jsonElement, writer);
        return writer.toString();
    }

    public void toJson(JsonElement jsonElement, Appendable writer) throws JsonIOException {
        try {
            JsonWriter jsonWriter = gson.newJsonWriter(Streams.writerForAppendable(writer));
            toJson(jsonElement, jsonWriter);
        } catch (Throwable e) {
            Log.e("gson", Log.getStackTraceString(e));
        }
    }

    public void toJson(Object src, Appendable writer) throws JsonIOException {
        if (src != null) {
            toJson(src, src.getClass(), writer);
        } else {
            toJson(JsonNull.INSTANCE, writer);
        }
    }

    public void toJson(JsonElement jsonElement, JsonWriter writer) {
        try {
            // All JsonElement output ends here; any Throwable, Errors included, is logged under
            // the tag gson and swallowed.
            gson.toJson(jsonElement, writer);
        } catch (Throwable e) {
            Log.e("gson", Log.getStackTraceString(e));
        }
    }

    public void toJson(Object src, Type typeOfSrc, JsonWriter writer) {
        try {
            // All object output ends here; on failure the writer may already hold partial JSON,
            // which the String overloads return as is.
            gson.toJson(src, typeOfSrc, writer);
        } catch (Throwable e) {
            Log.e("gson", Log.getStackTraceString(e));
        }
    }

    public <T> T fromJson(JsonElement json, Class<T> classOfT) {
        return fromJson(json, (Type) classOfT);
    }

    public <T> T fromJson(JsonElement json, Type typeOfT) {
        // A null tree yields a default instance instead of null.
        if (json == null) {
            return getDefObj(typeOfT);
        }
        return fromJson(new JsonTreeReader(json), typeOfT);
    }

    public <T> T fromJson(String json, Class<T> classOfT) {
        return fromJson(json, (Type) classOfT);
    }

    public <T> T fromJson(String json, Type typeOfT) {
        // A null string skips parsing and goes straight to the default instance; malformed text
        // instead reaches the catch in the JsonReader overload.
        if (json == null) {
            return getDefObj(typeOfT);
        }
        StringReader reader = new StringReader(json);
        return fromJson(reader, typeOfT);
    }

    public <T> T fromJson(Reader json, Type typeOfT) {
        JsonReader jsonReader = gson.newJsonReader(json);
        return fromJson(jsonReader, typeOfT);
    }

    public <T> T fromJson(JsonReader reader, Type typeOfT) {
        try {
            // A parse that succeeds but yields null, such as the JSON text null, is returned as
            // null; only a thrown error leads to the default instance.
            return gson.fromJson(reader, typeOfT);
        } catch (Throwable e) {
            // Example: parsing {"a": for a bean type throws inside the delegate and lands here. It
            // then returns a new bean with field defaults, or null if the bean cannot be built.
            return getDefObj(typeOfT);
        }
    }


    /*****************特殊情况处理，通过无参构造函数创建默认Bean对象**********************/
    /**
     * 用于Json为{@code null}或解析失败的情况，通过无参构造函数创建默认对象，防止程序出现空指针异常
     *
     * @param typeOfT 对象类型
     * @return 创建的默认对象，失败时返回{@code null}
     */
    private <T> T getDefObj(Type typeOfT) {
        // Only the raw class matters. For List<String> this is the List interface, which has no
        // constructor, so the lookup below throws and the method returns null.
        Class<?> rawType = TypeToken.get(typeOfT).getRawType();
        try {
            // 准备UnSafe相关对象
            if (theUnsafe == null) {
                // A lookup that fails returns null and is retried on the next call, since only
                // non-null results are cached.
                theUnsafe = getUnsafeInstance();
            }
            if (overrideField == null) {
                overrideField = getOverrideField();
            }
            // Only a declared constructor with no parameters qualifies; a class without one throws
            // NoSuchMethodException here, which is logged and yields null.
            Constructor constructor = rawType.getDeclaredConstructor();
            // 构造函数不可访问时，Java 9及以上优先用UnSafe设置，否则用setAccessible
            if (!constructor.isAccessible()) {
                // Below Java 9, setAccessible is used directly. From 9 on, the Unsafe route is
                // tried first and setAccessible is the fallback when it returns false. The
                // short-circuit keeps makeAccessibleWithUnsafe from running on older versions.
                if (JavaVersion.getMajorJavaVersion() < 9 || !makeAccessibleWithUnsafe(constructor)) {
                    constructor.setAccessible(true);
                }
            }
            // The cast is unchecked: the instance's class is only the raw type of typeOfT, so type
            // arguments are not verified.
            return (T) constructor.newInstance();
        } catch (Throwable e) {
            Log.e("gson", Log.getStackTraceString(e));
        }
        return null;
    }


    /**
     * 通过{@link sun.misc.Unsafe}直接把{@link AccessibleObject}的override属性设为true，使其可访问
     *
     * @param object the AccessibleObject to make accessible
     * @return true if 'object' is made accessible successfully
     */
    boolean makeAccessibleWithUnsafe(AccessibleObject object) {
        // Both values come from getDefObj's lazy setup; a non-null theUnsafe also means
        // getUnsafeInstance has set the static unsafeClass used below.
        if (theUnsafe != null && overrideField != null) {
            try {
                Method method = unsafeClass.getMethod("objectFieldOffset", Field.class);
                // The Unsafe methods are reached by reflection, so objectFieldOffset's long result
                // comes back boxed as a Long and is unboxed again when passed to putBoolean.
                Long offset = (Long) method.invoke(theUnsafe, overrideField);
                // private transient boolean override;
                Method putBoolean = unsafeClass.getMethod("putBoolean", Object.class, long.class, boolean.class);
                // Writes true straight into the target's override flag, the flag
                // setAccessible(true) would set, without going through setAccessible's checks.
                putBoolean.invoke(theUnsafe, object, offset, true);
                return true;
            } catch (Throwable e) {
                Log.e("gson", Log.getStackTraceString(e));
            }
        }
        return false;
    }


    /**
     * 动态获取Unsafe对象
     *
     * @return Unsafe对象实例
     */
    private static Object getUnsafeInstance() {
        try {
            unsafeClass = Class.forName("sun.misc.Unsafe");
            Field theUnsafeField = unsafeClass.getDeclaredField("theUnsafe");
            // theUnsafe is a private static field, so it needs setAccessible before being read
            // with a null receiver.
            theUnsafeField.setAccessible(true);
            return theUnsafeField.get(null);
        } catch (Exception e) {
            Log.e("gson", Log.getStackTraceString(e));
        }
        return null;
    }

    /**
     * 获得{@link java.lang.reflect.AccessibleObject}的override属性
     *
     * @return override属性
     */
    private static Field getOverrideField() {
        try {
            // Returns null when the runtime has no field of this name, which later makes
            // makeAccessibleWithUnsafe return false.
            return AccessibleObject.class.getDeclaredField("override");
        } catch (NoSuchFieldException e) {
            return null;
        }
    }
}
