/*
 * Creates a Typeface from one font family through Typeface's hidden createFromFamiliesWithDefault,
 * which it finds and calls by reflection. findCreateFamiliesMethod locates that method by taking
 * the array class of the given family class and makes it accessible. The create method wraps one
 * family in a one-element array of the inherited familyClass. It invokes the inherited method
 * statically with "sans-serif" as the fallback family and -1 for both int arguments. Reflection
 * failures are rethrown as RuntimeException.
 */
package unnamed;

import android.graphics.Typeface;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TypefaceFamilyHelper extends TypefaceFamilyFactory {

    @Override
    protected Typeface createFromFamiliesWithDefault(Object family) {
        try {
            Object instanceObj = Array.newInstance(familyClass, 1);
            Array.set(instanceObj, 0, family);
            return (Typeface) createFamiliesMethod.invoke(null, instanceObj, "sans-serif", -1, -1);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected Method findCreateFamiliesMethod(Class<?> cls) throws NoSuchMethodException {
        Object familyObj = Array.newInstance(cls, 1);
        Method method = Typeface.class.getDeclaredMethod("createFromFamiliesWithDefault", familyObj.getClass(), String.class, Integer.TYPE, Integer.TYPE);
        method.setAccessible(true);
        return method;
    }
}
