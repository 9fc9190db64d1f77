package org.telnotix.eyesight.constants;

/**
 * Constants shared by the eyesight classes that implement it.
 */
public interface EyeSightConstants {
}
