/*
 * Two-method switch that lets a receiver's automatic reactions be turned on and off.
 */
package com.solteria.receivers;

public interface ActivationListener {

    void enable();
    void disable();

}
