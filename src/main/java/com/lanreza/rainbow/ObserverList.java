/*
 * Abstract base that gives subclasses a list of observers, which they create and manage.
 */
package com.lanreza.rainbow;

import java.util.ArrayList;

public abstract class ObserverList<T>
{
    protected ArrayList<T> observers;
}
