package com.quanorix.ems.activation.core;

/**
 * Type of a request node; its name is written as the TYPE attribute.
 */
public enum FieldType {
    STRING, DWORD, XML
}
