/*
 * Stand-in for the org.soul commons library's SpringTool, which no registry serves: declared as a
 * bean, it answers from the Spring context that hands itself to it.
 */
package org.soul.commons.spring.utils;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class SpringTool implements ApplicationContextAware {
	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		context = applicationContext;
	}

	public static Object getBean(String name) {
		return context.getBean(name);
	}
}
