/*
 * Stores the publisher that Spring injects and forwards each event given to publishEvent to it.
 */
package com.zenrora.infrastructure.context;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.ApplicationEventPublisherAware;

/**
 * 默认系统发布机制
 * 
 *
 */
public class DefaultApplicationEventPublisherAware implements ApplicationEventPublisherAware {
	private ApplicationEventPublisher publisher;
	
	@Override
	public void setApplicationEventPublisher(ApplicationEventPublisher applicationEventPublisher) {
		this.publisher = applicationEventPublisher;
	}

	public void publishEvent(ApplicationEvent targetEvt){
		// publisher stays null until Spring calls the setter, so publishing before then throws
		// NullPointerException.
		publisher.publishEvent(targetEvt);
	}
}
