/*
 * Empty serializable base type with no fields or behaviour of its own.
 */
package com.ixdetec.b.a.model;

import java.io.Serializable;

public class BaseEntity implements Serializable {
}
