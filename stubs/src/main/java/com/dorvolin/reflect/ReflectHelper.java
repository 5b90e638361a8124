// Stand-in for the reflection helper library the SDK ships with (not served by any registry): looks
// members up with plain Java reflection and makes them accessible; contacts nothing.
package com.dorvolin.reflect;

import java.lang.reflect.Constructor;

public class ReflectHelper {

    public static Constructor getDeclaredConstructor(Class clazz, Class[] parameterTypes) throws NoSuchMethodException {
        Constructor constructor = clazz.getDeclaredConstructor(parameterTypes);
        constructor.setAccessible(true);
        return constructor;
    }
}
