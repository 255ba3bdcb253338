/*
 * Tests that DefaultMessageResolver, obtained from a Spring context as IMessageResolver, answers
 * from whatever IMessageSourceProvider bean the context holds. The tests cover all locales for a
 * code, one locale for a code, and a context with no provider.
 */
package com.lc.ibps.base.framework.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lc.ibps.api.base.validation.IMessageResolver;
import com.lc.ibps.api.base.validation.LocaleMessage;
import com.lc.ibps.base.framework.validation.provider.IMessageSourceProvider;
import com.lc.ibps.base.framework.validation.provider.MapMessageSourceProvider;

import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class DefaultMessageResolverTest {

	@Test
	void resolverAsksTheMessageSourceBean() {
		// The TreeMap sorts locale keys, so the provider lists "en" before "zh_CN"; the order of
		// Map.of alone is not defined.
		Map<String, Map<String, String>> bundles = new TreeMap<>(Map.of("zh_CN", Map.of("user.name", "用户名"), "en", Map.of("user.name", "User name", "only.en", "Only")));
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
			// The supplier registers the provider under its interface type, which is the type the
			// resolver needs.
			context.registerBean(IMessageSourceProvider.class, () -> new MapMessageSourceProvider(bundles));
			context.register(DefaultMessageResolver.class);
			context.refresh();
			IMessageResolver resolver = context.getBean(IMessageResolver.class);

			// One message comes back per locale that defines the code, in the provider's locale
			// order.
			assertEquals("en=User name, zh_CN=用户名", resolver.getMessages("user.name").stream().map(m -> m.getLocale() + "=" + m.getMessage()).collect(Collectors.joining(", ")));
			LocaleMessage message = resolver.getMessages("zh_CN", "user.name");
			assertEquals("用户名", message.getMessage());
			// A code missing from the asked locale gives null; no other locale is tried.
			assertNull(resolver.getMessages("zh_CN", "only.en"));
		}
	}

	@Test
	void withoutAMessageSourceBeanThereAreNoMessages() {
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(DefaultMessageResolver.class)) {
			IMessageResolver resolver = context.getBean(IMessageResolver.class);
			// With no provider bean, both lookups give null rather than an empty result.
			assertNull(resolver.getMessages("user.name"));
			assertNull(resolver.getMessages("zh_CN", "user.name"));
		}
	}
}
