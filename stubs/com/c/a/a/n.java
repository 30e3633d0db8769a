/*
 * Stand-in for the chat-heads library (shrunk names, served by no registry): the minimized
 * arrangement, where the bubbles stay where they were placed or dragged.
 */
package com.c.a.a;

public class n extends b {
}
