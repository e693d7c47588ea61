/*
 * Finds a hidden Typeface factory by reflection in the constructor and later calls it to turn one
 * platform font-family object into a Typeface. The family class and the method are resolved
 * together, so both fields are set or both are null. createFromFamiliesWithDefault needs both to
 * be non-null, because it builds the array from familyClass and invokes createFamiliesMethod
 * without checking either.
 */
package unnamed;

import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Builds a Typeface from a platform FontFamily through the hidden
 * Typeface.createFromFamiliesWithDefault(FontFamily[], int, int) (API 26/27 form). When the
 * platform lacks the class or the method, both fields stay null.
 */
public class TypefaceFamilyFactory {
    private static final String TAG = "TypefaceFamilyFactory";
    private static final String FONT_FAMILY_CLASS = "android.graphics.FontFamily";

    protected final Class<?> familyClass;
    protected final Method createFamiliesMethod;

    public TypefaceFamilyFactory() {
        Class<?> cls;
        Method method;
        try {
            cls = Class.forName(FONT_FAMILY_CLASS);
            method = findCreateFamiliesMethod(cls);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            Log.e(TAG, "Unable to collect necessary methods for class " + e.getClass().getName(), e);
            cls = null;
            method = null;
        }
        familyClass = cls;
        createFamiliesMethod = method;
    }

    protected Typeface createFromFamiliesWithDefault(Object family) {
        try {
            // The hidden method's parameter is an array of the family class, so a one-element
            // array of exactly that component type is built instead of an Object[].
            Object families = Array.newInstance(familyClass, 1);
            Array.set(families, 0, family);
            // The method is static, so the receiver is null, and reflection failures come back as
            // an unchecked RuntimeException rather than as a null Typeface.
            return (Typeface) createFamiliesMethod.invoke(null, families, -1, -1);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    protected Method findCreateFamiliesMethod(Class<?> cls) throws NoSuchMethodException {
        // A throwaway array is made only to get the array class of cls for the parameter
        // signature.
        Object families = Array.newInstance(cls, 1);
        Method method = Typeface.class.getDeclaredMethod("createFromFamiliesWithDefault",
                families.getClass(), Integer.TYPE, Integer.TYPE);
        method.setAccessible(true);
        return method;
    }
}
