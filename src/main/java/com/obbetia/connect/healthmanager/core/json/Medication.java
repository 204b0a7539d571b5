package com.obbetia.connect.healthmanager.core.json;

/**
 * Medication record as the sync download and the measurement screens hand it on. It is the same
 * record as data.datahelper.Medication (the medication list entry), which holds all its fields and
 * their JSON keys; this name only keeps the callers of the core package apart.
 */
public class Medication extends com.obbetia.connect.healthmanager.data.datahelper.Medication {
}
