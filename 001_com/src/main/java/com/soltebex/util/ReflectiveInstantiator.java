/*
 * Creates objects by class name at run time through public constructors found by reflection.
 */
package com.soltebex.util;

import com.zalnelia.bluestack.error.AdapterNotFoundError;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

public class ReflectiveInstantiator
{

    public static Constructor getConstructor(final Class clazz, final Class... parameterTypes) throws NoSuchMethodException
    {
        return clazz.getConstructor(parameterTypes);
    }

    public Object createInstance(final String controllerClass, final List<Class<?>> types, final List<Object> params)
            throws AdapterNotFoundError, ClassNotFoundException, NoSuchMethodException, InstantiationException,
            IllegalAccessException, InvocationTargetException
    {
        // The class must pass MNGUtils.isClass, otherwise AdapterNotFoundError is thrown. The
        // types and params lists must line up by position, and only a public constructor with
        // exactly those parameter types is found; if none matches, NoSuchMethodException
        // propagates.
        if (MNGUtils.isClass(controllerClass))
        {
            return Class.forName(controllerClass)
                    .getConstructor(types.toArray(new Class<?>[0]))
                    .newInstance(params.toArray());
        }
        else
        {
            throw new AdapterNotFoundError(controllerClass + " not found");
        }
    }
}
