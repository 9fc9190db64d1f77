package org.telnotix.eyesight.event.listener;

import java.util.EventListener;

import org.telnotix.eyesight.event.AnswerEvent;

/**
 * Receives the answers that the flipper fires.
 */
public interface AnswerListener extends EventListener {

	void postAnswer(AnswerEvent event);
}
