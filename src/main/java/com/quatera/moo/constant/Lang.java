/*
 * Supported languages, English and Japanese, as enum constants.
 */
package com.quatera.moo.constant;

public enum Lang {
  EN, JA,
  ;
}
