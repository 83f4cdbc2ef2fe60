/*
 * One-method callback; each implementer decides what refresh redoes.
 */
package com.solteria.activities;

public interface Refreshable {
    void refresh();
}
