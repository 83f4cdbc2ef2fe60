package com.solteria.model.youtube;

/**
 * Empty model type that declares no fields or methods.
 */
public class Item {
}
