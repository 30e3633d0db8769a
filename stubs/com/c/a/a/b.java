/*
 * Stand-in for the chat-heads library (shrunk names, served by no registry): the type of an
 * arrangement of the bubbles.
 */
package com.c.a.a;

public abstract class b {
}
