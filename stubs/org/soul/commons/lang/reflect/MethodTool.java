/*
 * Stand-in for the org.soul commons library's MethodTool, which no registry serves: hands on to
 * commons-beanutils.
 */
package org.soul.commons.lang.reflect;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

import org.apache.commons.beanutils.PropertyUtils;

public class MethodTool {
	/**
	 * Null when the class has no readable property of that name.
	 */
	public static Method getReadMethod(Class<?> clazz, String name) {
		for (PropertyDescriptor descriptor : PropertyUtils.getPropertyDescriptors(clazz)) {
			if (descriptor.getName().equals(name)) {
				return descriptor.getReadMethod();
			}
		}
		return null;
	}

	/**
	 * Hands the value to the setter as it is, with no conversion.
	 */
	public static void invokeSetter(Object bean, String name, Object value) {
		try {
			PropertyUtils.setProperty(bean, name, value);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}
}
