package score.enums;

/**
 * Position of a drop (first, second, third drop of a flight type).
 */
public enum Ordinals { FIRST,SECOND,THIRD }
