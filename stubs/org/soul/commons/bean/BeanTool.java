/*
 * Stand-in for the org.soul commons library's BeanTool, which no registry serves: hands on to
 * commons-beanutils.
 */
package org.soul.commons.bean;

import org.apache.commons.beanutils.PropertyUtils;

public class BeanTool {
	public static Object getProperty(Object bean, String name) {
		try {
			return PropertyUtils.getProperty(bean, name);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}
}
