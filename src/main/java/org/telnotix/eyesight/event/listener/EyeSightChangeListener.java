package org.telnotix.eyesight.event.listener;

import java.util.EventListener;

/**
 * Told by EyeSightModel each time the level or the direction is set anew.
 */
public interface EyeSightChangeListener extends EventListener {

	void onEyeSightChanged();
}
