package score.enums;

/**
 * Line endings of written files: the platform's own, or forced.
 */
public enum EolTypes { AUTO,WINDOWS,LINUX }
