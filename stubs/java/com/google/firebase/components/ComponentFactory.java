// Stand-in for a Firebase components interface (not served): a component factory.
package com.google.firebase.components;

public interface ComponentFactory {
    Object create(ComponentContainer container);
}
