/*
 * Declares an empty class with no fields or methods.
 */
package com.jalreza.homedraw.activity;

public class GridCheckBox
{
}
