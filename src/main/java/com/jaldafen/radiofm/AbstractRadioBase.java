/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.jaldafen.radiofm;

public abstract class AbstractRadioBase  {

}
