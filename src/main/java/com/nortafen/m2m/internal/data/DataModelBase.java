package com.nortafen.m2m.internal.data;

/**
 * Base class for data models
 */
abstract public class DataModelBase {
}
