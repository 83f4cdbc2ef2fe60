// Stand-in for a Firebase components interface (not served): the component container.
package com.google.firebase.components;

public interface ComponentContainer {
}
