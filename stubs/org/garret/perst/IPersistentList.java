/*
 * Small stand-in for the Perst object database (org.garret.perst), written for this project:
 * only the members the project calls.
 */
package org.garret.perst;

import java.util.List;

/**
 * A stored list, made by Storage.createList(). Changes through its List methods mark it
 * modified.
 */
public interface IPersistentList<E> extends IPersistent, List<E> {
}
