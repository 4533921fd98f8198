/*
 * Reflection helpers that look members up by name and use them. Field lookup sees only fields
 * declared on the target's own class. Method and constructor lookups see only public members,
 * including inherited methods.
 */
package cn.com.evrevia.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection helpers. Every failure (missing class, member or a throwing target) is thrown to the
 * caller.
 */
public class ReflectUtil {

	public static Object getFieldValue(Object target, String fieldName) throws Exception {
		// getDeclaredField does not search superclasses, so a field inherited from a parent throws
		// NoSuchFieldException.
		Field field = target.getClass().getDeclaredField(fieldName);
		field.setAccessible(true);
		return field.get(target);
	}

	public static Object invokeMethod(Object target, String methodName, Class<?>[] paramTypes, Object[] args) throws Exception {
		Method method = target.getClass().getMethod(methodName, paramTypes);
		method.setAccessible(true);
		// An exception thrown by the target method reaches the caller wrapped in
		// InvocationTargetException.
		return method.invoke(target, args);
	}

	public static Object invokeStaticMethod(String className, String methodName, Class<?>[] paramTypes, Object[] args) throws Exception {
		Method method = Class.forName(className).getMethod(methodName, paramTypes);
		method.setAccessible(true);
		// The receiver is null because a static method needs no instance.
		return method.invoke(null, args);
	}

	public static Object newInstance(String className, Class<?>[] paramTypes, Object[] args) throws Exception {
		Constructor<?> constructor = Class.forName(className).getConstructor(paramTypes);
		constructor.setAccessible(true);
		return constructor.newInstance(args);
	}
}
