package org.telnotix.eyesight.event;

import java.util.EventObject;

/**
 * One answer: the direction chosen, 0 right, 1 up, 2 left, 3 down, or -1 for none.
 */
public class AnswerEvent extends EventObject {

	/** 回答した方向 */
	private final int direction;

	public AnswerEvent(Object source, int direction) {
		super(source);
		this.direction = direction;
	}

	public int getDirection() {
		return direction;
	}
}
