/*
 * Stand-in for the chat-heads library (shrunk names, served by no registry): the listener that
 * the manager tells of what happens to its bubbles.
 */
package com.c.a.a;

public interface g {

    /** A bubble's move starts. */
    void a(a_2 head);

    /** A bubble's move ends. */
    void b(a_2 head);

    /** A bubble was added. */
    void a(Object key);

    /** A bubble was removed. */
    void a(Object key, boolean userAction);

    /** The arrangement changed. */
    void a(b oldArrangement, b newArrangement);
}
