/*
 * Empty abstract class that declares no members or behavior.
 */
package com.nortafen.m2m.internal.di.components;

public abstract class AbstractComponent {
}
