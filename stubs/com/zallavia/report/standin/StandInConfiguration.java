/*
 * Test configuration that starts the stand-ins (MongoDB, Azurite blob storage, the scheduler
 * service) before any bean is built and points the settings at them. Every test context and
 * TestReportApplication use it. Test classpath only.
 */
package com.zallavia.report.standin;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.context.EnvironmentAware;
import org.springframework.context.annotation.Bean;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.Environment;
import org.springframework.core.env.MapPropertySource;

@TestConfiguration(proxyBeanMethods = false)
public class StandInConfiguration {

	/** Base URL of the scheduler stand-in, set when the stand-ins start. */
	public static final String SCHEDULER_URL = "standin.scheduler.base-url";

	@Bean
	static StandIns standIns() {
		return new StandIns();
	}

	/** Starts the stand-ins when the context's bean factory is ready and stops them when it closes. */
	public static class StandIns implements BeanFactoryPostProcessor, EnvironmentAware, DisposableBean {
		private final MongoStandIn mongo = new MongoStandIn();
		private final AzuriteStandIn azurite = new AzuriteStandIn();
		private final SchedulerStandIn scheduler = new SchedulerStandIn();
		private ConfigurableEnvironment environment;

		@Override
		public void setEnvironment(Environment environment) {
			this.environment = (ConfigurableEnvironment) environment;
		}

		@Override
		public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) {
			try {
				Map<String, Object> settings = new HashMap<>();
				settings.put("spring.data.mongodb.uri", mongo.start());
				settings.put("azure.storage.connection-string", azurite.start());
				settings.put(SCHEDULER_URL, scheduler.start());
				environment.getPropertySources().addFirst(new MapPropertySource("standIns", settings));
			} catch (Exception e) {
				destroy();
				throw new IllegalStateException("stand-ins did not start", e);
			}
		}

		public SchedulerStandIn getScheduler() {
			return scheduler;
		}

		@Override
		public void destroy() {
			scheduler.stop();
			azurite.stop();
			mongo.stop();
		}
	}
}
