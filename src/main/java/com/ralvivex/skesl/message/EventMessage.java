/*
 * Empty abstract base type shared by the app's event message classes.
 */
package com.ralvivex.skesl.message;

public abstract class EventMessage {
}
