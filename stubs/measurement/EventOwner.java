/*
 * Stand-in for the open-measurement (OM) SDK, which no registry serves: a plain version that
 * keeps the session's state and checks the order of calls the way the SDK does (start before
 * events, one impression, nothing after finish), and measures nothing.
 */
package measurement;

public enum EventOwner { NATIVE, JAVASCRIPT, NONE }
