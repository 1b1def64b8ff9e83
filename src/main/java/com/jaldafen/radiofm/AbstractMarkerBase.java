/*
 * Empty abstract class that declares no members, so subclasses inherit nothing from it.
 */
package com.jaldafen.radiofm;

public abstract class AbstractMarkerBase  {
}
